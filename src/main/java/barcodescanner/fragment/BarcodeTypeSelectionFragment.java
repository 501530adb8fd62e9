/*
 * Offers a menu of eight barcode formats and opens the generator for the one tapped. Setting up
 * the view records "Barcode" as MainActivity's selected code type, logs the screen to Firebase
 * Analytics and wires the option rows. A tap stores the format's display name in
 * MainActivity.selectedQrCodeName, then replaces the content frame with a new
 * GenerateBarcodeFragment. The back key is passed to the activity, and the rectangle ad view is
 * detached when the view is destroyed and released when the fragment is destroyed.
 */
package barcodescanner.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import barcodescanner.MainActivity;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseFragment;

import org.docsign.digitalSignature.R;

public class BarcodeTypeSelectionFragment extends BaseFragment {
    /**
     * Left empty, so focus changes have no effect here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void setTAG(String TAG) {

    }

    AlertDialog levelDialog;
    private RelativeLayout rectangleAdContainer;
    private AdView rectangleAdView;

    LinearLayout pdf417_Ll, Code128_Ll, Code39_Ll, UPC_A_Ll, ITF_Ll, Upc_eLl, ean_8Ll, Ean_13Ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.select_barcode_type_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each setup step runs inside one try, so a failure is printed and the steps after it,
        // including the click wiring in initLayout, are skipped.
        try {
            ((MainActivity) getLifecycleActivity()).enableBackButton();

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
            mFirebaseAnalytics.setUserProperty("Barcode_Page", "Barcode select Page Opened");
            mFirebaseAnalytics.setCurrentScreen(getLifecycleActivity(), "Barcode_Page opened", null);

            // This is static state on MainActivity, shared across screens, and it is set before
            // any option row can be tapped.
            MainActivity.selectedQrCodeType = "Barcode";
            initLayout(view);

            ((MainActivity) getLifecycleActivity()).changeActionBarColorToBlue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        // The ad view is taken out of its container before the view hierarchy is torn down.
        rectangleAdContainer.removeView(rectangleAdView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The null check and the reset ensure destroy runs at most once.
        if (rectangleAdView != null) {
            rectangleAdView.destroy();
            rectangleAdView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        // The action bar is shown with this screen's title and an up arrow.
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("Select Barcode Type");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getLifecycleActivity()).showActionBar(1);
    }


    private void initLayout(View view) {
        rectangleAdContainer = view.findViewById(R.id.rectangleAdContainer);

        pdf417_Ll = view.findViewById(R.id.pdf417_Ll);
        Code128_Ll = view.findViewById(R.id.Code128_Ll);
        Code39_Ll = view.findViewById(R.id.Code39_Ll);
        UPC_A_Ll = view.findViewById(R.id.UPC_A_Ll);
        ITF_Ll = view.findViewById(R.id.ITF_Ll);
        Upc_eLl = view.findViewById(R.id.Upc_eLl);
        ean_8Ll = view.findViewById(R.id.ean_8Ll);
        Ean_13Ll = view.findViewById(R.id.Ean_13Ll);

        // All eight rows send their clicks to onClick below.
        pdf417_Ll.setOnClickListener(this);
        Code128_Ll.setOnClickListener(this);
        Code39_Ll.setOnClickListener(this);
        UPC_A_Ll.setOnClickListener(this);
        ITF_Ll.setOnClickListener(this);
        Upc_eLl.setOnClickListener(this);
        ean_8Ll.setOnClickListener(this);
        Ean_13Ll.setOnClickListener(this);

        // The root view must be focusable and hold focus to receive key events at all. Only the
        // release of the back key is handled; the press is left unconsumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:

                            ((MainActivity) getLifecycleActivity()).onBackPressed();
                            return true;
                    }

                }

                return false;
            }
        });


    }


    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onClick(View v) {

        // The row's id picks the format name, and each case then opens a fresh
        // GenerateBarcodeFragment in the content frame.
        switch (v.getId()) {
            case R.id.pdf417_Ll:
                MainActivity.selectedQrCodeName = "PDF 417";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;


            case R.id.Code128_Ll:
                MainActivity.selectedQrCodeName = "Code 128";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

            case R.id.Code39_Ll:
                MainActivity.selectedQrCodeName = "Code 39";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

            case R.id.UPC_A_Ll:
                MainActivity.selectedQrCodeName = "UPC-A";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

            case R.id.ITF_Ll:
                MainActivity.selectedQrCodeName = "ITF";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

            case R.id.Upc_eLl:
                MainActivity.selectedQrCodeName = "UPC-E";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

            case R.id.ean_8Ll:
                MainActivity.selectedQrCodeName = "EAN-8";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

            case R.id.Ean_13Ll:
                MainActivity.selectedQrCodeName = "EAN-13";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;

        }
    }


}
