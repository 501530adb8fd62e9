package com.scanlibrary.view;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.scanlibrary.common.BaseActivity;

import java.util.Locale;

/**
 * Base of the app's main screens: applies the language chosen in the app (prefs "langPrefrence",
 * key "language", a name such as "French"). The app passcode (launched with an int extra "type")
 * comes here later; toasts and the keyboard come from BaseActivity.
 */
public abstract class LockActivity extends BaseActivity {

    private static final String[] LANGUAGES = {"Arabic", "Chinese", "English", "French", "Hindi",
            "Indonesian", "Portuguese", "Russian", "Spanish"};
    private static final String[] LOCALE_CODES = {"ar", "zh", "en", "fr", "hi", "in", "pt", "ru", "es"};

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
