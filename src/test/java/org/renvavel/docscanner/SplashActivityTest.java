/*
 * Tests the splash screen. It must show today's day and short month, run its progress bar to 100
 * and then start the privacy policy on a first run, or the main screen once the policy is
 * accepted. Skip must finish at once without a second start. With the installed version code set
 * to 267, the splash is expected to go to the update screen, and only once even when progress ends
 * while the screen is busy. The last test checks that the ads flag, in Constants and in My_Pref,
 * follows whether a one-day or monthly purchase is still current.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.litekite.inappbilling.repo.BillingRepo;
import com.scanlibrary.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.appUpdate.CheckInAppUpdateActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void splashShowsDateAndProgressThenPolicyUntilAcceptedThenMainOnSkipOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Date now = new Date();
        // Formatted with Locale.US, so the labels must use the same locale.
        assertEquals(new SimpleDateFormat("dd", Locale.US).format(now), text(splash, R.id.dateTimeTodayTv));
        assertEquals(new SimpleDateFormat("MMM", Locale.US).format(now), text(splash, R.id.monthTv));
        PdfTestFiles.await(splash::isFinishing);
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pb)).getProgress());
        assertEquals(PrivacyPolicyActivity.class.getName(), next(splash).getComponent().getClassName());
        // A second null start shows exactly one screen was opened.
        assertNull(next(splash));

        // commit() writes synchronously, so the next splash reads the accepted flag.
        ctx.getSharedPreferences("My_Pref", 0).edit().putBoolean("privacy_policy", true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.skipTv).performClick();
        assertTrue(splash.isFinishing());
        ProgressBar pb = splash.findViewById(R.id.pb);
        // Progress keeps running after skip; waiting for it to reach 100 checks that its end
        // starts no second screen.
        PdfTestFiles.await(() -> pb.getProgress() >= 100);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(next(splash));
    }

    @Test
    public void newerStoreVersionGoesToUpdateScreen() {
        // Sets the installed version code; with 267 the splash is expected to send the user to
        // update, with isDifferenceMoreThanOne set.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).setLongVersionCode(267);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.skipTv).performClick();
        Intent update = next(splash);
        assertEquals(CheckInAppUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("isDifferenceMoreThanOne", false));
    }

    @Test
    public void progressEndingWhileTheScreenIsBusyStartsTheUpdateScreenOnce() throws Exception {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).setLongVersionCode(267);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Busy-waits, with no time limit, on the private progressStatus field read by reflection;
        // then it sleeps and idles so any start posted when progress ended runs before the check.
        while ((int) ReflectionHelpers.getField(splash, "progressStatus") < 100) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CheckInAppUpdateActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(next(splash));
    }

    @Test
    public void adsFlagFollowsOneDayPassAndMonthlyPurchasesEitherValidHidesAds() {
        // Expected sequence: a one_apple 1 hour old hides ads, 25 hours old shows them, a
        // monthly_pass 10 days old hides them, 31 days old shows them, and a fresh one_apple hides
        // them again. Each newer purchase of a product is expected to decide the outcome.
        long now = System.currentTimeMillis(), hour = 3600_000L;
        assertAds(true);
        BillingRepo.addPurchaseForTest("one_apple", now - hour);
        assertAds(false);
        BillingRepo.addPurchaseForTest("one_apple", now - 25 * hour);
        assertAds(true);
        BillingRepo.addPurchaseForTest("monthly_pass", now - 10 * 24 * hour);
        assertAds(false);
        BillingRepo.addPurchaseForTest("monthly_pass", now - 31 * 24 * hour);
        assertAds(true);
        BillingRepo.addPurchaseForTest("one_apple", now - hour);
        assertAds(false);
    }

    private void assertAds(boolean expected) {
        // Reset to true before each launch so a false result can only come from that launch.
        Constants.SHOW_ADS = true;
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, Constants.SHOW_ADS);
        // Defaults to the opposite of the expected value, so a missing preference key fails the
        // check.
        assertEquals(expected, ctx.getSharedPreferences("My_Pref", 0).getBoolean("SHOW_ADS_PREF", !expected));
    }

    private static String text(SplashActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(SplashActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
