/*
 * Checks compressing one page image to a typed size and saving it over the page. setUp writes a
 * large noise JPEG and opens CommonBaseActivity on it, and compress() drives the size field, the
 * unit spinner and the compress button, then returns the latest toast. One test compresses to 100
 * KB and saves; the other walks the rejected and accepted sizes, then the reset after a failed
 * request.
 */
package org.renvavel.docscanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CompressToFixedValueFragmentTest {

    /**
     * The JPEG under test; setUp writes it, and saving in the first test overwrites it in place,
     * which is what the length checks read.
     */
    private File page;
    private CommonBaseActivity activity;

    @Before
    public void setUp() throws Exception {
        // Opaque random noise at 600x800 compresses poorly, so the JPEG comes out over 200 KB, as
        // the first test asserts, leaving room to shrink it to 100 KB.
        int[] pixels = new int[600 * 800];
        Random random = new Random(6);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(pixels, 600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // AsyncTask work then runs at once on the calling thread, so a click's background step has
        // finished before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // flowType 6 with imagePath is what the preview's compress item sends, as
        // PreviewFragmentTest checks.
        activity = Robolectric.buildActivity(CommonBaseActivity.class, new Intent()
                .putExtra("flowType", 6).putExtra("imagePath", page.getPath())).setup().get();
    }

    /**
     * Types the size, picks the unit by spinner position, taps compress and idles the main looper
     * so posted results and the toast land. The toast returned may be one from an earlier call if
     * this call shows none.
     */
    private String compress(String size, int unit) {
        ((EditText) activity.findViewById(R.id.sizeEt)).setText(size);
        ((Spinner) activity.findViewById(R.id.sizeListSpinner)).setSelection(unit);
        activity.findViewById(R.id.compressImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void compressReachesTheSizeAndSaveReplacesThePage() {
        assertTrue(page.length() > 200 * 1024);
        boolean[] told = new boolean[1];
        // The listener is a static field, so the lambda stays set after this test; the one-slot
        // array lets the lambda record that it was called.
        DocumentsListActivity.compressImageFragmentCompletedListener = () -> told[0] = true;
        compress("100", 0);
        activity.findViewById(R.id.saveCompressedImage).performClick();
        // Saving overwrites page itself; 101 KB leaves a little slack over the 100 KB target.
        assertTrue(page.length() < 101 * 1024);
        assertTrue(told[0] && activity.isFinishing());
    }

    @Test
    public void compressSizeBranches() throws Exception {
        // Position 0 reads the value in KB: 4 is under the minimum of five, and 5000 is above the
        // page's size.
        assertEquals(activity.getString(R.string.minimum_allowed_compresssion_size_is_five), compress("4", 0));
        assertEquals(activity.getString(R.string.image_size_is_already_less), compress("5000", 0));
        // At position 1 the value 1 already exceeds the page's size, while 1.5 is rejected.
        assertEquals(activity.getString(R.string.image_size_is_already_less), compress("1", 1));
        assertEquals(activity.getString(R.string.please_other_value), compress("1.5", 1));
        // The page's size in whole KB, rounded down, is the largest target at or below it, so this
        // compress succeeds and fills the size label.
        compress(String.valueOf(page.length() / 1024), 0);
        TextView compressedSize = activity.findViewById(R.id.compressed_size);
        assertTrue(compressedSize.getText().toString().endsWith(" KB"));
        // Rewriting the file as a 40x60 image makes the next request fail. The failed compress
        // resets the label and drops the earlier result, so save asks to compress first.
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(activity.getString(R.string.please_other_value), compress("0", 1));
        assertEquals("Size : -", compressedSize.getText().toString());
        activity.findViewById(R.id.saveCompressedImage).performClick();
        assertEquals(activity.getString(R.string.please_compress_the_file_first), ShadowToast.getTextOfLatestToast());
    }
}
