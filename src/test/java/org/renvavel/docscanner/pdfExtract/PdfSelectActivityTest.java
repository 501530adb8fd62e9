package org.renvavel.docscanner.pdfExtract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.PdfTestFiles;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PdfSelectActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickedPdfBecomesPagesOfANewFolderOrFollowsTheOpenDocument() throws Exception {
        File pdf = PdfTestFiles.pdf(new File(context.getCacheDir(), "Invoice.pdf"), 3);
        File folder = new File(context.getFilesDir(), "PdfConverter/Invoice");

        PdfSelectActivity activity = pick(pdf, "no", 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Invoice", shadowOf(activity).getResultIntent().getStringExtra("NEW_DIR"));
        assertArrayEquals(new String[]{"IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"}, sorted(folder));
        assertNotNull(BitmapFactory.decodeFile(new File(folder, "IMG_3.jpg").getPath()));

        DocumentsListActivity.key = "Invoice";
        activity = pick(pdf, "yes", 3);
        assertEquals("Invoice", shadowOf(activity).getResultIntent().getStringExtra("NEW_DIR"));
        assertArrayEquals(new String[]{"IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg", "IMG_4.jpg", "IMG_5.jpg", "IMG_6.jpg"}, sorted(folder));
    }

    private PdfSelectActivity pick(File pdf, String fromDocument, int imageListSize) throws Exception {
        Intent intent = new Intent(context, PdfSelectActivity.class)
                .putExtra("isFromDocumentActivity", fromDocument).putExtra("imageListSize", imageListSize);
        PdfSelectActivity activity = Robolectric.buildActivity(PdfSelectActivity.class, intent).setup().get();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        PdfTestFiles.await(activity::isFinishing);
        return activity;
    }

    private static String[] sorted(File folder) {
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }
}
