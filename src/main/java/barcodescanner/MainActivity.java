/*
 * Hosts the barcode screens in one content frame and shares state with its fragments through
 * public static fields: the row being shown, the chosen generator type and name, and the camera
 * view. onCreate picks the first fragment from the flowType extra. Back steps through the fragment
 * back stack before an exit dialog appears. Fragments call back into it for action-bar styling,
 * flash and format settings on mScannerView, history refresh and deletion, and picking a gallery
 * image, which is decoded here and passed to the scanner fragment as if the camera had read it.
 */
package barcodescanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseActivity;

import org.docsign.digitalSignature.R;

import java.util.Collections;

import barcodescanner.fragment.BarcodeTypeSelectionFragment;
import barcodescanner.fragment.DeleteItemFragment;
import barcodescanner.fragment.QrCodeScannerFragment;
import barcodescanner.fragment.ScanResultFragment;
import barcodescanner.fragment.SelectQrCodeTypeFragment;
import barcodescanner.fragment.TabHistoryFavouriteFragment;
import barcodescanner.listeners.HistroyItemClickListener;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Host of the QR and barcode screens. Extra flowType: 0 scan, 1 generate a QR code, 2 generate a
 * barcode, 3 history.
 */
public class MainActivity extends BaseActivity implements HistroyItemClickListener {

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int PICK_IMAGE = 5011;
    /**
     * Static so fragments read them without arguments: GenerateBarcodeFragment reads the type and
     * name, and ScanResultFragment reads rowId.
     */
    public static String selectedQrCodeType, selectedQrCodeName, rowId;
    /**
     * Must be assigned before setupFormats, flashBtnClicked or historyBtnClicked run, since they
     * call it directly.
     */
    public static ZXingScannerView mScannerView;
    public static int mCameraId = -1;
    /**
     * The flash state as last sent to mScannerView; isFlashOn reports this value.
     */
    private boolean mFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_main_layout);
        // Only on a fresh start; after recreation the fragment manager restores the current
        // screen, and adding another would put a second one on top.
        if (savedInstanceState == null) {
            int flowType = getIntent().getIntExtra("flowType", 0);
            Fragment[] first = {new QrCodeScannerFragment(), new SelectQrCodeTypeFragment(),
                    new BarcodeTypeSelectionFragment(), new TabHistoryFavouriteFragment()};
            // flowType indexes the array directly, so it must be 0 to 3; a missing extra gives 0,
            // the scanner.
            replaceView(R.id.content_frame, first[flowType], false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to the previous screen; on the first screen it asks before leaving.
     */
    @Override
    public void onBackPressed() {
        // Any stacked screen, such as a scan result, is popped first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        DeleteItemFragment exitDialog = DeleteItemFragment.newInstance(rowId);
        exitDialog.show(getSupportFragmentManager(), "exit_dialog");
        // Runs the show transaction now so that getView on the next line returns the dialog's
        // view.
        getSupportFragmentManager().executePendingTransactions();
        ViewGroup view = (ViewGroup) exitDialog.getView();
        ((TextView) view.getChildAt(0)).setText("Exit");
        // The delete dialog's layout is retitled and its progress spinner hidden so it reads as an
        // exit prompt.
        view.findViewById(R.id.circular_progress).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.totalImageCountTv)).setText("Do you want to close the QR & Barcode scanner?");
    }

    public void finishActivityMain() {
        finish();
    }

    public void enableBackButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void changeActionBarColorToBlue() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
    }

    public void changeActionBarColorToDefault() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.black)));
    }

    /**
     * Page 0 is the scanner, 1 the generator choices, 2 the history; each shows the action bar.
     */
    public void showActionBar(int page) {
        getSupportActionBar().show();
    }

    @Override
    public void itemClicked(String tag) {
        // The tag is logged as a Firebase Analytics event name with no parameters.
        FirebaseAnalytics.getInstance(this).logEvent(tag, null);
    }

    /**
     * Reloads the History and Favourite tabs when they are showing.
     */
    public void refreshHistoryPage() {
        // Looks only at the content frame's current fragment, so the call does nothing while
        // another screen is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof TabHistoryFavouriteFragment) {
            ((TabHistoryFavouriteFragment) fragment).updateSpecificFragment();
        }
    }

    public void showScanDataFragment(String tag) {
        // ScanResultFragment loads its row from MainActivity.rowId, so rowId must be set before
        // this is called; the result is added to the back stack.
        replaceView(R.id.content_frame, new ScanResultFragment(), true, true);
    }

    public void deleteAllRowDataDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.delete_all)
                .content("Do you want to delete all the history?")
                .positiveText(R.string.OK)
                .negativeText(R.string.CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clears every row, then reloads the history tabs if they are on screen.
                        new DatabaseHelper(MainActivity.this).deleteAllData();
                        showToast("All items deleted.");
                        refreshHistoryPage();
                    }
                })
                .show();
    }

    public void setupFormats() {
        mScannerView.setFormats(ZXingScannerView.ALL_FORMATS);
    }

    public void flashBtnClicked() {
        // Toggles the stored state first and then sends it, so isFlashOn matches what was last
        // requested.
        mFlash = !mFlash;
        mScannerView.setFlash(mFlash);
    }

    public boolean isFlashOn() {
        return mFlash;
    }

    public void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    public void historyBtnClicked() {
        // Releases the camera held by the scanner view.
        mScannerView.stopCamera();
    }

    /**
     * A picked image is decoded with ZXing and handed to the scanner as a camera result would be.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Ignores other request codes, cancelled picks, and results that arrive when the scanner
        // is no longer the shown fragment, since only it can take the result.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || !(fragment instanceof QrCodeScannerFragment)) {
            return;
        }
        Result result;
        try {
            // Any failure, from loading the bitmap to ZXing finding no code, lands in this catch
            // and shows the same message.
            result = decode(Utils.getBitmap(this, data.getData()));
        } catch (Exception e) {
            showToast("No QR code or barcode found in this image.");
            return;
        }
        ((QrCodeScannerFragment) fragment).handleResult(result);
    }

    /**
     * Reads every pixel as an ARGB int (a 100 by 50 image fills 5000 ints), converts them to
     * luminance and binarises with HybridBinarizer. MultiFormatReader then tries all its formats,
     * with TRY_HARDER trading speed for a better chance on still photos.
     */
    private static Result decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new MultiFormatReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /**
     * Left empty; screen changes here go through the four-argument replaceView.
     */
    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClick(View view) {
    }
}
