/*
 * Tests the page list of one document folder. It also offers two helpers that other tests reuse:
 * makeFolder writes small JPEG pages under files/PdfConverter/<folder>, and openFolder starts the
 * list screen as the home screen does, then drains the main looper. The test checks several
 * things. Only image files are listed, ordered by the number in their names. Tapping a page passes
 * its position and path to the preview screen through static fields. Each add button starts its
 * screen for a result with the current page count. Resuming the screen scans the folder again.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocumentsListActivityTest {

    /** Writes JPEG pages of the given names into files/PdfConverter/folder. */
    public static void makeFolder(String folder, String... names) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // mkdirs leaves an existing folder alone, so a second call adds pages next to the old
        // ones; a page with the same name is overwritten.
        File dir = new File(context.getFilesDir(), "PdfConverter/" + folder);
        dir.mkdirs();
        for (String name : names) {
            Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            // The red channel follows the name length: "IMG_1.jpg" (9 chars) gives 180 and
            // "IMG_10.jpg" (10 chars) gives 200.
            bitmap.eraseColor(Color.rgb(name.length() * 20, 90, 160));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** DocumentsListActivity as MainActivity.openFolder starts it. */
    public static DocumentsListActivity openFolder(String folder) {
        // CLEAR_TOP and the "key" extra match the way the home screen opens a folder, so the
        // screen reads its folder name from "key".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("key", folder);
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class, intent).setup().get();
        // Running the main looper first lets anything the activity posted during setup finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void folderShowsItsPagesInOrderTapPreviewsAndAddsStartWithPageCount() throws Exception {
        // The names are given out of order, and "notes.txt" is not an image. Plain string order
        // would put IMG_10 before IMG_2, so the expected list shows a numeric sort and shows that
        // the text file is dropped.
        makeFolder("Doc", "IMG_10.jpg", "IMG_2.jpg", "IMG_1.jpg", "notes.txt");
        DocumentsListActivity activity = openFolder("Doc");
        String dir = activity.getFilesDir() + "/PdfConverter/Doc/";
        // The list and the folder key are static fields, which the screen fills as it loads.
        assertEquals(Arrays.asList(dir + "IMG_1.jpg", dir + "IMG_2.jpg", dir + "IMG_10.jpg"), DocumentsListActivity.imagesList);
        assertEquals("Doc", DocumentsListActivity.key);
        RecyclerView pages = activity.findViewById(R.id.pagesRv);
        assertEquals(3, pages.getAdapter().getItemCount());

        // After sorting, position 1 is IMG_2.jpg, which is the path the preview fields must hold.
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(PreviewImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PreviewImageActivity.selectedPos);
        assertEquals(dir + "IMG_2.jpg", PreviewImageActivity.selectedImageUri);

        // The four buttons, the screens they should start and their "selectContent" extra line up
        // by index.
        int[] buttons = {R.id.addCameraBtn, R.id.addGalleryBtn, R.id.addPdfBtn, R.id.addOfficeBtn};
        Class<?>[] screens = {ScanActivity.class, ScanActivity.class, PdfSelectActivity.class, ScrollableTabsActivity.class};
        // Camera and gallery both go to ScanActivity and differ only by selectContent 4 or 5. -1
        // matches the getIntExtra default, meaning the other two buttons send no such extra.
        int[] selectContent = {4, 5, -1, -1};
        // Clearing the static first lets the check after the loop show that the clicks set it to
        // the page count of 3.
        PdfSelectActivity.imageListSize = 0;
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals("yes", started.intent.getStringExtra("isFromDocumentActivity"));
            assertEquals(3, started.intent.getIntExtra("imageListSize", 0));
            assertEquals(selectContent[i], started.intent.getIntExtra("selectContent", -1));
        }
        assertEquals(3, PdfSelectActivity.imageListSize);

        // Adding a fourth page and then calling onResume raises the count from 3 to 4, which shows
        // that resume reloads the folder.
        makeFolder("Doc", "IMG_11.jpg");
        activity.onResume();
        assertEquals(4, pages.getAdapter().getItemCount());
    }
}
