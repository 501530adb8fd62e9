package com.scanlibrary.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app passcode, kept as entered under "passcode" in "settingPref"; unlocked once the
 * code was entered in this run of the app.
 */
public class AppLocker {

    private static final AppLocker INSTANCE = new AppLocker();
    private SharedPreferences prefs;
    public boolean unlocked;

    public static AppLocker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
    }

    public AppLocker getAppLock() {
        return this;
    }

    public boolean isPasscodeSet() {
        return prefs.contains("passcode");
    }

    public boolean checkPasscode(String code) {
        return code.equals(prefs.getString("passcode", null));
    }

    /**
     * Stores the code, or removes the passcode when code is null.
     */
    public void setPasscode(String code) {
        if (code == null) {
            prefs.edit().remove("passcode").apply();
        } else {
            prefs.edit().putString("passcode", code).apply();
        }
    }
}
