package org.renvavel.docscanner.appUpdate;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Finds the version code of the newest release of the app. The store can't be asked here, so the
 * answer is the installed version's own code: no update is ever found.
 */
public class UpdateManager {

    private final Activity activity;

    public interface onVersionCheckListener {
        void onReceiveVersionCode(int code);
    }

    private UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every call makes a new manager.
     */
    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager(activity);
    }

    public void getAvailableVersionCode(onVersionCheckListener listener) {
        try {
            // getLongVersionCode combines versionCodeMajor and versionCode. The int cast keeps the
            // low 32 bits, which is versionCode alone when the major part is 0.
            listener.onReceiveVersionCode((int) PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0)));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the listener is not called at all.
            e.printStackTrace();
        }
    }
}
