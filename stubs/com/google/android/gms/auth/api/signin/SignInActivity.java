// Stand-in for Google Sign-In's account chooser: a small screen that takes an e-mail address and signs it in locally.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Sign in with your e-mail address");
        EditText emailEt = new EditText(this);
        emailEt.setHint("E-mail address");
        emailEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signInBtn = new Button(this);
        signInBtn.setText("Sign in");
        signInBtn.setOnClickListener(v -> {
            // Any text, even an empty one, is stored and returned as the account; Google's chooser
            // offers only real accounts.
            String email = emailEt.getText().toString().trim();
            GoogleSignIn.prefs(this).edit().putString(GoogleSignIn.EMAIL, email).apply();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EMAIL, email));
            finish();
        });
        layout.addView(title);
        layout.addView(emailEt);
        layout.addView(signInBtn);
        setContentView(layout);
    }
}
