/*
 * Runs one scan of a page: it gets an image from the camera, the gallery or an existing page file,
 * lets the user fix its corners in a CropView, then hands the crop to the editor fragment.
 * onCreate reads the source from the selectContent extra and picks the page file that the result
 * will become. onActivityResult loads the picked image into the crop view. showResult warps,
 * optionally rescales and caches the crop, then swaps the whole content view for the editor.
 * finish moves the editor's cache/original.jpg onto the page file, so the page is written only
 * when that file exists.
 */
package com.scanlibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.scanlibrary.finalScanActivity.ScanFinshedResultActivity;
import com.scanlibrary.utils.Common;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import renvavel.scanlibrary.R;

/**
 * Takes a photo (extra selectContent 4) or a gallery image (5), or re-crops the page at the path
 * given as selectContent; after cropping it hosts the editor, whose saved image becomes the page.
 */
public class ScanActivity extends AppCompatActivity {

    /**
     * Static so that showLoader and hideLoader work without an instance; it is replaced on each
     * onCreate, and showLoader needs onCreate to have run first.
     */
    public static CustomProgressDialog mProgressDialog;
    /**
     * Added to imageListSize to number a new page.
     */
    public static int position;
    // -1 none, 1 magic colour, 2 grey, 3 black and white.
    public static int scanFilterType = -1;

    private CropView cropView;
    /**
     * photo is the camera's output file in the cache; page is the file the edited image ends up
     * as.
     */
    private File photo, page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_crop_layout);
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.crop_btn).setOnClickListener(v -> showResult());
        mProgressDialog = new CustomProgressDialog(this);
        scanFilterType = Common.scanAutoFilter;
        // Removes any leftover editor output so that finish can't move an earlier image onto this
        // page.
        new File(getCacheDir(), "original.jpg").delete();
        photo = new File(getCacheDir(), "scan_photo.jpg");
        // A String means re-crop that existing page; otherwise it is the Integer request code,
        // where 4 means the camera and any other value the gallery.
        Object content = getIntent().getExtras().get("selectContent");
        if (content instanceof String) {
            // Re-cropping writes back to the same file and needs no picker, so setup ends here.
            page = new File((String) content);
            cropView.setBitmap(BitmapFactory.decodeFile(page.getPath()));
            return;
        }
        // With 3 images in the list and position 0, the new page is number 3.
        int number = getIntent().getIntExtra("imageListSize", 0) + position;
        // A folder's "add page" (isFromDocumentActivity "yes") adds to the open folder, after its pages.
        String folder = "yes".equals(getIntent().getStringExtra("isFromDocumentActivity"))
                ? DocumentsListActivity.key : "New Doc " + Common.newDirectoryName;
        // Page 3 created at 14:05:09 becomes IMG_3_3140509.jpg under files/PdfConverter/<folder>.
        page = new File(getFilesDir() + "/PdfConverter/" + folder,
                "IMG_" + number + "_" + number + new SimpleDateFormat("HHmmss").format(new Date()) + ".jpg");
        // The request code is the same selectContent value, so onActivityResult can tell the
        // camera (4) from the gallery.
        Intent intent = (Integer) content == 4 ? captureIntent(this, photo)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, (Integer) content);
    }

    /**
     * The file must lie under a path that the FileProvider with this authority exposes.
     */
    private static Uri shared(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), file);
    }

    /** The system camera, writing its photo to file (in the app's files or cache). */
    public static Intent captureIntent(Context context, File file) {
        // The write grant lets the camera app write the photo through the content Uri.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shared(context, file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelling closes the activity; onCreate already deleted original.jpg, so finish
            // writes no page.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            // The camera's result is read back from photo, not from data; the gallery returns its
            // Uri in data.
            cropView.setBitmap(Utils.getBitmap(this, requestCode == 4 ? Uri.fromFile(photo) : data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void showResult() {
        Bitmap crop = cropView.crop();
        int resolution = MainActivity.imageResolution;
        if (resolution > 0) {
            // The chosen "width * height" of image_resolution_items; the page is scaled to fit it.
            String[] size = getResources().getStringArray(R.array.image_resolution_items)[resolution].split(" \\* ");
            // The smaller ratio makes both sides fit; a 2000x1000 crop with "1000 * 800" gives
            // min(0.5, 0.8) = 0.5 and 1000x500, while a smaller crop is enlarged. Index 0 skips
            // scaling.
            float scale = Math.min(Float.parseFloat(size[0]) / crop.getWidth(), Float.parseFloat(size[1]) / crop.getHeight());
            crop = Bitmap.createScaledBitmap(crop, Math.round(crop.getWidth() * scale), Math.round(crop.getHeight() * scale), true);
        }
        // Written as cache/scanned.jpg at quality 100.
        Uri cropped = Utils.bitmapToUriConverter(this, "scanned", crop, true);
        Bundle args = new Bundle();
        args.putParcelable("scannedResult", shared(this, new File(cropped.getPath())));
        Fragment fragment = new ScanFinshedResultActivity();
        fragment.setArguments(args);
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * The editor saves its image as cache/original.jpg before it finishes this activity; that
     * file becomes the page.
     */
    @Override
    public void finish() {
        File saved = new File(getCacheDir(), "original.jpg");
        if (saved.exists()) {
            // Creates the page's folder first, since a new folder may not exist yet.
            page.getParentFile().mkdirs();
            saved.renameTo(page);
        }
        super.finish();
    }

    public static void showLoader(String message) {
        // Needs mProgressDialog from an earlier onCreate.
        mProgressDialog.setTitle(message);
        mProgressDialog.show();
    }

    public static void hideLoader() {
        // The null check makes this callable before any onCreate.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public Bitmap getMagicColorBitmap(Bitmap bitmap) {
        return convert(bitmap, 0);
    }

    public Bitmap getGrayBitmap(Bitmap bitmap) {
        return convert(bitmap, 1);
    }

    public Bitmap getBWBitmap(Bitmap bitmap) {
        return convert(bitmap, 2);
    }

    /**
     * Mode 0 stretches each channel (x * 1.9 - 80), 1 gives the luminance, 2 black where the
     * luminance is below the image's mean and white elsewhere.
     */
    private static Bitmap convert(Bitmap bitmap, int mode) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] luma = new int[px.length];
        long sum = 0;
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Integer weights summing to 1000; pure red 255 gives 255 * 299 / 1000 = 76.
            luma[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            sum += luma[i];
            if (mode == 0) {
                px[i] = Color.rgb(magic(Color.red(c)), magic(Color.green(c)), magic(Color.blue(c)));
            } else if (mode == 1) {
                px[i] = Color.rgb(luma[i], luma[i], luma[i]);
            }
        }
        // A second pass, because the mean needs the full sum first.
        for (int i = 0; mode == 2 && i < px.length; i++) {
            // luma * n < sum means luma is below the mean, with no division; long keeps the
            // product from overflowing. With luma 10, 20, 30, 40 the sum is 100, so 10 * 4 = 40 is
            // black and 30 * 4 = 120 is white.
            px[i] = luma[i] * (long) px.length < sum ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int magic(int value) {
        // 100 gives 110; 42 gives round(-0.2) = 0; 180 gives 262, clamped to 255.
        return Math.max(0, Math.min(255, Math.round(value * 1.9f - 80)));
    }
}
