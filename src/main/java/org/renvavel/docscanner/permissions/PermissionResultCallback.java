/*
 * Outcomes of a runtime permission request, each with the caller's request code; a partial grant
 * also lists the granted permissions.
 */
package org.renvavel.docscanner.permissions;

import java.util.ArrayList;

public interface PermissionResultCallback {

    void PermissionGranted(int requestCode);

    void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

    void PermissionDenied(int requestCode);

    void NeverAskAgain(int requestCode);
}
