package org.renvavel.docscanner.permissions;

import android.app.Activity;
import android.content.Context;

/**
 * Made by MainActivity next to PermissionUtils; the runtime permission work is PermissionUtils'.
 */
public class Permissions {

    /**
     * Keeps neither argument and has no other members.
     */
    public Permissions(Context context, Activity activity) {
    }
}
