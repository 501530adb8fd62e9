/*
 * Walks the passcode life cycle: turning it on from the settings screen (CommonBaseActivity with
 * flowType 4), being asked for it when MainActivity opens, changing it and turning it off.
 * AppLocker is a singleton, so the passcode set in one step is the one later steps check. Its
 * unlocked flag is cleared to force the prompt.
 */
package com.scanlibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import renvavel.scanlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /**
     * Builds a lock screen from the intent and submits each code in turn through the text field
     * and OK button; every code goes to that same screen.
     */
    private static LockActivity enter(Intent intent, String... codes) {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        for (String code : codes) {
            ((EditText) lock.findViewById(R.id.lockCodeEt)).setText(code);
            lock.findViewById(R.id.lockOkBtn).performClick();
        }
        return lock;
    }

    /** Clicks a row of the passcode screen, enters the codes on the screen it opens, returns it. */
    private static LockActivity fromRow(CommonBaseActivity host, int row, String... codes) {
        // The row's click starts the lock screen. RESULT_OK is then returned to the host, which is
        // expected to update the row labels checked afterwards.
        host.findViewById(row).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        LockActivity lock = enter(intent, codes);
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
        return lock;
    }

    @Test
    public void passcodeSetAskedOnOpenChangedAndTurnedOff() {
        AppLocker.getInstance().unlocked = false;
        CommonBaseActivity host = Robolectric.buildActivity(CommonBaseActivity.class,
                new Intent().putExtra("flowType", 4)).setup().get();
        // Turning the passcode on asks for the new code twice; afterwards the row offers disabling
        // and Change becomes enabled.
        assertTrue(fromRow(host, R.id.bt_on_off, "1234", "1234").isFinishing());
        assertEquals(host.getString(R.string.disable_passcode), ((TextView) host.findViewById(R.id.bt_on_off)).getText());
        assertTrue(host.findViewById(R.id.bt_change).isEnabled());

        AppLocker.getInstance().unlocked = false;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a passcode set and the locker locked, opening MainActivity starts the lock screen
        // with type 3.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(3, ask.getIntExtra("type", -1));
        // A wrong code shows the wrong-passcode toast and leaves the screen open; a fresh screen
        // from the same intent accepts 1234.
        LockActivity lock = enter(ask, "9999");
        assertEquals(host.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        assertTrue(enter(ask, "1234").isFinishing());

        // Changing takes the old code, then the new one twice, while turning off takes the current
        // code once.
        assertTrue(fromRow(host, R.id.bt_change, "1234", "5678", "5678").isFinishing());
        assertTrue(AppLocker.getInstance().checkPasscode("5678"));
        assertTrue(fromRow(host, R.id.bt_on_off, "5678").isFinishing());
        assertFalse(AppLocker.getInstance().getAppLock().isPasscodeSet());
        assertEquals(host.getString(R.string.enable_passcode), ((TextView) host.findViewById(R.id.bt_on_off)).getText());
        assertFalse(host.findViewById(R.id.bt_change).isEnabled());
    }
}
