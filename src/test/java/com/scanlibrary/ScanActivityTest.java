/*
 * End-to-end tests of document scanning. Each test reaches ScanActivity from the docscanner
 * MainActivity, a folder screen or a selectContent path, and answers its camera or gallery request
 * with a JPEG written here. It may drag the crop corners, then crops and saves from the editor's
 * fifth tab, and checks the pages written under files/PdfConverter. The helpers idle the main
 * looper after each UI action, so posted fragment transactions and callbacks run before the next
 * assertion. Two tests also drive CropView directly, or work the editor's colour, rotate,
 * brightness and filter controls, and check pixel results.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.scanlibrary.finalScanActivity.EditImageFragment;
import com.scanlibrary.finalScanActivity.FiltersListFragment;
import com.scanlibrary.finalScanActivity.RotateFragment;
import com.scanlibrary.finalScanActivity.SaveImageFragment;
import com.scanlibrary.finalScanActivity.ScanFinshedResultActivity;
import com.scanlibrary.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import renvavel.scanlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetScanFilter() {
        // These settings are static and outlive a single activity, so they are reset here. This
        // stops a value set by one test, such as the auto filter 3 in the editor test, from
        // carrying into the next.
        Common.scanAutoFilter = 0;
        MainActivity.imageResolution = 0;
    }

    /** A JPEG, red on the left half and blue on the right. */
    private static void writeJpeg(OutputStream out, int w, int h) throws Exception {
        // Blue fills the whole bitmap first, then the red rectangle covers x below w/2; for
        // 200×100 the red half is x 0–99.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, 0, w / 2f, h, paint(Color.RED));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The stream is closed here, so callers can pass a stream they opened inline.
        out.close();
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    private File jpeg(String name, int w, int h) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // Names may include folders such as PdfConverter/Doc, so the parent folders are created
        // before writing.
        file.getParentFile().mkdirs();
        writeJpeg(new FileOutputStream(file), w, h);
        return file;
    }

    /**
     * Polls the condition up to 300 times. Each miss sleeps 20 ms of real time for background
     * threads and advances the paused main looper by 50 ms so posted callbacks run. The last
     * result is kept in ok, so the assertion fails only if the condition never held, after roughly
     * 6 s of real time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(ok);
    }

    private static ScanFinshedResultActivity editor(ScanActivity scan) {
        // After cropping, the editor fragment sits in android.R.id.content, so it is looked up
        // there.
        return (ScanFinshedResultActivity) scan.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Switches the editor's pager to the given page and idles so that page's fragment gets
     * created. It then returns the first attached fragment of the type, and the AssertionError
     * names the type when none is found.
     */
    private static <T extends Fragment> T tab(ScanActivity scan, int index, Class<T> type) {
        ((ViewPager) scan.findViewById(R.id.viewpager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : scan.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }

    /** Drags the right-hand corners (top-right, bottom-right) to the middle of the image. */
    public static void dragRightCornersToMiddle(CropView cropView) {
        // viewPoints holds x,y pairs: top-left at 0–1, top-right at 2–3 and bottom-right at 4–5.
        // So middle is halfway between the two top corners' x.
        float middle = (cropView.viewPoints()[0] + cropView.viewPoints()[2]) / 2;
        // corner takes 2 and then 4, the top-right and bottom-right pairs. The points are reread
        // on each pass, so the second drag starts from that corner's current position.
        for (int corner = 2; corner <= 4; corner += 2) {
            float[] p = cropView.viewPoints();
            float x = p[corner], y = p[corner + 1];
            long t = SystemClock.uptimeMillis();
            // The press lands 2 px up and to the left of the corner and must still grab it; the
            // move keeps y, so only x changes.
            cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 2, y - 2, 0));
            cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, middle, y, 0));
            cropView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, middle, y, 0));
        }
    }

    /** Crops, saves in the editor's Save tab and returns the activity's result code. */
    private static int cropAndSave(ScanActivity scan) throws Exception {
        // Idling lets the crop finish and the editor appear before the Save tab is used.
        scan.findViewById(R.id.crop_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return save(scan);
    }

    /** Saves in the editor's Save tab, draws the finishing screen and returns the activity's result code. */
    private static int save(ScanActivity scan) throws Exception {
        // Clicking the Save tab's root view starts the save, and the activity finishing marks it
        // done.
        tab(scan, 4, SaveImageFragment.class).getView().performClick();
        await(scan::isFinishing);
        View decor = scan.getWindow().getDecorView();
        // Drawing the decor view into an off-screen bitmap runs the finishing screen's draw code,
        // so an error there fails the test.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return shadowOf(scan).getResultCode();
    }

    private static File onlyPage(String folder, Activity activity) {
        // listFiles gives null for a missing folder, which fails the test on the length read
        // rather than on the count.
        File[] pages = new File(activity.getFilesDir(), "PdfConverter/" + folder).listFiles();
        assertEquals(1, pages.length);
        return pages[0];
    }

    @Test
    public void cameraScanSavesThePageAtTheChosenResolutionInANewFolder() throws Exception {
        // With camera permission granted, the first activity ScanActivity starts is the capture
        // request read below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Resolution setting 2 is expected to give a 1080-pixel-wide page: the 200×100 capture
        // keeps its 2:1 ratio, so the height is 540.
        app.getSharedPreferences("settingPref", 0).edit().putInt("image_resolution", 2).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the camera drawer item starts ScanActivity. That intent is used to build it and
        // later to return its result to main.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_camera));
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        Intent capture = shadowOf(scan).getNextStartedActivity();
        // The photo is written to the EXTRA_OUTPUT Uri, as a camera app would, before RESULT_OK is
        // delivered with no data.
        writeJpeg(app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 200, 100);
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, cropAndSave(scan));
        // Pages from a fresh scan land in "New Doc " followed by Common.newDirectoryName, and the
        // first page's file name begins IMG_1_1.
        String folder = "New Doc " + Common.newDirectoryName;
        File page = onlyPage(folder, scan);
        assertTrue(page.getName().startsWith("IMG_1_1"));
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        assertEquals(1080, saved.getWidth());
        assertEquals(540, saved.getHeight());

        // Returning RESULT_OK to main makes it list the new folder with its one page in the static
        // directoryList.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, null);
        assertEquals(1, MainActivity.directoryList.get(folder).size());
    }

    @Test
    public void galleryImageIsCroppedToTheDraggedCorners() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_gallery);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery request must be ACTION_GET_CONTENT; the picked 200×100 image is red on x
        // 0–99 and blue beyond.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("pick.jpg", 200, 100))));
        dragRightCornersToMiddle(scan.findViewById(R.id.crop_view));

        // Moving the right corners to the middle keeps the left half, about 100×100. Width may
        // differ by 2, and pixel (80,50) lies in the red part, checked by thresholds because JPEG
        // is lossy.
        assertEquals(Activity.RESULT_OK, cropAndSave(scan));
        Bitmap saved = BitmapFactory.decodeFile(onlyPage("New Doc " + Common.newDirectoryName, scan).getPath());
        assertEquals(100, saved.getWidth(), 2);
        assertEquals(100, saved.getHeight());
        int c = saved.getPixel(80, 50);
        assertTrue(Color.red(c) > 200 && Color.blue(c) < 60);
    }

    @Test
    public void folderAddPageGoesIntoTheOpenFolderAfterItsPages() throws Exception {
        // Alpha already holds pages numbered 1 and 2.
        DocumentsListActivityTest.makeFolder("Alpha", "IMG_1_1093000.jpg", "IMG_2_2093010.jpg");
        ActivityController<DocumentsListActivity> folder = Robolectric.buildActivity(DocumentsListActivity.class,
                new Intent(app, DocumentsListActivity.class).putExtra("key", "Alpha")).setup();
        // Adding from the folder starts a ScanActivity whose first request is the gallery pick,
        // answered with a 50×30 image.
        folder.get().findViewById(org.renvavel.docscanner.R.id.addGalleryBtn).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(folder.get()).getNextStartedActivity()).setup().get();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg("pick.jpg", 50, 30))));

        assertEquals(Activity.RESULT_OK, cropAndSave(scan));
        // Pausing and resuming makes the folder screen reload imagesList, which should now end
        // with the new page.
        folder.pause().resume();
        assertEquals(3, DocumentsListActivity.imagesList.size());
        File added = new File(DocumentsListActivity.imagesList.get(2));
        // The new page is numbered 3, keeps its 50 px width at resolution 0, and no New Doc folder
        // is made for it.
        assertTrue(added.getName().startsWith("IMG_3_3"));
        assertEquals(50, BitmapFactory.decodeFile(added.getPath()).getWidth());
        assertFalse(new File(app.getFilesDir(), "PdfConverter/New Doc " + Common.newDirectoryName).exists());
    }

    @Test
    public void recropReplacesThePage() throws Exception {
        // A page opened through selectContent is recropped in place: after dragging the right
        // corners in, the 120-pixel-wide file is rewritten about 60 wide.
        File page = jpeg("PdfConverter/Doc/IMG_1.jpg", 120, 80);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra("selectContent", page.getPath())).setup().get();
        dragRightCornersToMiddle(scan.findViewById(R.id.crop_view));

        assertEquals(Activity.RESULT_OK, cropAndSave(scan));
        assertEquals(60, BitmapFactory.decodeFile(page.getPath()).getWidth(), 2);
    }

    @Test
    public void cropWarpsTheQuadrilateralToARectangle() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Path quad = new Path();
        // Corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, drawn
        // as a filled red quadrilateral on white.
        float[] corners = {40, 30, 160, 50, 150, 170, 30, 150};
        quad.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) quad.lineTo(corners[i], corners[i + 1]);
        new Canvas(photo).drawPath(quad, paint(Color.RED));
        CropView cropView = new CropView(app, null);
        cropView.setBitmap(photo);
        // The corners are set directly, bypassing touch handling.
        System.arraycopy(corners, 0, cropView.points, 0, 8);

        Bitmap page = cropView.crop();
        // The expected size matches the rounded edge lengths. Top and bottom are √(120²+20²) ≈
        // 121.7, giving 122, and left and right are √(10²+120²) ≈ 120.4, giving 120.
        assertEquals(122, page.getWidth());
        assertEquals(120, page.getHeight());
        // Points just inside each corner and at the centre must be red, so the quadrilateral fills
        // the page with no white margin.
        for (int[] xy : new int[][]{{3, 3}, {118, 3}, {118, 116}, {3, 116}, {61, 60}}) {
            assertEquals(Color.RED, page.getPixel(xy[0], xy[1]));
        }
    }

    @Test
    public void editorColourModesRotateAndFilters() throws Exception {
        // Auto filter 3 makes the editor open in black-and-white mode, which the first wait checks
        // for.
        Common.scanAutoFilter = 3;
        File page = jpeg("PdfConverter/Doc/IMG_1.jpg", 60, 40);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(app, ScanActivity.class).putExtra("selectContent", page.getPath())).setup().get();
        scan.findViewById(R.id.crop_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScanFinshedResultActivity editor = editor(scan);
        BottomNavigationView colours = scan.findViewById(R.id.navigation_top_bar);

        // Colour modes run behind a progress dialog, so waiting for it to close means the mode's
        // image is ready.
        await(() -> colours.getSelectedItemId() == R.id.navigation_b_w && !ScanActivity.mProgressDialog.isShowing());
        // Every third pixel of the 60×40 page is sampled; black-and-white mode must leave only
        // pure black or white.
        for (int y = 0; y < 40; y += 3) for (int x = 0; x < 60; x += 3) {
            int c = editor.finalImage.getPixel(x, y);
            assertTrue(c == Color.BLACK || c == Color.WHITE);
        }
        colours.setSelectedItemId(R.id.navigation_grey_mode);
        await(() -> !ScanActivity.mProgressDialog.isShowing());
        // (10,20) lies in the red left half; grey mode must give equal channels brighter than 40.
        int grey = editor.finalImage.getPixel(10, 20);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 40);
        colours.setSelectedItemId(R.id.navigation_magic_color);
        await(() -> !ScanActivity.mProgressDialog.isShowing());
        // Magic colour keeps that red pixel's red channel at 255.
        assertEquals(255, Color.red(editor.finalImage.getPixel(10, 20)));

        ((ViewGroup) tab(scan, 2, RotateFragment.class).getView()).getChildAt(1).performClick();
        // The click above on the Rotate tab's second child turns the 60×40 page into 40×60.
        await(() -> editor.finalImage.getWidth() == 40);
        assertEquals(60, editor.finalImage.getHeight());
        EditImageFragment edit = tab(scan, 0, EditImageFragment.class);
        SeekBar brightness = (SeekBar) ((ViewGroup) edit.getView()).getChildAt(1);
        brightness.setProgress(150);
        // setProgress fires no touch callbacks, so onStopTrackingTouch is called to apply the
        // brightness; width 40 afterwards shows the rotation was kept.
        edit.onStopTrackingTouch(brightness);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(40, editor.finalImage.getWidth());

        FiltersListFragment filters = tab(scan, 1, FiltersListFragment.class);
        ((ViewGroup) ((ViewGroup) filters.getView()).getChildAt(0)).getChildAt(5).performClick();
        // The sixth entry in the filter list is applied, and the wait ends once the sample pixel
        // has equal red and green with non-zero red.
        await(() -> {
            int c = editor.finalImage.getPixel(10, 10);
            return Color.red(c) == Color.green(c) && Color.red(c) > 0;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Switching back to original mode before saving must still end with RESULT_OK.
        colours.setSelectedItemId(R.id.navigation_original);
        assertEquals(Activity.RESULT_OK, save(scan));
    }

    @Test
    public void severalGalleryImagesMakeOneFolder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FabWithLabelView) main.findViewById(org.renvavel.docscanner.R.id.fab_mulitple_gallery)).getFab().performClick();
        // The multiple-gallery button starts a picker, and its result carries three 30×20 images
        // as ClipData items.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg", 30, 20)));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", 30, 20))));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("c.jpg", 30, 20))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, result);

        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local.
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        // Several images open DocumentsListActivity for one new folder. Its name is "New Doc ",
        // newDirectoryName, then a space and more text, and the folder holds all three pages.
        assertEquals(DocumentsListActivity.class.getName(), opened[0].getComponent().getClassName());
        String folder = opened[0].getStringExtra("key");
        assertTrue(folder.startsWith("New Doc " + Common.newDirectoryName + " "));
        assertEquals(3, new File(main.getFilesDir(), "PdfConverter/" + folder).listFiles().length);
    }
}
