package com.afollestad.materialdialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaterialDialogTest {

    @Test
    public void singleChoiceReportsPickedIndexAndTextOnPositive() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String[] picked = new String[1];
        new MaterialDialog.Builder(activity)
                .title("Move To Folder")
                .items("Doc A", "Doc B", "Doc C")
                .itemsCallbackSingleChoice(0, (dialog, view, which, text) -> {
                    picked[0] = which + ":" + text;
                    return true;
                })
                .positiveText("Move")
                .show();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();

        alert.getListView().performItemClick(alert.getListView().getChildAt(2), 2, 2);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2:Doc C", picked[0]);
    }
}
