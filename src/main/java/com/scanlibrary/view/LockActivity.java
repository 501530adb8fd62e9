package com.scanlibrary.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scanlibrary.common.BaseActivity;

import java.util.Locale;

import renvavel.scanlibrary.R;

/**
 * Base of the app's main screens: applies the language chosen in the app (prefs "langPrefrence",
 * key "language", a name such as "French") and, with a passcode set, asks for it when created.
 * Started itself, it is the passcode screen: int extra "type" 0 sets a passcode, 1 turns it off,
 * 2 changes it (String extra "message" asks for the old one), 3 unlocks the app.
 */
public class LockActivity extends BaseActivity {

    private static final String[] LANGUAGES = {"Arabic", "Chinese", "English", "French", "Hindi",
            "Indonesian", "Portuguese", "Russian", "Spanish"};
    private static final String[] LOCALE_CODES = {"ar", "zh", "en", "fr", "hi", "in", "pt", "ru", "es"};
    private int type;
    private String firstCode;
    private TextView messageTv;
    private EditText codeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocker locker = AppLocker.getInstance();
        locker.init(this);
        if (getClass() != LockActivity.class) {
            if (locker.isPasscodeSet() && !locker.unlocked) {
                startActivity(new Intent(this, LockActivity.class).putExtra("type", 3));
            }
            return;
        }
        setContentView(R.layout.lock_layout);
        type = getIntent().getIntExtra("type", 3);
        messageTv = findViewById(R.id.lockMessageTv);
        codeEt = findViewById(R.id.lockCodeEt);
        findViewById(R.id.lockOkBtn).setOnClickListener(this);
        String message = getIntent().getStringExtra("message");
        messageTv.setText(message != null ? message : getString(type == 0 ? R.string.enter_new_passcode : R.string.enter_passcode));
    }

    /**
     * The OK button: a new code is entered twice; the others must match the stored one.
     */
    @Override
    public void onClick(View v) {
        String code = codeEt.getText().toString();
        codeEt.setText("");
        AppLocker lock = AppLocker.getInstance().getAppLock();
        boolean done = false;
        if (type == 0 && firstCode == null) {
            firstCode = code;
            messageTv.setText(R.string.confirm_passcode);
        } else if (type == 0 && !code.equals(firstCode)) {
            firstCode = null;
            messageTv.setText(R.string.enter_new_passcode);
            showToast(getString(R.string.passcodes_do_not_match));
        } else if (type == 0) {
            lock.setPasscode(code);
            done = true;
        } else if (!lock.checkPasscode(code)) {
            showToast(getString(R.string.wrong_passcode));
        } else if (type == 2) {
            type = 0;
            messageTv.setText(R.string.enter_new_passcode);
        } else {
            if (type == 1) {
                lock.setPasscode(null);
            }
            done = true;
        }
        if (done) {
            lock.unlocked = true;
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (type == 3) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * The stored language name, "English" when none is stored.
     */
    public String getLang() {
        return getSharedPreferences("langPrefrence", MODE_PRIVATE).getString("language", "English");
    }

    /**
     * Applies the stored language to this activity's resources (call before setContentView). An
     * unknown name gives English.
     */
    public void setLocale() {
        String code = "en";
        String lang = getLang();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(lang)) {
                code = LOCALE_CODES[i];
            }
        }
        Locale locale = new Locale(code);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
