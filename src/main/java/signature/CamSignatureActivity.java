/*
 * Captures document pages with the camera into a per-folder directory under the app's files, then
 * shows GalleryPreviewFragment to review them. Each capture comes back to onActivityResult, which
 * builds pages by mode. A batch photo is moved in as it is. An ID card takes two shots stacked on
 * one page. Any other mode splits each photo into left and right halves. Results with other
 * request codes go to the review fragment, and Done returns RESULT_OK. The static fields expose
 * the folder to other screens.
 */
package signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.Utils;

import java.io.File;

import signature.fragments.GalleryPreviewFragment;

/**
 * Takes pages with the system camera into files/PdfConverter/New Doc (extra folder) and reviews
 * them in GalleryPreviewFragment. Extra from: 5 batch (a page a photo), 2 ID card (front and back
 * on one page), 6 book (each photo split into a left and a right page).
 */
public class CamSignatureActivity extends BaseActivity {

    /**
     * Request code of the camera capture; any other code belongs to the review fragment.
     */
    private static final int CAPTURE = 4;

    /**
     * These are static and overwritten by each onCreate.
     */
    public static File outputDirectory;
    public static String createdFolderName;
    public static String selectedImagePath;

    private int from;
    /**
     * photo is the reused cache file for every shot; front holds the first ID-card side until the
     * second shot arrives.
     */
    private File photo, front;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_signature_layout);
        // Without the extra the mode is 5, one page per photo.
        from = getIntent().getIntExtra("from", 5);
        createdFolderName = getIntent().getStringExtra("folder");
        outputDirectory = new File(getFilesDir(), "PdfConverter/New Doc " + createdFolderName);
        outputDirectory.mkdirs();
        // Resets the review to the first page for this folder.
        GalleryPreviewFragment.selectedPosition = 0;
        photo = new File(getCacheDir(), "cam_photo.jpg");
        findViewById(R.id.cam_capture).setOnClickListener(this);
        findViewById(R.id.cam_done).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        // Opens the camera straight away; onClick ignores its view argument.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(ScanActivity.captureIntent(this, photo), CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment review = getSupportFragmentManager().findFragmentById(R.id.cam_container);
        if (requestCode != CAPTURE) {
            if (review != null) {
                // Results of requests made for the review fragment arrive at this activity and are
                // passed on.
                review.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            // A cancelled shot drops any pending front side, so the next ID card starts again from
            // its front.
            front = null;
            if (review == null) {
                // No page yet: the folder made in onCreate goes (delete() keeps a folder that has files).
                outputDirectory.delete();
                finish();
            }
            return;
        }
        // The first ID-card shot is moved aside so the next capture cannot overwrite it, and the
        // camera reopens for the back.
        if (from == 2 && front == null) {
            front = new File(getCacheDir(), "cam_front.jpg");
            photo.renameTo(front);
            onClick(null);
            return;
        }
        // The number comes from the current file count, so a folder with 3 files gives IMG_4_ plus
        // the milliseconds, which keep names distinct if a count repeats.
        String name = "IMG_" + (outputDirectory.list().length + 1) + "_" + System.currentTimeMillis();
        if (from == 5) {
            photo.renameTo(new File(outputDirectory, name + ".jpg"));
        } else {
            Bitmap shot = BitmapFactory.decodeFile(photo.getPath());
            int w = shot.getWidth(), h = shot.getHeight();
            if (from == 2) {
                Bitmap top = BitmapFactory.decodeFile(front.getPath());
                // The page is the wider width by the summed height, so 1000×600 over 900×600 gives
                // 1000×1200 with a white strip beside the narrower shot.
                Bitmap page = Bitmap.createBitmap(Math.max(w, top.getWidth()), h + top.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(page);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(top, 0, 0, null);
                canvas.drawBitmap(shot, 0, top.getHeight(), null);
                save(page, name);
                front = null;
            } else {
                // Integer halves: a width of 1001 gives two 500-wide pages, and the last column is
                // in neither.
                save(Bitmap.createBitmap(shot, 0, 0, w / 2, h), name + "_1");
                save(Bitmap.createBitmap(shot, w / 2, 0, w / 2, h), name + "_2");
            }
        }
        // The review fragment is added once, after the first page; later pages go into the same
        // folder under it.
        if (review == null) {
            replaceView(R.id.cam_container, GalleryPreviewFragment.newInstance(), false, false);
        }
    }

    private void save(Bitmap page, String name) {
        // Hands the page and its path in outputDirectory to Utils.bitmapToUriConverter.
        Utils.bitmapToUriConverter(this, page, 0, new File(outputDirectory, name + ".jpg").getPath());
    }

    /**
     * Empty overrides that BaseActivity requires.
     */
    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
