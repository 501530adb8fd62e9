// Stand-in for Firebase Analytics: records nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }

    /**
     * Drops every event; Firebase Analytics would record and upload it.
     */
    public void logEvent(String name, Bundle params) {
    }
}
