package com.scanlibrary.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app passcode, kept as a SHA-256 hash under "passcode" in "settingPref"; unlocked once the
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
        return hash(code).equals(prefs.getString("passcode", null));
    }

    /**
     * Stores the code's hash, or removes the passcode when code is null.
     */
    public void setPasscode(String code) {
        if (code == null) {
            prefs.edit().remove("passcode").apply();
        } else {
            prefs.edit().putString("passcode", hash(code)).apply();
        }
    }

    private static String hash(String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
