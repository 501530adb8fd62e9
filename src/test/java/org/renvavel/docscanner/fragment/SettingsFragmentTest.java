/*
 * Checks the settings screen end to end: edits made there are stored, read back by MainActivity at
 * startup, and shown again when the screen reopens. The static ads flag decides whether the footer
 * item edits the footer or starts the upgrade screen.
 */
package org.renvavel.docscanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.litekite.inappbilling.view.activity.HomeActivity;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.MainActivityTest;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * flowType 2 is also what the share sheet's settings link sends, as ShareBottomSheetDialogTest
     * checks; idling lets the screen finish its posted setup.
     */
    private static CommonBaseActivity open() {
        CommonBaseActivity activity = Robolectric.buildActivity(CommonBaseActivity.class,
                new Intent().putExtra("flowType", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsAreSavedRestoredAndReadByMainActivity() {
        CommonBaseActivity activity = open();
        // Constants.SHOW_ADS is static, so each branch sets it. With it on, the footer item starts
        // HomeActivity instead of editing.
        Constants.SHOW_ADS = true;
        activity.findViewById(R.id.pdfFotterTv).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With ads off, the footer item opens a dialog whose text field and confirm button store
        // the new footer.
        Constants.SHOW_ADS = false;
        activity.findViewById(R.id.pdfFotterTv).performClick();
        Dialog footer = ShadowDialog.getLatestDialog();
        ((EditText) footer.findViewById(R.id.folderNameEt)).setText("My footer");
        footer.findViewById(R.id.btBetaSignIn).performClick();
        // Options 3 and 2 are picked from the format and scan-type lists.
        activity.findViewById(R.id.pdfFormatTv).performClick();
        MainActivityTest.pick(3);
        activity.findViewById(R.id.scanTypeValueTv).performClick();
        MainActivityTest.pick(2);
        activity.findViewById(R.id.showpdfPageNoToggleBtn).performClick();
        activity.findViewById(R.id.passcodeTv).performClick();
        // The passcode item starts another screen with flowType 4 rather than editing in place.
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("flowType", 0));

        activity.getSharedPreferences("My_Pref", 0).edit().putBoolean("SHOW_ADS_PREF", false).commit();
        // The statics are first set to other values, so the checks below prove that MainActivity's
        // startup read them back from the saved settings.
        MainActivity.pdfFormat = 1;
        Common.scanAutoFilter = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, MainActivity.pdfFormat);
        assertEquals(2, Common.scanAutoFilter);
        assertEquals("My footer", MainActivity.pdfFotter);
        assertEquals(Boolean.TRUE, MainActivity.showPdfPageNo);

        // A stored passcode string makes the reopened screen show its toggle checked; format 3
        // reads back as Legal.
        activity.getSharedPreferences("settingPref", 0).edit().putString("passcode", "x").commit();
        activity = open();
        assertEquals("Legal", ((TextView) activity.findViewById(R.id.pdfFormatTv)).getText().toString());
        assertEquals("My footer", ((TextView) activity.findViewById(R.id.pdfFotterTv)).getText().toString());
        assertTrue(((ToggleButton) activity.findViewById(R.id.passcodeToggleBtn)).isChecked());
    }
}
