/*
 * Runs the launch splash: a background thread fills a progress bar over about two to three seconds
 * and then routes the user onward. The user goes to the in-app update screen if a newer version
 * code was reported, otherwise to MainActivity, or to PrivacyPolicyActivity while the policy is
 * not yet accepted. Meanwhile the billing view models publish SKU-and-purchase lists. An observer
 * copies them into MainActivity's static list, turns ads off while a recent purchase is still
 * inside its window, and persists the resulting ad flag. Skip, the progress thread and a later
 * onResume all funnel into goToMainPage.
 */
package org.renvavel.docscanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.litekite.inappbilling.room.entity.BillingPurchaseDetails;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.litekite.inappbilling.util.DateTimeUtil;
import com.litekite.inappbilling.viewmodel.BillingVM;
import com.litekite.inappbilling.viewmodel.ProductsAndPurchasesVM;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.common.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.ads.AppOpenManager;
import org.renvavel.docscanner.appUpdate.CheckInAppUpdateActivity;
import org.renvavel.docscanner.appUpdate.UpdateManager;
import org.renvavel.docscanner.helper.Utils;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {

    ProgressBar pb;
    SharedPreferences sharedpreferences;
    /**
     * File and key names shared with PrivacyPolicyActivity, which writes the acceptance flag that
     * this screen reads in onCreate.
     */
    public static final String pref = "My_Pref";
    public static final String privacy_policy = "privacy_policy";
    public boolean privcayPolicyAccepted = false;
    boolean mainActivityStarted = false;

    UpdateManager mUpdateManager;
    /**
     * Stays 0 until the UpdateManager callback stores a code; while it is 0, the update branch in
     * goToMainPage is skipped because 0 is not above 261.
     */
    int availableVersionCode = 0;
    TextView appVersionTv;
    private int progressStatus = 0;
    /**
     * Created on the main thread, so posted work runs there; the progress thread uses it to touch
     * the progress bar.
     */
    private Handler handler = new Handler();
    RelativeLayout rectangleAdContainer;

    TextView dateTimeTodayTv, monthTv, skipTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.splash_screen_layout);

            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                MainActivity.orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                MainActivity.orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            appVersionTv = findViewById(R.id.appVersionTv);
            //Check Update
            mUpdateManager = UpdateManager.Builder(this);
            // The lambda stores the reported code into availableVersionCode, and goToMainPage uses
            // whatever value is there when it runs.
            mUpdateManager.getAvailableVersionCode(versionCode -> availableVersionCode = versionCode);

            sharedpreferences = getSharedPreferences(pref, Context.MODE_PRIVATE);
            privcayPolicyAccepted = sharedpreferences.getBoolean(privacy_policy, false);

            // Reset to an empty list on each launch, before the observer below fills it.
            MainActivity.skuProductsAndPurchasesList = new ArrayList<>();
            dateTimeTodayTv = findViewById(R.id.dateTimeTodayTv);
            monthTv = findViewById(R.id.monthTv);
            skipTv = findViewById(R.id.skipTv);
            skipTv.setOnClickListener(view -> {
                goToMainPage();
            });

            // BillingDataSource (Google's API ) Codes
            BillingVM billingVM = ViewModelProviders.of(this).get(BillingVM.class);
            ProductsAndPurchasesVM productsAndPurchasesVM =
                    ViewModelProviders.of(this).get(ProductsAndPurchasesVM.class);
            getLifecycle().addObserver(productsAndPurchasesVM);
            getLifecycle().addObserver(productsAndPurchasesVM);
            getLifecycle().addObserver(billingVM);
            // The observer is bound to this activity's lifecycle, so it only receives lists while
            // the splash is started.
            productsAndPurchasesVM.getSkuProductsAndPurchasesList()
                    .observe(this, skuProductsAndPurchasesObserver);

            Date dateTimeToday = Calendar.getInstance().getTime();

            dateTimeTodayTv.setText(Utils.splitDateTime(dateTimeToday.toString()));
            monthTv.setText(Utils.getMonth(dateTimeToday.toString()));

            rectangleAdContainer = findViewById(R.id.rectangleAdContainer);
            pb = findViewById(R.id.pb);
            appVersionTv.setText("v1.0.260");
            showProgressbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only selects the sleep per step in showProgressbar: 30 ms when true, 20 ms when false.
     */
    boolean showAds;

    private void showProgressbar() {
        // Runs off the main thread so the sleeps do not block the UI; 100 steps of 20 ms take
        // about 2 s, and 100 steps of 30 ms about 3 s.
        Thread thread = new Thread(() -> {
            while (progressStatus < 100) {
                progressStatus += 1;
                // Each post carries the value it was made for, so only the last one sees 100.
                final int progress = progressStatus;
                try {
                    if (showAds) {
                        Thread.sleep(30);
                    } else {
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(() -> {
                    pb.setProgress(progress);
                    if (progress == 100) {
                        // If an app-open ad is on screen when progress reaches 100, this step does
                        // not navigate and a later onResume has to do it.
                        if (!AppOpenManager.isShowingAd) {
                            goToMainPage();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void replaceView() {
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void goToMainPage() {
        Timber.d("current app version code " + String.valueOf(261));
        // 261 is the version code this build treats as current, as the log line shows. Example: a
        // reported 267 gives a difference of 6, which is above 5, so the extra is true; 264 gives
        // 3, so it is false.
        if (availableVersionCode > 261) {
            Intent i = new Intent(SplashActivity.this, CheckInAppUpdateActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (availableVersionCode - 261 > 5) {
                i.putExtra("isDifferenceMoreThanOne", true);
            } else {
                i.putExtra("isDifferenceMoreThanOne", false);
            }
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            // The progress thread, Skip and onResume can all reach this method; the flag lets only
            // the first one start the next screen.
            if (!mainActivityStarted) {
                mainActivityStarted = true;
                // Uses the flag read in onCreate, so a later acceptance in PrivacyPolicyActivity
                // does not change this instance.
                if (privcayPolicyAccepted) {
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent i = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                // Together with CLEAR_TOP, finish removes the splash, so Back from the next screen
                // does not return here.
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Takes the last list element as the latest purchase and treats it as active for one day from
     * its purchase time. Example: for a purchase at time T, ads are turned off until T plus one
     * day; after that, this method leaves SHOW_ADS unchanged. An empty list returns at once.
     */
    private void checkOneDayPassPurchaseStatus(List<BillingPurchaseDetails> billingPurchaseDetailsList) {
        if (billingPurchaseDetailsList.size() <= 0) return;
        BillingPurchaseDetails billingPurchaseDetails =
                billingPurchaseDetailsList.get(billingPurchaseDetailsList.size() - 1);
        long oneDayExpiryTime = billingPurchaseDetails.purchaseTime + DateTimeUtil.ONE_DAY_IN_MILLIS;
        DateTimeUtil.getDateTime(oneDayExpiryTime);
        if (!DateTimeUtil.isDateTimePast(oneDayExpiryTime)) {
            Constants.SHOW_ADS = false;
        }
    }

    /**
     * Same check as the one-day pass but with a thirty-day window; used for every SKU id other
     * than one_apple.
     */
    private void checkMonthlySubscriptionPurchaseStatus(
            List<BillingPurchaseDetails> billingPurchaseDetailsList) {
        if (billingPurchaseDetailsList.size() <= 0) return;
        BillingPurchaseDetails billingPurchaseDetails =
                billingPurchaseDetailsList.get(billingPurchaseDetailsList.size() - 1);
        long oneDayExpiryTime =
                billingPurchaseDetails.purchaseTime + DateTimeUtil.THIRTY_DAYS_IN_MILLIS;
        DateTimeUtil.getDateTime(oneDayExpiryTime);
        if (!DateTimeUtil.isDateTimePast(oneDayExpiryTime)) {
            Constants.SHOW_ADS = false;
        }
    }

    /**
     * Runs on each new list from ProductsAndPurchasesVM. A null or empty list skips the SKU
     * checks, but updateAdsPrf still runs, so the stored ad flag is refreshed either way. The
     * checks here only clear SHOW_ADS and never set it back to true.
     */
    private Observer<List<BillingSkuRelatedPurchases>> skuProductsAndPurchasesObserver
            = skuProductsAndPurchasesList -> {

        // subscribing inApp purchase codes start here
        if (skuProductsAndPurchasesList != null && skuProductsAndPurchasesList.size() > 0) {
            MainActivity.skuProductsAndPurchasesList.clear();
            MainActivity.skuProductsAndPurchasesList.addAll(skuProductsAndPurchasesList);
            for (BillingSkuRelatedPurchases skuProductsAndPurchases :
                    MainActivity.skuProductsAndPurchasesList) {
                // one_apple is handled as the one-day pass; any other SKU id falls to the
                // thirty-day rule.
                switch (skuProductsAndPurchases.billingSkuDetails.skuID) {
                    case "one_apple": {
                        List<BillingPurchaseDetails> billingPurchaseDetailsList =
                                skuProductsAndPurchases.billingPurchaseDetails;
                        checkOneDayPassPurchaseStatus(billingPurchaseDetailsList);
                        break;
                    }
                    default: {
                        List<BillingPurchaseDetails> billingPurchaseDetailsList =
                                skuProductsAndPurchases.billingPurchaseDetails;
                        checkMonthlySubscriptionPurchaseStatus(billingPurchaseDetailsList);
                        break;
                    }
                }
            }
        }
        // subscribing inApp purchase codes end Here
        updateAdsPrf();
    };

    /**
     * Builds whose package matches MainActivity.packageName never show ads. The resulting SHOW_ADS
     * value is then saved under SHOW_ADS_PREF in the shared preferences file.
     */
    private void updateAdsPrf() {
        if (MainActivity.packageName.equals(getPackageName())) {
            Constants.SHOW_ADS = false;
        }
        SharedPreferences.Editor editor = getSharedPreferences(pref, MODE_PRIVATE).edit();
        editor.putBoolean("SHOW_ADS_PREF", Constants.SHOW_ADS);
        editor.apply();
        // While ads are on, the PDF settings file gets a preset footer text and password,
        // overwritten on every call and saved asynchronously through apply.
        if (Constants.SHOW_ADS) {
            SharedPreferences.Editor editor1 = getSharedPreferences("settingPref"
                    , MODE_PRIVATE).edit();
            editor1.putString("pdfFooterText", "Created By: Sign Doc");
            editor1.putString("pdfPassword", "123456");
            editor1.apply();
        }
    }

    /**
     * Counts onResume calls that did not navigate; it is 0 only during the first resume right
     * after onCreate.
     */
    int count = 0;

    @Override
    public void onResume() {
        super.onResume();
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MainActivity.orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            MainActivity.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Example: the first resume after launch sees count 0 and only increments it, leaving
        // navigation to the progress thread. A later resume, such as after returning from an ad,
        // sees count 1 or more and calls goToMainPage if no app-open ad is showing. A resume while
        // an ad is still showing only increments count.
        if (!AppOpenManager.isShowingAd && count > 0) {
            goToMainPage();
        } else {
            count += 1;
        }
    }

}
