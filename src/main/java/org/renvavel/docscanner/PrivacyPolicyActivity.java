/*
 * Shows the privacy policy in a WebView and records the user's acceptance. onCreate reads the
 * stored acceptance flag from the preferences file shared with SplashActivity. init then wires the
 * views, picks an HTML asset from the app's package name and shows a progress dialog held in a
 * static field on ScanActivity, which the WebView client hides once the page finishes. When the
 * flag is already set, the declaration and accept button are hidden and the screen is read-only;
 * otherwise AcceptPrivacyPolicy stores true and replaces this screen with MainActivity.
 */
package org.renvavel.docscanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

public class PrivacyPolicyActivity extends BaseActivity {

    private TextView txt_declaration;
    TextView GooglePrivacyLink;
    private Button submitBtn;
    SharedPreferences sharedpreferences;
    WebView webview;

    public String SignDocAppPackage = "org.docsign.digitalSignature";
    public String SignDocProAppPackage = "org.docsign.digitalSignature.pro";
    public String CameraScannerPro = "org.camera.scanner.pdf.camScanner";
    public String imageCompressorPackage = "org.signdoc.compressor";
    public String docSignPackage = "org.docScanner.pdf2img.img2pdf";
    /**
     * Loaded in onCreate from the same key SplashActivity reads; false when nothing has been
     * stored yet.
     */
    public boolean privcayPolicyAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.privacy_policy_layout);
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("Privacy Policy");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            sharedpreferences = getSharedPreferences(SplashActivity.pref, Context.MODE_PRIVATE);
            privcayPolicyAccepted = sharedpreferences.getBoolean(SplashActivity.privacy_policy, false);

            // init must run before the visibility branch below, because it assigns txt_declaration
            // and submitBtn, which would otherwise still be null there.
            init();

            if (privcayPolicyAccepted) {
                txt_declaration.setVisibility(View.GONE);
                submitBtn.setVisibility(View.GONE);
            } else {
                submitBtn.setVisibility(View.GONE);
                submitBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while building the screen, such as a missing toolbar or view, skips the
            // policy screen and sends the user straight to MainActivity.
            e.printStackTrace();
            SharedPreferences.Editor editor = getSharedPreferences(SplashActivity.pref, MODE_PRIVATE).edit();
            // Only the user's own acceptance is kept: a screen that failed to open records none.
            editor.putBoolean(SplashActivity.privacy_policy, privcayPolicyAccepted);
            editor.apply();
            Intent i = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    // back press option
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public with a single View parameter, the shape Android needs for a method bound from a
     * layout's onClick attribute. The flag is written with apply, so it is saved asynchronously,
     * and on the next launch SplashActivity reads true and goes straight to MainActivity.
     */
    public void AcceptPrivacyPolicy(View view) {
        SharedPreferences.Editor editor = getSharedPreferences(SplashActivity.pref, MODE_PRIVATE).edit();
        editor.putBoolean(SplashActivity.privacy_policy, true);
        editor.apply();
        Intent i = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // finish removes this screen, so Back from MainActivity does not return to the policy.
        finish();
    }


    private void init() {
        GooglePrivacyLink = findViewById(R.id.google_privacy_link);
        GooglePrivacyLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Opens the external policy page in whatever app handles ACTION_VIEW for web links.
        GooglePrivacyLink.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://policies.google.com/technologies/partner-sites")));
        });
        txt_declaration = findViewById(R.id.txt_declaration);
        submitBtn = findViewById(R.id.submitBtn);
        webview = findViewById(R.id.webview);
        // Each known package maps to one asset, and both sign-document packages share the same
        // page. Any other package loads nothing into the WebView.
        String packageName = getPackageName();
        if (SignDocProAppPackage.equals(packageName)) {
            webview.loadUrl("file:///android_asset/privacy_policy_one.html");
        } else if (SignDocAppPackage.equals(packageName)) {
            webview.loadUrl("file:///android_asset/privacy_policy_one.html");
        } else if (CameraScannerPro.equals(packageName)) {
            webview.loadUrl("file:///android_asset/privacy_policy_two.html");
        } else if (imageCompressorPackage.equals(packageName)) {
            webview.loadUrl("file:///android_asset/privacy_policy_five.html");
        } else if (docSignPackage.equals(packageName)) {
            webview.loadUrl("file:///android_asset/privacy_policy_three.html");
        }

        webview.requestFocus();

        // The dialog is kept in ScanActivity's static field so that ScanActivity.hideLoader can
        // dismiss it from the page-finished callback below.
        ScanActivity.mProgressDialog = new CustomProgressDialog(this);
        ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
        ScanActivity.mProgressDialog.show();

        webview.setWebViewClient(new WebViewClient() {
            // page load finish

            @Override
            public void onPageFinished(WebView view, String url) {
                // Errors while dismissing are only logged, so a failed hide cannot crash the
                // WebView callback.
                try {
                    ScanActivity.hideLoader();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClick(View view) {

    }
}
