/*
 * Robolectric tests for three page editors: erasing content by dragging, whitening the background
 * at a chosen threshold, and stamping a signature in a chosen pen size and colour. Each test
 * writes a synthetic 300x400 JPEG page into the app's files directory and starts the editor with
 * that path as an intent extra. It then drives the editor with touches mapped from image pixels to
 * view coordinates and clicks the Save text. Finally it decodes the same file, which the editor
 * overwrites, and checks sampled pixels within a tolerance that absorbs JPEG noise.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.fragment.PreviewFragmentTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PageEditingTest {

    /**
     * Opaque light grey fill of the test page; erased pixels are compared against it through
     * assertColour.
     */
    public static final int PAPER = 0xFFE0E0E0;

    /** A 300x400 grey page with a black bar (20-280, 20-60) and a mid-grey patch (20-80, 300-360). */
    public static String page() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PAPER);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // A new Paint draws opaque black, so this rectangle is the black bar before the colour
        // changes for the grey patch.
        canvas.drawRect(20, 20, 280, 60, paint);
        paint.setColor(0xFF909090);
        canvas.drawRect(20, 300, 80, 360, paint);
        // Every call writes to the same path, so each test replaces the previous page; the folder
        // name Doc is the one shownPage opens in the preview.
        return write(bitmap, new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter/Doc/page.jpg"));
    }

    public static String write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only names ending in .png get PNG; anything else, including this page's .jpg, is
            // saved as lossy JPEG at quality 100.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    public static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs work posted during startup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the view showing text, found under root. */
    public static void click(View root, String text) {
        // find returns null when no TextView shows the text, and performClick then throws
        // NullPointerException.
        View view = find(root, text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first, parent before children; the first match wins, and contentEquals also
        // matches styled CharSequence text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The editor view of an EditPageActivity. */
    public static View editor(Activity activity) {
        // Relies on the layout: the content frame's first child is the screen's root, and that
        // root's first child is the editor.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Drags through points given in pixels of the w-wide, h-high image the view shows fitted. */
    public static void drag(View view, int w, int h, float... points) {
        // Fit-centre mapping: for a 600x1000 view and a 300x400 image, scale = min(2, 2.5) = 2, dx
        // = 0 and dy = (1000 - 800) / 2 = 100, so image point (60, 40) lands at (120, 180).
        float scale = Math.min(view.getWidth() / (float) w, view.getHeight() / (float) h);
        float dx = (view.getWidth() - w * scale) / 2, dy = (view.getHeight() - h * scale) / 2;
        long time = SystemClock.uptimeMillis();
        // Runs points.length / 2 + 1 times: DOWN at the first point, MOVE at each later one, then
        // a last pass with i == points.length sends UP at the final point, which j clamps to. Six
        // values give DOWN, MOVE, MOVE, UP; all events share one timestamp.
        for (int i = 0; i <= points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int j = Math.min(i, points.length - 2);
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, dx + points[j] * scale, dy + points[j + 1] * scale, 0));
        }
    }

    public static Bitmap saved(Activity activity, String path) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return BitmapFactory.decodeFile(path);
    }

    /** Colours equal within JPEG noise. */
    public static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void eraseTextPaintsThePaperColourWhereTouched() throws Exception {
        String path = page();
        EraseContentActivity activity = start(EraseContentActivity.class, "selectContent", path);
        // Strokes along y = 40 from x = 60 to 240, inside the black bar, which spans 20 to 280.
        drag(editor(activity), 300, 400, 60, 40, 150, 40, 240, 40);
        click(editor(activity).getRootView(), activity.getString(R.string.save));

        Bitmap result = saved(activity, path);
        assertColour(PAPER, result.getPixel(150, 40));
        // Pixel 275 lies beyond the stroke's end, so the bar must stay black there; the erase is
        // local, not a whole-bar fill.
        assertColour(Color.BLACK, result.getPixel(275, 40));
        assertColour(PAPER, result.getPixel(150, 200));
    }

    @Test
    public void backgroundEraserWhitensPaperAtTheChosenThresholdAndKeepsInk() throws Exception {
        String path = page();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoveBackgroundPreviewActivity.class)
                .putExtra("selectedPos", 0).putExtra("selectedImage", path);
        RemoveBackgroundPreviewActivity activity = Robolectric.buildActivity(RemoveBackgroundPreviewActivity.class, intent).setup().get();
        // The threshold SeekBar is found as the second child of the editor's parent.
        SeekBar seekBar = (SeekBar) ((ViewGroup) editor(activity).getParent()).getChildAt(1);
        seekBar.setProgress(140);
        click(seekBar.getRootView(), activity.getString(R.string.save));

        Bitmap result = saved(activity, path);
        assertColour(Color.WHITE, result.getPixel(150, 200));
        assertColour(Color.BLACK, result.getPixel(150, 40));
        // At progress 140 the mid-grey patch (0x90) is expected to turn white like the paper,
        // while the black bar stays.
        assertColour(Color.WHITE, result.getPixel(50, 330));
    }

    @Test
    public void signatureIsPlacedMovedInPenSizeAndColourOverThePageOnly() throws Exception {
        String path = page();
        Bitmap paper = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        paper.eraseColor(Color.WHITE);
        // Signature image: white, with a black horizontal line at rows 18 to 22.
        new Canvas(paper).drawRect(0, 18, 120, 22, new Paint());
        String sign = write(paper, new File(RuntimeEnvironment.getApplication().getFilesDir(), "PdfConverter/Signatures/IMG_1.jpg"));
        assertEquals(0, redPixels(shownPage()));
        // These selections are static and outlive an activity, so they are reset before each run.
        SignatureDialogActivity.selectedPenIndex = SignatureDialogActivity.selectedColorIndex = 0;
        SignatureDialogActivity activity = start(SignatureDialogActivity.class, "path", path, "selectedSignature", sign);
        click(editor(activity).getRootView(), activity.getString(R.string.pen_size));
        View sheet = activity.getSupportFragmentManager().getFragments().get(0).getView();
        sheet.findViewById(R.id.size3).performClick();
        View marker = sheet.findViewById(R.id.colorSelected3);
        ((View) marker.getParent()).performClick();
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(3, SignatureDialogActivity.selectedPenIndex);
        assertEquals(3, SignatureDialogActivity.selectedColorIndex);
        click(sheet, activity.getString(R.string.done));
        // Drags the placed signature up 100 image pixels, from y = 215 to y = 115.
        drag(editor(activity), 300, 400, 150, 215, 150, 165, 150, 115);
        click(editor(activity).getRootView(), activity.getString(R.string.save));

        Bitmap result = saved(activity, path);
        assertColour(0xFFD32F2F, result.getPixel(150, 118));
        int thickness = 0;
        // Counts dark-green pixels in column 150 over rows 100 to 134; red 0xD32F2F has green 0x2F
        // and the paper has 0xE0, so only the stroke counts.
        for (int y = 100; y < 135; y++) {
            thickness += Color.green(result.getPixel(150, y)) < 120 ? 1 : 0;
        }
        assertTrue(thickness >= 5);
        assertColour(PAPER, result.getPixel(150, 106));
        // Paper at the drag's start shows the signature moved and left nothing at its first
        // position.
        assertColour(PAPER, result.getPixel(150, 218));
        assertTrue(redPixels(shownPage()) > 0);
    }

    /** Opens the folder's only page in the preview and waits for the image it shows. */
    private static Bitmap shownPage() throws Exception {
        PreviewImageActivity preview = PreviewFragmentTest.preview("Doc", 0);
        ImageView page = (ImageView) ((ViewGroup) preview.findViewById(R.id.pager)).getChildAt(0);
        // Waits until the pager's first page shows a bitmap, since the image loads off the main
        // thread.
        PdfTestFiles.await(() -> page.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) page.getDrawable()).getBitmap();
    }

    private static int redPixels(Bitmap bitmap) {
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as red when red exceeds green by more than 80: the grey paper
                // gives 0 and 0xD32F2F gives 211 - 47 = 164.
                red += Color.red(pixel) - Color.green(pixel) > 80 ? 1 : 0;
            }
        }
        return red;
    }
}
