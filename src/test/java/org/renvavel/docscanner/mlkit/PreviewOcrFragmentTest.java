/*
 * Robolectric tests for the OCR screen that a page preview opens. A helper draws text on a white
 * bitmap and saves it as IMG_1.jpg in folder Doc. It then taps the preview's text button, builds
 * CommonBaseActivityOCR from the intent that was started, and waits for recognition to end. The
 * tests check the recognised text, what the copy, share, PDF and delete buttons do with it, the
 * dialog shown for a page without text, and PreviewOcrFragment's factory.
 */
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PageEditingTest;
import org.renvavel.docscanner.PdfTestFiles;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.fragment.PreviewFragmentTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewOcrFragmentTest {

    /** From the home screen: opens folder Doc with one page showing text, taps "Text" in its preview, waits for recognition. */
    private CommonBaseActivityOCR recognise(String text) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap page = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(64);
        canvas.drawText(text, 40, 120, paint);
        PageEditingTest.write(page, new File(home.getFilesDir(), "PdfConverter/Doc/IMG_1.jpg"));
        PreviewImageActivity preview = PreviewFragmentTest.preview("Doc", 0);
        preview.findViewById(R.id.ocrBtn).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        // The intent must carry flowType 7. The OCR activity is built from that same intent so
        // that it receives the preview's extras unchanged.
        assertEquals(7, intent.getIntExtra("flowType", 0));
        CommonBaseActivityOCR ocr = Robolectric.buildActivity(CommonBaseActivityOCR.class, intent).setup().get();
        // The helper returns only once ScanActivity's static progress dialog is hidden, which the
        // tests take as the end of recognition, so the text field is filled before callers read
        // it.
        PdfTestFiles.await(() -> !ScanActivity.mProgressDialog.isShowing());
        return ocr;
    }

    @Test
    public void pageTextIsRecognisedCopiedSharedAndMadeAPdf() throws Exception {
        CommonBaseActivityOCR ocr = recognise("INVOICE 42");
        String text = ((EditText) ocr.findViewById(R.id.textEt)).getText().toString();
        // The text is compared trimmed here, but copy and share below must pass on the untrimmed
        // field text exactly.
        assertEquals("INVOICE 42", text.trim());

        ocr.findViewById(R.id.navigation_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ocr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ocr.findViewById(R.id.navigation_share).performClick();
        // Share goes through a chooser: the started intent wraps the actual send intent in
        // EXTRA_INTENT, and type and text are read from that inner intent.
        Intent share = shadowOf(ocr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        ocr.findViewById(R.id.navigation_pdf).performClick();
        // The PDF is named after the folder, Doc, under PdfFiles; a non-zero length is the only
        // check of its content.
        assertTrue(new File(ocr.getFilesDir(), "PdfFiles/Doc.pdf").length() > 0);
    }

    @Test
    public void deleteRemovesThePageAndReturns() throws Exception {
        CommonBaseActivityOCR ocr = recognise("PAID");
        // The path is read before the delete, from the first entry of the shared static list, so
        // it can still be checked after the delete has run.
        File page = new File(DocumentsListActivity.imagesList.get(0));
        ocr.findViewById(R.id.navigation_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts, so the file check and
        // isFinishing see the delete's result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.exists());
        assertTrue(ocr.isFinishing());
    }

    @Test
    public void blankPageShowsNoTextFound() throws Exception {
        // An empty string draws nothing, which leaves a plain white page for recognition.
        CommonBaseActivityOCR ocr = recognise("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the view in which AlertDialog shows its message text.
        assertEquals(ocr.getString(R.string.no_text_found), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void factoryMakesTheOcrFragment() {
        assertEquals(PreviewOcrFragment.class, PreviewOcrFragment.newInstance().getClass());
    }
}
