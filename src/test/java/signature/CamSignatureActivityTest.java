/*
 * Robolectric tests of the camera capture screen in its batch, ID-card and book modes. open builds
 * MainActivity, picks a drawer item and builds CamSignatureActivity from the intent MainActivity
 * starts. shoot answers each capture request by writing a JPEG to the Uri in EXTRA_OUTPUT and
 * returning RESULT_OK. The tests then read the pages in the static
 * CamSignatureActivity.outputDirectory and the static review list of GalleryPreviewFragment. They
 * hand results back to MainActivity to check its folder list, and cover OCR, delete and crop on
 * the page the review shows.
 */
package signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PageEditingTest;
import org.renvavel.docscanner.PdfTestFiles;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import signature.fragments.GalleryPreviewFragment;

@RunWith(RobolectricTestRunner.class)
public class CamSignatureActivityTest {

    /**
     * The controllers and the started intent are kept so that tests can pause and resume each
     * activity around receiveResult, and give MainActivity a result for the very intent it
     * started. Each call to open replaces all three.
     */
    private ActivityController<MainActivity> main;
    private Intent started;
    private ActivityController<CamSignatureActivity> camera;

    /** Opens the mode from the home screen's drawer and starts the camera screen it asks for. */
    private CamSignatureActivity open(int navItem) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The drawer handler is called directly with the menu item instead of tapping the drawer.
        main.get().onNavigationItemSelected(((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        started = shadowOf(main.get()).getNextStartedActivity();
        camera = Robolectric.buildActivity(CamSignatureActivity.class, started).setup();
        return camera.get();
    }

    /** Plays the system camera: writes a w x h photo to the requested file and returns OK. */
    private void shoot(CamSignatureActivity cam, int w, int h) throws Exception {
        Intent capture = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written through the content resolver to the Uri the activity put in
        // EXTRA_OUTPUT, which is where the activity expects the shot.
        try (OutputStream out = cam.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered between pause and resume, the order in which Android delivers
        // activity results. Idling the looper afterwards runs any work posted in between.
        camera.pause();
        shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
        camera.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes count w x h shots, pressing the capture button before each one after the first. */
    private void shoot(CamSignatureActivity cam, int count, int w, int h) throws Exception {
        shoot(cam, w, h);
        // The first capture request comes from the activity itself on start. Each later shot needs
        // the capture button to be pressed first to start a new request.
        for (int i = 1; i < count; i++) {
            cam.findViewById(R.id.cam_capture).performClick();
            shoot(cam, w, h);
        }
    }

    private static File[] pages() {
        // listFiles gives no set order, so files are sorted by path to give page order.
        File[] files = CamSignatureActivity.outputDirectory.listFiles();
        Arrays.sort(files);
        return files;
    }

    /** The review's pages must be the folder's in page order. */
    private static void assertReviewInPageOrder() {
        List<String> paths = new ArrayList<>();
        for (File page : pages()) paths.add(page.getPath());
        // Full path strings are compared, so the static review list must hold the same paths in
        // the same order.
        assertEquals(paths, GalleryPreviewFragment.imagesListGalleryPreview);
    }

    private static String pageIndex(Activity cam) {
        return ((TextView) cam.findViewById(R.id.pageIndex)).getText().toString();
    }

    private static void deletePage(Activity cam) {
        cam.findViewById(R.id.navigation_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batchThreeShotsMakeThreePagesAndDoneShowsTheFolder() throws Exception {
        CamSignatureActivity cam = open(R.id.nav_batch_mode);
        shoot(cam, 3, 60, 80);
        // The folder name is "New Doc " followed by the folder extra that the home screen put on
        // the intent.
        String folder = "New Doc " + started.getStringExtra("folder");
        assertEquals(new File(cam.getFilesDir(), "PdfConverter/" + folder), CamSignatureActivity.outputDirectory);
        assertEquals(3, pages().length);
        assertReviewInPageOrder();
        // The index text has two spaces on each side of the slash and must start at the first page
        // after capture.
        assertEquals("1  /  3", pageIndex(cam));

        cam.findViewById(R.id.cam_done).performClick();
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        // The OK result goes to MainActivity for the intent it started, wrapped in pause and
        // resume. Its directory list must then show the three pages under the new folder name.
        main.pause();
        shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK, null);
        main.resume();
        assertEquals(3, MainActivity.directoryList.get(folder).size());
    }

    @Test
    public void cancellingTheCameraBeforeAShotLeavesNoFolderOnHome() throws Exception {
        CamSignatureActivity cam = open(R.id.nav_batch_mode);
        // The output folder already exists when the camera screen opens, before any shot is taken.
        assertTrue(CamSignatureActivity.outputDirectory.isDirectory());
        // Cancelling the first capture request must finish the screen and remove the still-empty
        // folder, so home must not list it.
        shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cam.isFinishing());
        assertFalse(CamSignatureActivity.outputDirectory.exists());
        main.pause();
        shadowOf(main.get()).receiveResult(started, Activity.RESULT_CANCELED, null);
        main.resume();
        assertFalse(MainActivity.directoryList.containsKey("New Doc " + started.getStringExtra("folder")));
    }

    @Test
    public void idCardPutsFrontAndBackOnOnePage() throws Exception {
        CamSignatureActivity cam = open(R.id.nav_scan_ic);
        // The front (80 x 50) alone writes no page. The back (80 x 60) then completes one page
        // with both stacked: width 80, height 50 + 60 = 110.
        shoot(cam, 80, 50);
        assertEquals(0, pages().length);
        shoot(cam, 80, 60);
        File[] pages = pages();
        assertEquals(1, pages.length);
        Bitmap page = BitmapFactory.decodeFile(pages[0].getPath());
        assertEquals(80, page.getWidth());
        assertEquals(110, page.getHeight());
    }

    @Test
    public void bookShotsAreSplitIntoHalfPagesReviewedLeftFirst() throws Exception {
        CamSignatureActivity cam = open(R.id.nav_scan_book);
        shoot(cam, 2, 120, 90);
        File[] pages = pages();
        // Two 120 x 90 shots, each cut into two 60 x 90 halves, give four pages.
        assertEquals(4, pages.length);
        for (File page : pages) {
            Bitmap half = BitmapFactory.decodeFile(page.getPath());
            assertEquals(60, half.getWidth());
            assertEquals(90, half.getHeight());
        }
        assertReviewInPageOrder();
        assertEquals("1  /  4", pageIndex(cam));
    }

    @Test
    public void reviewRecognisesTheTextOfThePageShownDeletesItAndGetsTheResultsOfItsScreens() throws Exception {
        CamSignatureActivity cam = open(R.id.nav_batch_mode);
        shoot(cam, 2, 40, 40);
        // Only the second page is repainted white with "PAGE 2", so the recognised text shows
        // which page the button sent to OCR.
        Bitmap text = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        text.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(64);
        new Canvas(text).drawText("PAGE 2", 40, 120, paint);
        PageEditingTest.write(text, pages()[1]);
        ViewPager pager = cam.findViewById(R.id.pager);
        // Selecting pager item 1 makes page 2 the page the text button must use.
        pager.setCurrentItem(1);
        cam.findViewById(R.id.ocrBtn).performClick();
        CommonBaseActivityOCR ocr = Robolectric.buildActivity(CommonBaseActivityOCR.class, shadowOf(cam).getNextStartedActivity()).setup().get();
        PdfTestFiles.await(() -> !ScanActivity.mProgressDialog.isShowing());
        assertEquals("PAGE 2", ((EditText) ocr.findViewById(R.id.textEt)).getText().toString().trim());
        // After the return from OCR, pausing and resuming the camera screen must keep page 2 of 2
        // on show.
        camera.pause().resume();
        assertEquals("2  /  2", pageIndex(cam));

        deletePage(cam);
        assertEquals(1, pages().length);
        assertEquals("1  /  1", pageIndex(cam));
        // With no page left, delete still asks and then says there is no file
        deletePage(cam);
        // The call above removed the last page, so this one runs on an empty folder.
        deletePage(cam);
        assertEquals(cam.getString(R.string.no_file_found_please_create_a_file_first), ShadowToast.getTextOfLatestToast());

        // A new batch starts its review on page 1
        cam = open(R.id.nav_batch_mode);
        // open replaced main, started and camera, so later pauses and results target this new
        // batch, whose review must start at page 1.
        shoot(cam, 2, 40, 40);
        assertEquals("1  /  2", pageIndex(cam));

        File[] pages = pages();
        cam.findViewById(R.id.navigation_crop).performClick();
        Intent crop = shadowOf(cam).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), crop.getComponent().getClassName());
        // Crop starts ScanActivity with the path of the page on show in selectContent.
        assertEquals(pages[0].getPath(), crop.getStringExtra("selectContent"));
        // The cropped page is deleted before the OK result arrives, so on return the review must
        // recount the folder and show 1 / 1.
        pages[0].delete();
        shadowOf(cam).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("1  /  1", pageIndex(cam));
    }
}
