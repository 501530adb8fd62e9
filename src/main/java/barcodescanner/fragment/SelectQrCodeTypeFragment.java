/*
 * Shows a menu of code kinds to generate. Each tile stores the chosen kind as a string in the
 * static MainActivity.selectedQrCodeType and then swaps the content frame to the generator screen.
 * Barcode goes to a barcode type picker instead, and the like tile opens the app's store listing.
 * onViewCreated logs the screen to Firebase Analytics and then wires every tile in initLayout,
 * where a key listener on the root view turns the back key into MainActivity's back handling. When
 * the page becomes visible it sets static flags on TabHistoryFavouriteFragment.
 */
package barcodescanner.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import barcodescanner.MainActivity;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseFragment;

import org.docsign.digitalSignature.R;

public class SelectQrCodeTypeFragment extends BaseFragment {

    /**
     * Tiles for each code kind plus the store-rating tile; all of them use this fragment as their
     * click listener, and onClick tells them apart by view id.
     */
    LinearLayout textQrBtn, emailBtn, phoneBtn, messageBtn, geoLocationBtn, calenderBtn, barcodeBtn,
            wifiQrBtn, contactBtn, urlBtn, likeBtn;
    /**
     * Container and rectangle ad view; the view is detached in onDestroyView and the ad is
     * released in onDestroy.
     */
    private RelativeLayout rectangleAdContainer;
    private AdView rectangleAdView;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (inflater.inflate(R.layout.select_qr_code_generator, container, false));
    }

    /**
     * The MainActivity cast, the analytics user property and screen name, and initLayout run in
     * that order. An exception at any step, for example a ClassCastException when the host is not
     * MainActivity, is printed, and every later step is skipped.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((MainActivity) getLifecycleActivity()).enableBackButton();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
            mFirebaseAnalytics.setUserProperty("SelectQrCodeTypeFragment", "Select Qr Code Type Opened");
            mFirebaseAnalytics.setCurrentScreen(getLifecycleActivity(), "SelectQrCodeTypeFragment", null);

            initLayout(view);
            ((MainActivity) getLifecycleActivity()).changeActionBarColorToBlue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * When visible, QrCodeSelection becomes the only one of the three shared flags set true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            TabHistoryFavouriteFragment.historyFavourite = false;
            TabHistoryFavouriteFragment.historyStatus = false;
            TabHistoryFavouriteFragment.QrCodeSelection = true;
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

    /**
     * Detaches the ad view while its container still exists; the ad object itself is kept until
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        rectangleAdContainer.removeView(rectangleAdView);
        super.onDestroyView();

    }

    /**
     * Destroys the ad and clears the field, so a repeated call does nothing; errors are printed so
     * that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (rectangleAdView != null) {
                rectangleAdView.destroy();
                rectangleAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        super.onDestroy();

    }

    /**
     * Shows the action bar titled Generate QR and passes 1 to MainActivity.showActionBar. Unlike
     * the history screen, it has no try block, so a failure here propagates to the caller.
     */
    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("Generate QR");
        ((MainActivity) getLifecycleActivity()).showActionBar(1);
    }

    /**
     * Uses getView for the key listener, so it must run after onCreateView has returned, as it
     * does from onViewCreated. The back key is consumed only on ACTION_UP; the matching
     * ACTION_DOWN returns false and passes on.
     */
    private void initLayout(View view) {
        rectangleAdContainer = view.findViewById(R.id.rectangleAdContainer);
        textQrBtn = view.findViewById(R.id.textQrBtn);
        emailBtn = view.findViewById(R.id.emailBtn);
        phoneBtn = view.findViewById(R.id.phoneBtn);
        messageBtn = view.findViewById(R.id.messageBtn);
        geoLocationBtn = view.findViewById(R.id.geoLocationBtn);
        calenderBtn = view.findViewById(R.id.calenderBtn);
        barcodeBtn = view.findViewById(R.id.barcodeBtn);
        wifiQrBtn = view.findViewById(R.id.wifiQrBtn);
        contactBtn = view.findViewById(R.id.contactBtn);
        likeBtn = view.findViewById(R.id.likeBtn);
        urlBtn = view.findViewById(R.id.urlBtn);

        textQrBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);
        phoneBtn.setOnClickListener(this);
        messageBtn.setOnClickListener(this);
        geoLocationBtn.setOnClickListener(this);
        calenderBtn.setOnClickListener(this);
        barcodeBtn.setOnClickListener(this);
        wifiQrBtn.setOnClickListener(this);
        contactBtn.setOnClickListener(this);
        urlBtn.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((MainActivity) getLifecycleActivity()).onBackPressed();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getLifecycleActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Every kind except Barcode opens a new GenerateBarcodeFragment. The type string is stored
     * before replaceView, so it is already set when the new fragment is created.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textQrBtn:
                MainActivity.selectedQrCodeType = "Text";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.emailBtn:
                MainActivity.selectedQrCodeType = "Email";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.phoneBtn:
                MainActivity.selectedQrCodeType = "Phone";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.messageBtn:
                MainActivity.selectedQrCodeType = "SMS";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.geoLocationBtn:
                MainActivity.selectedQrCodeType = "Geo";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.calenderBtn:
                MainActivity.selectedQrCodeType = "Event";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.barcodeBtn:
                MainActivity.selectedQrCodeType = "Barcode";
                // Barcode is the only kind that goes to BarcodeTypeSelectionFragment instead of
                // the generator.
                getBaseActivity().replaceView(R.id.content_frame, new BarcodeTypeSelectionFragment(), true, true);
                break;
            case R.id.wifiQrBtn:
                MainActivity.selectedQrCodeType = "WIFI";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.contactBtn:
                MainActivity.selectedQrCodeType = "Contact";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.urlBtn:
                MainActivity.selectedQrCodeType = "Weblink";
                getBaseActivity().replaceView(R.id.content_frame, new GenerateBarcodeFragment(), true, true);
                break;
            case R.id.likeBtn:
                // Open the store page; fall back to the web page when no store app is installed
                Uri marketUri = Uri.parse("market://details?id=" + getLifecycleActivity().getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it;
                // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task in recents rather
                // than inside this app's task.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    // ActivityNotFoundException means no installed app handles market: links, so
                    // the same listing opens as a web URL; this second start has no catch of its
                    // own.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getLifecycleActivity().getPackageName())));
                }
                break;
        }
    }
}
