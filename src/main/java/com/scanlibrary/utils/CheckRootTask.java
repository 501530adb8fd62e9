package com.scanlibrary.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import java.io.File;

/**
 * Looks for signs of a rooted device off the main thread: an su binary or a Superuser app on the
 * usual paths, and, when the task is executed with true, a build signed with test keys. The
 * listener hears whether the check passed (true = no sign of root).
 */
public class CheckRootTask extends AsyncTask<Boolean, Void, Boolean> {

    private static final String[] ROOT_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    private final OnCheckRootFinishedListener listener;
    private final View progressView;

    public interface OnCheckRootFinishedListener {
        void onCheckRootFinished(boolean isSuccess);
    }

    /**
     * progressView, when not null, is shown while the check runs.
     */
    public CheckRootTask(Context context, OnCheckRootFinishedListener listener, View progressView) {
        this.listener = listener;
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        // This runs on the main thread, so the view can be touched here and in onPostExecute.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(Boolean... checkBuildTags) {
        // The test-keys check only runs when the first argument is true. With no argument it is
        // skipped.
        if (checkBuildTags.length > 0 && checkBuildTags[0] && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return false;
        }
        for (String path : ROOT_PATHS) {
            // The first path that exists ends the check as failed.
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean passed) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // The listener must not be null.
        listener.onCheckRootFinished(passed);
    }
}
