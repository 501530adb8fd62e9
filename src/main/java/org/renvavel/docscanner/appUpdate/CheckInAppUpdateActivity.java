package org.renvavel.docscanner.appUpdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PrivacyPolicyActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SplashActivity;

/**
 * Tells that a newer version is out and offers its store page. With extra
 * "isDifferenceMoreThanOne" (more than five versions behind) the update is required; otherwise
 * "Later" goes on as the splash would (home, or the privacy policy until it is accepted).
 */
public class CheckInAppUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_app_update);
        // True means the update is required.
        boolean updateRequired = getIntent().getBooleanExtra("isDifferenceMoreThanOne", false);
        findViewById(R.id.updateAppBtn).setOnClickListener(v -> openStorePage());
        View laterBtn = findViewById(R.id.updateLaterBtn);
        // Without Later, the store page is the only way on.
        laterBtn.setVisibility(updateRequired ? View.GONE : View.VISIBLE);
        laterBtn.setOnClickListener(v -> {
            boolean accepted = getSharedPreferences(SplashActivity.pref, MODE_PRIVATE).getBoolean(SplashActivity.privacy_policy, false);
            Intent intent = new Intent(this, accepted ? MainActivity.class : PrivacyPolicyActivity.class);
            // CLEAR_TOP closes whatever sits above the target if it is already in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }

    private void openStorePage() {
        // Opens the store listing for this app's own package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
