/*
 * Checks a list of runtime permissions for an activity that must also implement
 * PermissionResultCallback, and requests only those not yet granted. When Android asks for a
 * rationale for any of them, the rationale text is shown first. check_permission reports
 * PermissionGranted at once when nothing is missing. Otherwise the activity has to forward its
 * onRequestPermissionsResult here, and that method sorts the answer into full, partial,
 * never-ask-again or denied.
 */
package org.renvavel.docscanner.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions for an activity that is also the PermissionResultCallback. check_permission
 * answers whether all were already granted; the callback hears PermissionGranted in that case
 * too, and later the outcome of the request (the activity passes its onRequestPermissionsResult
 * here).
 */
public class PermissionUtils {

    private final Activity activity;
    private final PermissionResultCallback callback;

    public PermissionUtils(Context context) {
        // Both casts throw ClassCastException unless the context is an Activity that also
        // implements PermissionResultCallback.
        this.activity = (Activity) context;
        this.callback = (PermissionResultCallback) context;
    }

    public boolean check_permission(ArrayList<String> permissions, String rationale, final int requestCode) {
        final ArrayList<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // One missing permission that wants a rationale is enough to put the dialog in
                // front of the whole request.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            callback.PermissionGranted(requestCode);
            return true;
        }
        // Only the missing permissions go into the system request; granted ones are not asked for
        // again.
        final String[] request = missing.toArray(new String[0]);
        // Cancel in the dialog reports PermissionDenied without any system request being made, so
        // no result will reach onRequestPermissionsResult.
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, request, requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.PermissionDenied(requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, request, requestCode);
        }
        // False means a dialog or system request is pending, and the answer comes later through
        // the callback.
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        // The loop is bounded by both arrays, so arrays of different lengths do not throw.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                neverAskAgain = true;
            }
        }
        // The order decides mixed cases: one grant plus one permanent denial gives
        // PartialPermissionGranted. Empty arrays skip every branch but the last and report
        // PermissionDenied.
        if (permissions.length > 0 && granted.size() == permissions.length) {
            callback.PermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            callback.PartialPermissionGranted(requestCode, granted);
        } else if (neverAskAgain) {
            callback.NeverAskAgain(requestCode);
        } else {
            callback.PermissionDenied(requestCode);
        }
    }
}
