/*
 * Robolectric test of PdfSelectActivity importing a PDF. The pick helper starts the activity with
 * its two extras and checks that it opened a picker for application/pdf. It answers that picker
 * with a file Uri of a generated three-page PDF and waits for the activity to finish. The test
 * first imports into a new folder named after the file, then imports again into that open folder
 * after one page is deleted, and checks the file names and count.
 */
package org.renvavel.docscanner.pdfExtract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
        String[] pages = sorted(folder);
        assertEquals(3, pages.length);
        for (int i = 0; i < 3; i++) {
            // For i = 0 the expected name is IMG_1_1 followed by six digits and .jpg; the first
            // number is the page's place in the folder, the second its page in the PDF.
            assertTrue(pages[i], pages[i].matches("IMG_" + (i + 1) + "_" + (i + 1) + "\\d{6}\\.jpg"));
        }
        // Decoding the last page checks that the file is a readable image, not just a matching
        // name.
        assertNotNull(BitmapFactory.decodeFile(new File(folder, pages[2]).getPath()));

        // With page 2 deleted, the two pages left are counted: no new page may take the name of page 3.
        new File(folder, pages[1]).delete();
        // With isFromDocumentActivity set to yes, the import is expected to add to the folder
        // named by this static key, and to report that folder back as NEW_DIR.
        DocumentsListActivity.key = "Invoice";
        activity = pick(pdf, "yes", 2);
        assertEquals("Invoice", shadowOf(activity).getResultIntent().getStringExtra("NEW_DIR"));
        pages = sorted(folder);
        assertEquals(5, pages.length);
        // New pages count on from imageListSize 2, so PDF pages 1, 2 and 3 get leading numbers 3,
        // 4 and 5. In sort order the last name is therefore IMG_5_3 followed by six digits.
        assertTrue(pages[4], pages[4].matches("IMG_5_3\\d{6}\\.jpg"));
    }

    private PdfSelectActivity pick(File pdf, String fromDocument, int imageListSize) throws Exception {
        Intent intent = new Intent(context, PdfSelectActivity.class)
                .putExtra("isFromDocumentActivity", fromDocument).putExtra("imageListSize", imageListSize);
        PdfSelectActivity activity = Robolectric.buildActivity(PdfSelectActivity.class, intent).setup().get();
        // The activity opens the picker by itself during setup. Taking that request lets the test
        // feed back a result for the same intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        PdfTestFiles.await(activity::isFinishing);
        return activity;
    }

    private static String[] sorted(File folder) {
        // File.list gives no set order, so names are sorted before pages are indexed by position.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }
}
