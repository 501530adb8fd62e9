/*
 * Tests the privacy policy screen. The first test checks that the bundled HTML asset loads into
 * the WebView and that the partner link starts an activity with a given Uri. It then checks that
 * accepting stores the privacy_policy flag in My_Pref and opens the main screen, and that a later
 * launch hides the accept controls and stays open. The second test swaps in a WebView shadow whose
 * loadUrl throws, to check that the screen then finishes without recording acceptance.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsPolicyAndPartnerLinkAcceptStoresAndOpensMainThenOnlyShowsText() throws Exception {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("file:///android_asset/privacy_policy_one.html",
                shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        try (InputStream in = policy.getAssets().open("privacy_policy_one.html")) {
            assertTrue(new String(in.readAllBytes()).contains("Privacy"));
        }
        policy.findViewById(R.id.google_privacy_link).performClick();
        assertEquals("https://policies.google.com/technologies/partner-sites",
                shadowOf(policy).getNextStartedActivity().getDataString());
        // Following the partner link alone must not store acceptance.
        assertFalse(policy.getSharedPreferences("My_Pref", 0).getBoolean("privacy_policy", false));

        policy.findViewById(R.id.submitBtn).performClick();
        assertTrue(policy.getSharedPreferences("My_Pref", 0).getBoolean("privacy_policy", false));
        Intent main = shadowOf(policy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(policy.isFinishing());

        // The flag is now stored, so this launch should show only the policy text.
        PrivacyPolicyActivity again = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.submitBtn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.txt_declaration).getVisibility());
        assertFalse(again.isFinishing());
    }

    @Implements(WebView.class)
    public static class WebViewBeingUpdated extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            throw new IllegalStateException("WebView is being updated");
        }
    }

    @Test
    @Config(shadows = WebViewBeingUpdated.class)
    public void aPolicyScreenThatFailsToOpenRecordsNoAcceptance() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertTrue(policy.isFinishing());
        assertFalse(policy.getSharedPreferences("My_Pref", 0).getBoolean("privacy_policy", false));
    }
}
