package org.renvavel.docscanner.mlkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PreviewOcrFragmentTest {

    /** From the home screen: opens folder Doc with one page showing text, taps "Text" in its preview, waits for recognition. */
    private CommonBaseActivityOCR recognise(String text) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        DocumentsListActivityTest.makeFolder("Doc", "IMG_1.jpg");
        Bitmap page = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(64);
        canvas.drawText(text, 40, 120, paint);
        DocumentsListActivity list = DocumentsListActivityTest.openFolder("Doc");
        try (FileOutputStream out = new FileOutputStream(DocumentsListActivity.imagesList.get(0))) {
            page.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        list.getSharedPreferences("settingPref", 0).edit().putBoolean("show_info_preview_page", false).commit();
        ((RecyclerView) list.findViewById(R.id.pagesRv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.ocrBtn).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(7, intent.getIntExtra("flowType", 0));
        CommonBaseActivityOCR ocr = Robolectric.buildActivity(CommonBaseActivityOCR.class, intent).setup().get();
        for (int i = 0; i < 600 && ScanActivity.mProgressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ocr;
    }

    @Test
    public void pageTextIsRecognisedCopiedSharedAndMadeAPdf() throws Exception {
        CommonBaseActivityOCR ocr = recognise("INVOICE 42");
        String text = ((EditText) ocr.findViewById(R.id.textEt)).getText().toString();
        assertEquals("INVOICE 42", text.trim());

        ocr.findViewById(R.id.navigation_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ocr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ocr.findViewById(R.id.navigation_share).performClick();
        Intent share = shadowOf(ocr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        ocr.findViewById(R.id.navigation_pdf).performClick();
        assertTrue(new File(ocr.getFilesDir(), "PdfFiles/Doc.pdf").length() > 0);
    }

    @Test
    public void deleteRemovesThePageAndReturns() throws Exception {
        CommonBaseActivityOCR ocr = recognise("PAID");
        File page = new File(DocumentsListActivity.imagesList.get(0));
        ocr.findViewById(R.id.navigation_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.exists());
        assertTrue(ocr.isFinishing());
    }

    @Test
    public void blankPageShowsNoTextFound() throws Exception {
        CommonBaseActivityOCR ocr = recognise("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ocr.getString(R.string.no_text_found), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
