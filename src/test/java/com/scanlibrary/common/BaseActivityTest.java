/*
 * Checks that BaseActivity.replaceView shows a BaseFragment, adds a back stack entry and lets the
 * fragment set the action bar title. It also checks that window focus changes and toasts pass
 * between activity and fragment. Both nested subclasses stub their callbacks, so only base class
 * behaviour is exercised.
 */
package com.scanlibrary.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * The callbacks are no-ops; this activity only hosts the fragment.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        public void onClick(View view) {
        }

        @Override
        public void replaceView() {
        }

        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    public static class PageFragment extends BaseFragment {
        /**
         * The last focus value the fragment received, read by the test.
         */
        boolean focused;

        @Override
        public void setTAG(String tag) {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            focused = hasFocus;
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        protected void setupActionbar() {
            // super runs first to keep the base set-up, and the title set afterwards shows this
            // hook ran when the fragment appeared.
            super.setupActionbar();
            getBaseActivity().getmActionBar().setTitle("Page");
        }
    }

    @Test
    public void replaceViewShowsFragmentOnBackStackAndItSetsUpTheActionBar() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment fragment = new PageFragment();

        activity.replaceView(android.R.id.content, fragment, true, true);
        // Idling commits the transaction, so the fragment is resumed before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(fragment.isResumed());
        assertEquals("Page", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The activity's focus change must reach the fragment.
        activity.onWindowFocusChanged(true);
        assertTrue(fragment.focused);
        fragment.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
