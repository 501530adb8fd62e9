package org.renvavel.docscanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.BitmapUtils;
import com.yalantis.ucrop.UCrop;

import org.renvavel.docscanner.fragment.PreviewFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Hosts PreviewFragment on the page selectedPos (path selectedImageUri) of DocumentsListActivity.imagesList.
 */
public class PreviewImageActivity extends BaseActivity {

    public static int selectedPos;
    public static String selectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            replaceView(android.R.id.content, PreviewFragment.newInstance(), false, false);
        }
    }

    public void onEventCapture(String event) {
        FirebaseAnalytics.getInstance(this).logEvent(event, new Bundle());
    }

    /**
     * Crops the page again in ScanActivity; the page is reloaded when the preview resumes.
     */
    public void toolbarCropClicked(String path, int pos, String docSize) {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("selectContent", path);
        startActivityForResult(intent, 2023);
    }

    public void showInterstatialAds(boolean show) {
        if (show && Constants.SHOW_ADS) {
            InterstitialAd.load(this, getString(R.string.interstatial_main_activity), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            interstitialAd.show(PreviewImageActivity.this);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DocumentsListActivity.saveToPhone(this, requestCode, resultCode, data);
        // The add-signature sheet's gallery pick (999) is cropped into the Signatures folder; the
        // crop's result opens the signature sheet for the page shown.
        if (resultCode == RESULT_OK && requestCode == 999) {
            Date now = Calendar.getInstance().getTime();
            File signature = new File(getFilesDir(), "PdfConverter/Signatures/IMG_" + BitmapUtils.getMonth(now) + BitmapUtils.getDay(now)
                    + new SimpleDateFormat("HHmmss").format(now) + ".jpg");
            UCrop.of(data.getData(), Uri.fromFile(signature)).start(this);
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            ((PreviewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).showBottomSheetDialogFragment();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
