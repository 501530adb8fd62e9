/*
 * Runs the home screen of a document scanner. It lists the document folders kept under the app's
 * private PdfConverter directory and starts every way of adding pages: camera, batch, book and
 * card modes, gallery picks, PDF and other-document import, and signatures. Folder data flows one
 * way: updateRootDirectory rebuilds the static directoryList map from disk, prepareAlbums turns it
 * into albumList plus a trailing add-folder placeholder, and the adapter shows that list, so each
 * change on disk is followed by those two calls and usually checkNoData. Child screens are started
 * for a result, and onActivityResult dispatches on the request code to refresh the list, copy
 * files out or clear temporary images. Many fields are static so other screens and helpers can
 * read the preferences, folder map and Drive helper loaded here.
 */
package org.renvavel.docscanner;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gdriverest.DriveServiceHelper;
import com.gdriverest.GoogleDriveFileHolder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.litekite.inappbilling.room.entity.BillingSkuRelatedPurchases;
import com.litekite.inappbilling.view.activity.HomeActivity;
import com.litekite.inappbilling.view.activity.ViewPurchasesActivity;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.BitmapUtils;
import com.scanlibrary.utils.CheckRootTask;
import com.scanlibrary.utils.Common;
import com.scanlibrary.view.LockActivity;
import com.splunk.mint.Mint;
import com.yalantis.ucrop.UCrop;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.renvavel.docscanner.adapter.AlbumsAdapter;
import org.renvavel.docscanner.appUpdate.UpdateManager;
import org.renvavel.docscanner.fragment.BackUpDataToGoogleDriveBottomSheet;
import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.Utils;
import org.renvavel.docscanner.listener.DeleteFolderListener;
import org.renvavel.docscanner.listener.ToolbarCallback;
import org.renvavel.docscanner.model.Album;
import org.renvavel.docscanner.multiple_images.MulitpleImageDialog;
import org.renvavel.docscanner.pdfExtract.AppRateDialog;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;
import org.renvavel.docscanner.permissions.PermissionResultCallback;
import org.renvavel.docscanner.permissions.PermissionUtils;
import org.renvavel.docscanner.permissions.Permissions;
import org.renvavel.docscanner.toolbar_actionmode_demo.RecyclerClick_Listener;
import org.renvavel.docscanner.toolbar_actionmode_demo.RecyclerTouchListener;
import org.renvavel.docscanner.toolbar_actionmode_demo.Toolbar_ActionMode_Callback;

import signature.CamSignatureActivity;

import timber.log.Timber;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class MainActivity extends LockActivity implements SearchView.OnQueryTextListener, CheckRootTask.OnCheckRootFinishedListener, NavigationView.OnNavigationItemSelectedListener, DeleteFolderListener, ToolbarCallback, PermissionResultCallback {

    /**
     * Adapter over albumList. It is static so the action-mode callback and other screens can reach
     * the same instance; setUpAdapterView replaces it each time the activity is created.
     */
    public static AlbumsAdapter adapter;
    /**
     * Maps each folder name to the paths of the images inside it. updateRootDirectory swaps in a
     * new map before each scan, and the map's comparator decides the folder order that
     * prepareAlbums copies into albumList.
     */
    public static TreeMap<String, ArrayList<String>> directoryList = new TreeMap<String, ArrayList<String>>();
    //For Search Filter
    public static TreeMap<String, ArrayList<String>> directoryListOldData = new TreeMap<String, ArrayList<String>>();
    /**
     * Timestamps read by onBackPressed through Utils.getTimeDifference; the Utils update calls
     * made in onCreate and onBackPressed refresh them.
     */
    public static Date startDateTime, newClickTime;
    /**
     * Preference-backed settings loaded by getSharePref. A folderSortOrder of 1 selects descending
     * folder names, and any other value selects ascending.
     */
    public static int secDiff, folderSortOrder, pdfFormat, imageResolution, documentListViewMode;
    /**
     * Unfiltered copy of albumList that the search filter always reads. It lets a narrowed adapter
     * be widened again without another disk scan, and prepareAlbums refills it on every rebuild.
     */
    public static ArrayList<Album> albumListSearch = new ArrayList<>();
    /**
     * Albums backing the adapter. The last entry is always the placeholder named
     * alpha_add_view_icon, so the size is one more than the folder count; the empty checks and
     * new-folder numbering depend on that.
     */
    public static ArrayList<Album> albumList;
    /**
     * Scratch list of image paths shared by save, print and share. Each of those callers
     * overwrites or clears it before use, so its content only holds between one call and the next.
     */
    public static ArrayList<String> imagesList = new ArrayList<>();

    /**
     * Package names compared with getPackageName to choose the speed-dial variant and to hide the
     * upgrade and passes menu entries.
     */
    public static String packageName = "org.docsign.digitalSignature.pro", packageNameImageCompressor = "org.signdoc.compressor";
    private static FirebaseAnalytics mFirebaseAnalytics;
    //For Google Drive...
    public static String rootFolderGdriveId = "";
    public static String userEmail;
    public static String password;
    public static List<BillingSkuRelatedPurchases> skuProductsAndPurchasesList;
    /**
     * Contextual selection mode for the folder grid. It is null when nothing is selected, and the
     * item click listener uses that to decide whether a tap selects or does nothing.
     */
    public static ActionMode mActionMode;
    /**
     * True lays folders out as a grid, false as a single-column list; loaded from the
     * GridViewStatus preference and read once in setUpAdapterView.
     */
    public static boolean mainListViewStyle = false;
    /**
     * Orientation last seen in onCreate, onResume or setUpAdapterView; it also chooses 6 or 3 grid
     * columns.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Image URIs handed to MulitpleImageDialog after a gallery or multi-capture result; each fill
     * clears the list first so earlier picks don't carry over.
     */
    public static ArrayList<Uri> imagePathList = new ArrayList<>();
    /**
     * True while no Google account is known to be signed in; set by intiateGoogleDrive,
     * handleSignInResult and the logout menu action.
     */
    public static boolean GoogleDriveLogoutStatus = true;
    /**
     * Set to this activity in setContext and used by listeners and dialogs that need a Context
     * after onCreate.
     */
    public static Activity activity;
    static Context context;
    /**
     * Drive helper for the signed-in account. It is null before sign-in and after logout, and
     * every Drive call in this class returns early in that case.
     */
    public static DriveServiceHelper mDriveServiceHelper;
    public static Boolean pdfEncryption, showPdfPageNo, doNotShowAgain;
    public static String pdfFotter;
    /**
     * Speed-dial button built by one of the two setup methods; checkNoData opens it when there are
     * no folders.
     */
    SpeedDialView speedDialOption;
    SearchView searchView;

    private String signDocPackageName = "org.docsign.digitalSignature";

    private String docSignPackageName = "org.docScanner.pdf2img.img2pdf";
    private static final String ACTION_SCAN_QR_CODE = "action1";
    private static final String ACTION_SIGNATURE = "action2";
    private static final String ACTION_BATCH_MODE = "action3";
    private static final String ACTION_EXTRACT_PDF = "action4";

    UpdateManager mUpdateManager;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ArrayList<String> permissionsArraylist = new ArrayList<>();

    SharedPreferences sharedpreferences;
    PermissionUtils permissionUtilityClass;
    CreateZipFile createZipFile;
    boolean isCheckedCb = false;
    PdfUtils pdfUtils;
    CreatePdfAndPreview createPdfAndPreview;
    /**
     * Request code of the Google sign-in screen, matched in onActivityResult to route the result
     * to handleSignInResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 134;
    public GoogleSignInClient mGoogleSignInClient;
    FragmentManager fm;
    RelativeLayout noDataRl;
    /**
     * Action mode started only to host the first-run prompts; it is cleared in
     * onDestroyActionMode, so a non-null value means it is still showing.
     */
    private ActionMode mActionModedummy;
    private AdView mAdView;
    TextView navdriveEmailid;
    int availableVersionCode = 0;
    /**
     * Folder whose PDF savePdfToPhone is exporting while the document picker is open.
     */
    String savePdfToFolder;
    ReviewInfo reviewInfo;
    ActivityResultLauncher<Intent> someActivityResultLauncher;
    /**
     * Open speed-dial prompt. While non-null, showSpeedialInfoView returns at once, so prompts are
     * never stacked.
     */
    MaterialTapTargetPrompt mFabPrompt;
    /**
     * Destination file of the running crop; deleted when the crop screen is cancelled so no empty
     * signature file is left.
     */
    File uCropFile;
    ReviewManager manager;
    Utils utils;
    //Create window size...
    public int width = 2200;
    public int height = 3400;
    Permissions permissions;
    boolean status;
    //Broadcast listener intent...
    private IntentFilter mIntentFilter = null;
    /**
     * Interstitial ready to show, or null when none has loaded or the last one was shown or failed
     * to show.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences sharedPref1 = getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
            // The ads flag is read before any layout is inflated because it chooses between the
            // layout with ad views and the one without.
            Constants.SHOW_ADS = sharedPref1.getBoolean("SHOW_ADS_PREF", true);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The real display size overwrites the 2200 by 3400 defaults.
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;
            // setLocale runs before setContentView, so any resource configuration it changes
            // already applies to the inflated views.
            setLocale();
            if (Constants.SHOW_ADS) {
                setContentView(R.layout.activity_main);
                // Initialize the Google Mobile Ads SDK.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                // The banner and the interstitial preload only run in the ads layout, where
                // R.id.adView exists.
                showBanner();
                loadINterstatialAd();
            } else {
                setContentView(R.layout.activity_main_without_ads);
            }
            // The current orientation is stored in the static field so later layout code and other
            // screens can read it.
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            manager = ReviewManagerFactory.create(MainActivity.this);
            fm = getSupportFragmentManager();
            mUpdateManager = UpdateManager.Builder(this);
            // The reported version code is stored whenever the update manager delivers it; until
            // then availableVersionCode stays 0.
            mUpdateManager.getAvailableVersionCode(code -> availableVersionCode = code);
            // ScanActivity's static progress dialog is bound to this activity so the scanning
            // screens can show it.
            ScanActivity.mProgressDialog = new CustomProgressDialog(MainActivity.this);
            searchView = findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setUserProperty("MainActivityonCreate", "PDF Converter Main Page Opened");
            mFirebaseAnalytics.setCurrentScreen(this, "PDF Converter Main Page Opened", null);
            // The order matters: setContext creates the toolbar, helpers and static context that
            // the following calls use, initLayout needs that toolbar for the drawer toggle, and
            // intiateGoogleDrive writes into navdriveEmailid, which initLayout finds.
            setContext();
            getSharePref();
            // These three package names get the shorter speed dial, which has no card-scan or
            // book-mode buttons.
            if (getPackageName().equalsIgnoreCase(signDocPackageName) ||
                    getPackageName().equalsIgnoreCase(packageName) ||
                    getPackageName().equalsIgnoreCase(docSignPackageName)) {
                setupFloatingActionButtonSignDoc();
            } else {
                setupFloatingActionButton();
            }

            initLayout();
            createDefaultDir();
            getPermissions();
            String folderName = getIntent().getStringExtra("folderName");
            // A non-empty folderName extra in the launch intent opens that folder's document list
            // straight away.
            if (folderName != null && folderName.length() > 0) {
                returnToImageListingPage(folderName);
            }
            utils.updateNewStartTime();
            // Passing false only connects Drive for an already signed-in account; it does not pop
            // up the backup sheet on launch.
            intiateGoogleDrive(false);
            //initilize image library file picker...
            intitalizeGetSignImageIntent();
            // The folder scan runs again here because setUpAdapterView filled the list from a map
            // that may not have been scanned yet.
            updateRootDirectory();
            // After this rebuild, a list size of 1 means only the placeholder exists, that is no
            // folders at all, so a sample folder is seeded. Otherwise the seed flag is switched
            // off for good.
            prepareAlbums();
            //To create sample folder
            if (albumList != null && albumList.size() == 1) {
                createSampleFolder();
            } else {
                changeShowSamplePref();
            }
            // Launcher shortcut actions action1 to action4 open the QR scanner, the signature
            // sheet, batch camera or the PDF picker, once: not again when home is re-created.
            if (savedInstanceState == null && getIntent() != null && getIntent().getAction() != null) {
                switch (getIntent().getAction()) {
                    case ACTION_SCAN_QR_CODE:
                        openQrCodeScanner();
                        break;
                    case ACTION_SIGNATURE:
                        showBottomSheetSignaturaDialog();
                        break;
                    case ACTION_BATCH_MODE:
                        batchCameraMode();
                        break;
                    case ACTION_EXTRACT_PDF:
                        openPdfSearchViewer();
                        break;
                }
            }
            // The first-run guided prompts show until the user taps through the backup prompt,
            // which stores false under show_info_main_page.
            SharedPreferences pref = getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            boolean showSampleInfo = pref.getBoolean("show_info_main_page", true);
            //Adding UI details by checking first time usage
            if (showSampleInfo)
                showActionModePrompt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one prompt with a rectangular focus around the folder grid.
     */
    private void showPrompt() {
        new MaterialTapTargetPrompt.Builder(MainActivity.this)
                .setTarget(recyclerView)
                .setPrimaryText("Click on 'Sample Doc' thumbnail to get around various feature of this app")
                .setSecondaryText("Use + icon to create new folders easily")
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }

    /**
     * Show Different prompts as per given sequence
     */
    public void showActionModePrompt() {
        // The dummy action mode is started before the prompts; its callback inflates the main
        // menu, and the backup prompt looks up the action_cloud_backup view by id to point at it.
        mActionModedummy = startSupportActionMode(mActionModeCallback);
        SpannableStringBuilder backUpHeader = new SpannableStringBuilder(getResources().getString(R.string.important_backup_msg));
        // Span offsets are character indices into resource strings, so rewording those strings in
        // any language shifts which characters are coloured. An end index beyond a string's length
        // makes setSpan throw, and onCreate's catch would then skip the rest of the prompt setup.
        backUpHeader.setSpan(new ForegroundColorSpan((ContextCompat.getColor(MainActivity.this, R.color.colorAccent))), 12, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder backUpTitle = new SpannableStringBuilder(getResources().getString(R.string.backup_data));
        backUpTitle.setSpan(new BackgroundColorSpan((ContextCompat.getColor(MainActivity.this, R.color.colorAccent))), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder titleSpan = new SpannableStringBuilder(getResources().getString(R.string.click_on_plus_icon_to_create_folder));
        titleSpan.setSpan(new ForegroundColorSpan((ContextCompat.getColor(MainActivity.this, R.color.colorAccent))), 10, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder secondaryTitleSpan = new SpannableStringBuilder(getResources().getString(R.string.click_on_sample_folder_to_check_various_feature));
        secondaryTitleSpan.setSpan(new BackgroundColorSpan((ContextCompat.getColor(MainActivity.this, R.color.colorAccent))), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder primarySpan = new SpannableStringBuilder(getResources().getString(R.string.tap_on_plus_icon_to_create_document));
        primarySpan.setSpan(new ForegroundColorSpan((ContextCompat.getColor(MainActivity.this, R.color.colorAccent))), 11, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder secondarySpan = new SpannableStringBuilder(getResources().getString(R.string.check_out_various_option_available_to_edit));
        secondarySpan.setSpan(new BackgroundColorSpan((ContextCompat.getColor(MainActivity.this, R.color.colorAccent))), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // More than two entries means at least two folders besides the placeholder. In that case
        // the prompt that points at the sample folder in the grid is left out, and only the
        // speed-dial and backup prompts run.
        if (albumList.size() > 2) {
            new MaterialTapTargetSequence()

                    .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity.this)
                            .setTarget(findViewById(R.id.speedDialOption))
                            .setPrimaryText(secondarySpan)
                            .setSecondaryText(primarySpan)
                            .setFocalPadding(R.dimen.text40))


                    .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity.this)
                            .setPrimaryText(backUpTitle)
                            .setSecondaryText(backUpHeader)
                            .setFocalPadding(R.dimen.text40)
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setMaxTextWidth(R.dimen.size350)
                            .setTarget(findViewById(R.id.action_cloud_backup))
                            .setIcon(R.drawable.ic_cloud_upload)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                    // A tap on or off the focal area counts as seen; storing false
                                    // stops onCreate from starting the sequence on later launches.
                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                                        SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("show_info_main_page", false);
                                        editor.apply();
                                    }
                                }
                            }))
                    .show();
        } else {
            new MaterialTapTargetSequence()

                    .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity.this)
                            .setTarget(findViewById(R.id.speedDialOption))
                            .setPrimaryText(secondarySpan)
                            .setSecondaryText(primarySpan)
                            .setFocalPadding(R.dimen.text40))

                    .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity.this)
                            .setTarget(recyclerView)
                            .setPrimaryText(secondaryTitleSpan)
                            .setSecondaryText(titleSpan)
                            .setPromptFocal(new RectanglePromptFocal()))
                    .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity.this)
                            .setPrimaryText(backUpTitle)
                            .setSecondaryText(backUpHeader)
                            .setFocalPadding(R.dimen.text40)
                            .setAnimationInterpolator(new FastOutSlowInInterpolator())
                            .setMaxTextWidth(R.dimen.size350)
                            .setTarget(findViewById(R.id.action_cloud_backup))
                            .setIcon(R.drawable.ic_cloud_upload)
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                                        SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("show_info_main_page", false);
                                        editor.apply();
                                    }
                                }
                            }))
                    .show();
        }
    }

    /**
     * Shows a single prompt on the speed-dial button. The back button can dismiss it, and a tap
     * stores the same seen flag as the first-run sequence.
     */
    public void showSpeedialInfoView() {
        if (mFabPrompt != null) {
            return;
        }
        SpannableStringBuilder titleSpan = new SpannableStringBuilder("Tap the + icon to start a document");
        // Indices 8 to 15, end exclusive, colour the characters "+ icon " in the accent colour.
        titleSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.colorAccent)), 8, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder secondaryTitleSpan = new SpannableStringBuilder("Check out various option available to create or import documents.");
        secondaryTitleSpan.setSpan(new BackgroundColorSpan(ContextCompat.getColor(MainActivity.this, R.color.colorAccent)), 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.speedDialOption))
                .setFocalPadding(R.dimen.text40)
                .setPrimaryText(secondaryTitleSpan)
                .setSecondaryText(titleSpan)
                .setBackButtonDismissEnabled(true);
        builder.setAnimationInterpolator(new FastOutSlowInInterpolator());
        builder.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                    // Clearing the reference lets a later call show the prompt again.
                    mFabPrompt = null;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("show_info_main_page", false);
                    editor.apply();
                }
            }
        });
        // create can return null when the builder has no usable target, so show is only called on
        // a real prompt.
        mFabPrompt = builder.create();
        if (mFabPrompt != null) {
            mFabPrompt.show();
        }
    }

    /**
     * State updated which will not going to show the first time use instruction page
     */
    private void changeShowSamplePref() {
        // Stores showSample as false so createSampleFolder never seeds the sample folder again.
        SharedPreferences.Editor editor = getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("showSample", false);
        editor.apply();
    }

    /**
     * Seeds the Sample Doc folder once. It copies the bundled sample page in twice, turns the seed
     * flag off, then rescans so the new folder appears at once.
     */
    private void createSampleFolder() {
        SharedPreferences pref = getSharedPreferences("settingPref", Context.MODE_PRIVATE);
        boolean showSample = pref.getBoolean("showSample", true);
        if (showSample) {
            // The folder sits under filesDir/PdfConverter, the root that updateRootDirectory
            // scans, so it is listed like any user folder.
            File photoFile = new File(getFilesDir(), "/PdfConverter/Sample Doc");
            if (!photoFile.exists()) {
                if (!photoFile.mkdirs()) {
                    Log.d("MainActivity", "Oops! Failed create  directory");
                }
            }
            addFileToSampleFolder(1);
            addFileToSampleFolder(2);
            changeShowSamplePref();
            updateRootDirectory();
            prepareAlbums();
        }
    }

    /**
     * Copies the raw resource sample_page into the sample folder as a JPEG. The name uses k twice
     * and the time without colons; for example k = 2 at 09:05:07 gives IMG_2_2090507.jpg.
     */
    private void addFileToSampleFolder(int k) {

        try {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String strDate = sdf.format(currentTime).replace(":", "");
            // Because the name includes k, the two copies made in the same second still get
            // distinct files.
            File imageFile = new File(getFilesDir().getAbsolutePath() + "/PdfConverter/Sample Doc/IMG_" + k + "_" + k + strDate + ".jpg");
            imageFile.createNewFile();
            // Both streams are opened in try-with-resources, so they close even if the copy fails
            // part-way; the copy itself goes through 1 KB chunks.
            try (InputStream is = getResources().openRawResource(getResources().getIdentifier("sample_page",
                    "raw", getPackageName()));
                 OutputStream os = getContentResolver().openOutputStream(Uri.fromFile(imageFile))) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) > 0) {
                    os.write(buffer, 0, read);

                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For internal document selection from Library
     */
    private void intitalizeGetSignImageIntent() {
        // Registers the launcher for picking an image from the library. registerForActivityResult
        // must run before the activity is started, which is why onCreate calls this.
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                        }
                    }
                });
    }

    /**
     * Returns whether the given service is currently running.
     */
    public static boolean isMyServiceRunning(Activity activity, Class<?> serviceClass) {
        // Scans the running services for one whose class name equals serviceClass. On Android 8
        // and later the system returns only the caller's own services, which is enough here
        // because the lookup is for the app's own Drive service.
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets up Google Drive for the signed in account, or shows the backup sheet when requested.
     */
    private void intiateGoogleDrive(boolean showBackupSheet) {
        // With no signed-in account, Drive stays logged out and the backup sheet appears only when
        // the caller asked for it. With an account, its email is shown and saved, a Drive helper
        // is built, and the sync service is started unless it already runs.
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
            if (account == null) {
                GoogleDriveLogoutStatus = true;
                sharedpreferences = getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                boolean doNotShowAgain = sharedpreferences.getBoolean("signInBottomDialogDoNotShow", false);
                if (showBackupSheet) {
                    BackUpDataToGoogleDriveBottomSheet backUpDataToGoogleDriveBottomSheet = new BackUpDataToGoogleDriveBottomSheet();
                    backUpDataToGoogleDriveBottomSheet.show(getSupportFragmentManager(), backUpDataToGoogleDriveBottomSheet.getTag());
                }

            } else {
                GoogleDriveLogoutStatus = false;
                // The email goes both to the drawer header and to the email preference, which
                // getSharePref loads into userEmail on the next resume.
                navdriveEmailid.setText(account.getEmail());
                SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                editor.putString("email", account.getEmail().toString());//Used for all platform In Settings Page
                editor.apply();
                mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(getApplicationContext(), account, getResources().getString(R.string.google_drive_folder_name)));
                // The running check stops a second start request while the sync service is still
                // active.
                if (!isMyServiceRunning(this, MyGDriveService.class)) {
                    Intent intentService = new Intent(this, MyGDriveService.class);
                    startService(intentService);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Deletes the files inside the given folder of the app's files directory
     *
     * @param folderName
     */
    private void deleteLocalGdrivePdf(String folderName) {
        // Deletes the direct file entries of the named folder under filesDir. Subfolders that
        // still hold files survive, because File.delete does not remove a non-empty directory.
        File imageDir = new File(getFilesDir().getPath() + "/" + folderName);
        if (imageDir.isDirectory()) {
            String[] imagesList = imageDir.list();
            if (imagesList != null || imagesList.length > 0) {
                for (int i = 0; i < imagesList.length; i++) {
                    File tempImageFile = new File(imageDir, imagesList[i]);
                    tempImageFile.delete();
                }
            }
        }
    }

    private void showBanner() {
        try {
            if (Constants.SHOW_ADS) {
                // Loads a banner into the ad view of the ads layout; the listener callbacks take
                // no action.
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Code to be executed when an ad request fails.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning false leaves submit handling to the SearchView; filtering happens on each text
     * change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The selection is cleared first because the visible rows are about to change, so selected
        // positions would no longer match the same folders.
        adapter.removeSelection();
        // An empty query rebuilds the full lists from directoryList before filtering, so clearing
        // the search box shows every folder again.
        if (newText.equals("")) {
            albumListSearch.clear();
            prepareAlbums();
        }
        // Filtering always reads albumListSearch, the full list. An empty query keeps every entry,
        // because any string contains the empty string.
        List<Album> filteredModelList = filter(albumListSearch, newText);
        adapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on album names that keeps the input order. For example, the
     * query "doc" keeps "Sample Doc" and "New Doc 3" but not "Bills". The placeholder stays only
     * when its own name contains the query.
     */
    private List<Album> filter(List<Album> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final List<Album> filteredModelList = new ArrayList<>();
        for (Album model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Offers the upgrade, whose positive button goes to the store page, or closes on the negative
     * button.
     */
    private void showUpgradeDialog() {
        new MaterialDialog.Builder(this)
                .customView(R.layout.upgrade_to_premium_dialog, true)
                .positiveColorRes(R.color.green)
                .positiveText(getString(R.string.upgrade_text))
                .negativeText(getString(R.string.maybe_later))
                .negativeColorRes(R.color.red_text)
                .onPositive((dialog, which) -> openUpgradeAppUrl())
                .onNegative((dialog, which) -> dialog.cancel())
                .show();
    }


    /**
     * Saves the current ads flag to My_Pref so onCreate picks the matching layout next time. When
     * ads are shown, it also resets the PDF footer and PDF password preferences to fixed defaults.
     */
    private void updateAdsPrf() {
        try {
            SharedPreferences pref = activity.getSharedPreferences("My_Pref", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("SHOW_ADS_PREF", Constants.SHOW_ADS);
            editor.apply();
            if (Constants.SHOW_ADS) {
                SharedPreferences.Editor editorSetting = getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                editorSetting.putString("pdfFooterText", "Created By: Sign Doc");
                editorSetting.putString("pdfPassword", "123456");
                editorSetting.apply();
                pdfFotter = "Created By: Sign Doc";
                // This reads from the settingPref instance that getSharePref loaded. apply updates
                // the in-memory map at once, so the read returns the footer default written just
                // above.
                pdfFotter = sharedpreferences.getString("pdfFooterText", "Created By: Sign Doc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs onResume directly so the folder list is rescanned, then opens the document list of the
     * given folder.
     */
    public void returnToImageListingPage(String key) {
        onResume();
        Intent mainIntent = new Intent(MainActivity.this, DocumentsListActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("key", key);
        startActivity(mainIntent);
    }



    /**
     * Requests a full-screen ad. The callbacks keep mInterstitialAd only between a successful load
     * and its first show or show failure, and showInterstitialAd reads that field.
     */
    public void loadINterstatialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.interstatial_main_activity), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i("LockActivity", "onAdLoaded");
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.i("LockActivity", loadAdError.getMessage());
                            mInterstitialAd = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get user preference
     */
    private void getSharePref() {
        // Loads settingPref into static fields and into the scanner library's Common. If a key is
        // missing, its default applies: ascending sort, PDF format 1, grid layout and no
        // encryption. A read that throws leaves the fields that follow unchanged, because the
        // catch only logs.
        try {
            sharedpreferences = getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            //Used for folder...
            folderSortOrder = sharedpreferences.getInt("folder_sort_order", 0);
            // PDF quality and auto-scan filter go into the scanner library's static Common fields
            // so the scan screens read the same values.
            Common.pdfQuality = sharedpreferences.getInt("pdf_quality", 0);
            pdfFormat = sharedpreferences.getInt("pdf_format", 1);
            pdfEncryption = sharedpreferences.getBoolean("pdfEncryption", false);
            showPdfPageNo = sharedpreferences.getBoolean("showPdfPageNo", false);//show page no or not
            doNotShowAgain = sharedpreferences.getBoolean("donotshow", false);//Do not show again  popup

            mainListViewStyle = sharedpreferences.getBoolean("GridViewStatus", true);//Grid and list view  key
            pdfFotter = sharedpreferences.getString("pdfFooterText", "Created By: Sign Doc");
            userEmail = sharedpreferences.getString("email", "");
            password = sharedpreferences.getString("pdfPassword", "123456");
            imageResolution = sharedpreferences.getInt("image_resolution", 0);
            Common.scanAutoFilter = sharedpreferences.getInt("pdf_auto_scan_type", 0);
            documentListViewMode = sharedpreferences.getInt("document_list_mode", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update the all availabel folder inside PdfConverter
     */
    private void updateRootDirectory() {
        try {
            // A fresh TreeMap replaces the old one before each scan, so renamed or deleted folders
            // never linger. A folderSortOrder of 1 installs Utils.DescOrder, and any other value
            // keeps natural ascending order. For example, Bills, Notes and Sample Doc become
            // Sample Doc, Notes and Bills under 1.
            if (folderSortOrder == 1) {
                directoryList = new TreeMap<String, ArrayList<String>>(new Utils.DescOrder());
            } else {
                directoryList = new TreeMap<String, ArrayList<String>>();
            }
            File photoFile = new File(getFilesDir(), "/PdfConverter");
            Utils utils = new Utils(this);
            // Scans the PdfConverter root; prepareAlbums reads directoryList next, so the two
            // calls are always paired in this order.
            utils.displayDirectoryContents(photoFile, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the working folders under filesDir if they are missing. Signatures is made with
     * mkdir, which only works because PdfConverter is created earlier in this same method.
     */
    private void createDefaultDir() {
        try {
            File photoFile = new File(getFilesDir(), "/GdrivePdfFiles");
            if (!photoFile.exists()) {
                if (!photoFile.mkdirs()) {
                    Log.d("MainActivity", "Oops! Failed create  directory");
                }
            }
            File pdfFile = new File(getFilesDir(), "/pdfViewerList");
            if (!pdfFile.exists()) {
                if (!pdfFile.mkdirs()) {
                    Log.d("MainActivity", "Oops! Failed create  directory");
                }
            }
            File pdfFileupload = new File(getFilesDir(), "/GdrivePdfFilesUpload");
            if (!pdfFileupload.exists()) {
                if (!pdfFileupload.mkdirs()) {
                    Log.d("MainActivity", "Oops! Failed create  directory");
                }
            }
            File pdfFilere = new File(getFilesDir(), "/PdfConverter");
            if (!pdfFilere.exists()) {
                if (!pdfFilere.mkdirs()) {
                    Log.d("MainActivity", "Oops! Failed create  directory");
                }
            }
            // mkdir makes a single level, and filesDir always exists, so one call is enough here.
            File temp = new File(getFilesDir() + "/PdfFiles");
            if (!temp.exists()) {
                temp.mkdir();
                Log.i("", "Created a new directory for PDF");
            }

            File sigFolder = new File(getFilesDir() + "/PdfConverter/Signatures");
            if (!sigFolder.exists()) {
                sigFolder.mkdir();
                Log.i("", "Created a new directory for sigFolder");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the helpers and sets the static context and activity that later onCreate steps and
     * callbacks use. It also starts crash tracking and builds the UPDATE broadcast filter.
     */
    private void setContext() {
        pdfUtils = new PdfUtils(this);
        toolbar = findViewById(R.id.toolbarMainActivity);
        setSupportActionBar(toolbar);
        // The static context and activity are set before the helpers below are built, and
        // Permissions reads both.
        context = this;
        activity = this;
        permissionUtilityClass = new PermissionUtils(this);
        permissionsArraylist.add(Manifest.permission.CAMERA);
        permissions = new Permissions(context, activity);
        utils = new Utils(context);
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(MainActivity.this, activity);
        //Used for...Crash Tracking
        Mint.disableNetworkMonitoring();
        // Network monitoring is disabled before the crash-tracking session starts, so only the
        // session itself is reported.
        Mint.initAndStartSession(MainActivity.this.getApplication(), "YOUR_MINT_API_KEY");
        // The filter must exist before onStart registers the receiver with it.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("UPDATE");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver registered here is the one unregistered in onDestroy.
        try {
            //Broadcast listener.
            MainActivity.this.registerReceiver(receiver, mIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the navigation drawer and the folder grid. The drawer header's email view is stored so
     * the Drive code can fill it.
     */
    private void initLayout() {
        noDataRl = findViewById(R.id.noDataRl);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The passes entry is hidden when the app's package matches packageName.
        if (packageName.equalsIgnoreCase(getPackageName())) {
            navigationView.getMenu().findItem(R.id.nav_passes).setVisible(false);
        }
        View headerView = navigationView.getHeaderView(0);
        navdriveEmailid = headerView.findViewById(R.id.emailIdGdrive);
        navigationView.setNavigationItemSelectedListener(this);
        recyclerView = findViewById(R.id.recycler_view_directory_listing);
        // The adapter is built last because it needs recyclerView, which is found on the line
        // above.
        setUpAdapterView();
    }

    /**
     * Set view style Grid or List
     */
    private void setUpAdapterView() {
        // Each call replaces albumList and the static adapter, so anything holding the previous
        // list no longer sees updates.
        albumList = new ArrayList<>();
        adapter = new AlbumsAdapter(MainActivity.this, this, albumList, this);
        // The grid uses 6 columns in landscape and 3 in portrait, each with 10 dp gaps. The list
        // style uses a plain linear layout with no decoration.
        if (mainListViewStyle) {
            orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, dpToPx(10), true));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(10), true));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
        }
        recyclerView.setAdapter(adapter);
        // Fills the new adapter from directoryList, which may still be empty at this point;
        // onCreate rescans and refills it later.
        prepareAlbums();
        implementRecyclerViewClickListeners();
    }

    /**
     * Opens the PDF picker as a top-level import, with no existing folder and no images. Its
     * result returns under Common.PICK_PDF.
     */
    private void openPdfSearchViewer() {
        onEventCapture("openPdfSearchViewer Main");
        Intent intent = new Intent(MainActivity.this, PdfSelectActivity.class);
        intent.putExtra("isFromDocumentActivity", "no");
        intent.putExtra("imageListSize", 0);
        startActivityForResult(intent, Common.PICK_PDF);
    }

    /**
     * A plain tap only toggles selection while the action mode is open, and otherwise does nothing
     * here. A long press always toggles, so it is how selection mode starts.
     */
    private void implementRecyclerViewClickListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerClick_Listener() {
            @Override
            public void onClick(View view, final int position) {
                //If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                //Select item on long click
                onListItemSelect(position);
            }
        }));
    }

    /**
     * The first selected item starts the action mode, and unselecting the last one finishes it.
     * After each change the title shows the count, for example "2 selected".
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);//Toggle the selection
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;//Check if any items are already selected or not
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(new Toolbar_ActionMode_Callback(MainActivity.this, this, adapter, null, albumList, false));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(adapter
                    .getSelectedCount()) + " selected");
    }

    /**
     * Called by the adapter; deletion goes through the confirmation dialog in AskOption.
     */
    @Override
    public void deleteFolder(String folderName) {
        AskOption(folderName);
    }

    /**
     * Opens the document list of the folder at the given albumList position.
     */
    @Override
    public void openFolder(int pos) {
        try {
            // The search text is cleared so the full folder list is back when the user returns.
            searchView.setQuery("", false);
            Intent mainIntent = new Intent(MainActivity.this, DocumentsListActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("key", albumList.get(pos).getName());
            startActivity(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog prefilled with the current name. On confirm it renames the folder inside
     * PdfConverter and refreshes the list; the outcome of renameTo is not checked.
     */
    @Override
    public void renameFolder(final String foldername) {
        onEventCapture("renameFolder Main");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.rename_alert_dialog_box);
        dialog.setTitle("Title...");
        final EditText input = dialog.findViewById(R.id.folderNameEt);
        if (foldername != null) {
            input.setText(foldername);
        }
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        // if button is clicked, close the custom dialog
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button renameBtn = dialog.findViewById(R.id.btBetaSignIn);
        renameBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String editTextValue = input.getText().toString();
                // Both paths resolve under filesDir/PdfConverter, so a rename never moves a folder
                // out of the scanned root.
                File currFile = new File(getFilesDir().getPath() + "/PdfConverter/", foldername);
                File newFolder = new File(getFilesDir().getPath() + "/PdfConverter/", editTextValue);
                boolean result = currFile.renameTo(newFolder);
                dialog.dismiss();
                // Rescan, rebuild and empty check are run in that order so the renamed folder
                // shows under its new name.
                updateRootDirectory();
                prepareAlbums();
                checkNoData();
            }
        });
        dialog.show();
    }

    /**
     * Builds the folder's PDF into PdfFiles, then asks the system picker for a destination named
     * after the current time in milliseconds. The copy into that destination happens in
     * onActivityResult under request code 220, so the PDF must exist before the picker returns.
     */
    @Override
    public void savePdfToPhone(String key) {
        this.savePdfToFolder = key;
        try {
            // The shared imagesList is replaced by the folder's paths; a name missing from
            // directoryList gives null here.
            imagesList = directoryList.get(savePdfToFolder);
            createPdfAndPreview.createPdf(getFilesDir() + "/PdfFiles/", CreatePdfAndPreview.SAVE_TO_PHONE, imagesList, savePdfToFolder, false);
            long timeStamp = Calendar.getInstance().getTimeInMillis();
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_TITLE, timeStamp + ".pdf");
            startActivityForResult(intent, 220);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast("No Functionality Found to handle this task!");
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds a PDF of the folder's images in print mode. An empty folder only shows a toast.
     */
    @Override
    public void printPdf(String foldername) {
        try {
            imagesList = directoryList.get(foldername);
            if (imagesList.size() > 0) {
                createPdfAndPreview.createPdf(getFilesDir() + "/PdfFiles/", CreatePdfAndPreview.PRINT, imagesList, foldername, true);
            } else {
                Toast.makeText(this, getString(R.string.pdf_file_is_empty), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every other folder and moves all images of foldername into the chosen one. The source
     * folder itself stays, now without those images.
     */
    @Override
    public void moveFolder(final String foldername) {
        onEventCapture("moveFolder Main");
        //Collect every folder except the current one and the add-folder placeholder
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < albumList.size(); i++) {
            String folderNameMain = albumList.get(i).getName();
            if (!foldername.equalsIgnoreCase(folderNameMain) && !folderNameMain.equalsIgnoreCase("alpha_add_view_icon")) {
                list.add(folderNameMain);
            }
        }
        // The placeholder is left out so it can never be picked as a destination.
        String[] items = list.toArray(new String[0]);
        new MaterialDialog.Builder(this)
                .title("Move To Folder")
                .items(items)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        try {
                            ArrayList<String> imagesList = directoryList.get(foldername);
                            ArrayList<String> destiantionPath = directoryList.get(text);
                            for (int i = 0; i < imagesList.size(); i++) {
                                String tempImgPath = imagesList.get(i);
                                // New names continue after the destination's current count. For
                                // example, a destination with 3 images receiving 2 gets IMG_4.jpg
                                // and IMG_5.jpg, since each index i adds 1 to size + 1.
                                int number = destiantionPath.size() + i + 1;
                                String newImgName = number + ".jpg";
                                String destFileName = getFilesDir().getPath() + "/PdfConverter/" + text + "/IMG_" + newImgName;
                                moveFile(tempImgPath, destFileName);
                            }
                            return true;
                        } catch (Exception e) {
                            showToast(getString(R.string.error_found_please_try_again));
                            e.printStackTrace();
                        }
                        return false;
                    }
                })
                .positiveText(R.string.move)
                .show();
    }

    /**
     * Copies one file in 1 KB chunks, deletes the source and then rescans through onResume, so
     * moving n files rescans n times. Any exception only logs, which can leave the source in place
     * or the copy partly written.
     */
    private void moveFile(String inputPath, String outputPath) {
        try {
            File outDestPath = new File(outputPath);
            FileOutputStream os = new FileOutputStream(outDestPath);
            InputStream is = new FileInputStream(inputPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            is.close();
            // write the output file
            os.flush();
            os.close();
            // delete the original file
            new File(inputPath).delete();
            // onResume is called directly to rebuild the folder list after each moved file.
            onResume();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Opens the share sheet for one folder; the three arguments are passed as given to
     * ShareBottomSheetDialog.
     */
    @Override
    public void shareFolder(String foldername) {
        onEventCapture("shareFolder Main");
        try {
            ShareBottomSheetDialog shareBottomSheetDialog
                    = new ShareBottomSheetDialog(0, foldername, false);
            shareBottomSheetDialog.show(getSupportFragmentManager(), shareBottomSheetDialog.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the folder's files and then the folder itself, refreshes the list, and removes the
     * matching PDF from Drive.
     */
    @Override
    public void toolbarDeleteClicked(String folderName) {
        try {
            onEventCapture("toolbarDeleteClicked Main");
            File imageDir = new File(getFilesDir().getPath() + "/PdfConverter/" + folderName);
            if (imageDir.isDirectory()) {
                String[] imagesList = imageDir.list();
                if (imagesList != null || imagesList.length > 0) {
                    for (int i = 0; i < imagesList.length; i++) {
                        File tempImageFile = new File(imageDir, imagesList[i]);
                        tempImageFile.delete();
                    }
                }
                // Deleting the folder fails while it still holds anything, such as a subfolder,
                // and in that case the user gets a failure toast.
                if (!imageDir.delete()) {
                    Toast.makeText(context, getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
                }
            }
            // The rescan runs even after a failed delete, so the list always matches what is left
            // on disk.
            updateRootDirectory();
            prepareAlbums();
            checkNoData();
            // Drive cleanup runs after the local delete and is skipped when no Drive helper
            // exists.
            deleteGdriveSingleFolder(folderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous delete of one Drive file by id; the outcome is only logged.
     */
    private void deleteGdriveFile(String docId) {
        if (mDriveServiceHelper == null) {
            return;
        }
        mDriveServiceHelper.deleteFolderFile(docId)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.d("LockActivity", "onSuccess  " + docId + " file deleted.");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("LockActivity", "onFailure: " + e);
                    }
                });
    }

    /**
     * Lists the files visible to the Drive helper and deletes each PDF named after the folder. The
     * match ignores case, so folder Bills also removes bills.pdf. Nothing happens when no account
     * is connected.
     */
    public void deleteGdriveSingleFolder(String folderName) {
        if (mDriveServiceHelper == null) {
            return;
        }
        mDriveServiceHelper.queryFiles()
                .addOnSuccessListener(new OnSuccessListener<List<GoogleDriveFileHolder>>() {
                    @Override
                    public void onSuccess(List<GoogleDriveFileHolder> listFileID) {
                        Log.d("LockActivity", "onSuccess: deleteGdriveSingleFolder" + new Gson().toJson(listFileID));
                        GoogleDriveFileHolder googleDriveFileHolder;
                        for (int i = 0; i < listFileID.size(); i++) {
                            googleDriveFileHolder = listFileID.get(i);
                            // Only PDFs are considered, so a Drive folder or an image with the
                            // same base name stays.
                            if (googleDriveFileHolder.getMimeType().equals("application/pdf")) {
                                if (googleDriveFileHolder.getName().equalsIgnoreCase(folderName + ".pdf")) {
                                    deleteGdriveFile(googleDriveFileHolder.getId());
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(e -> Log.d("LockActivity", "onFailure: " + e.getMessage()));

    }


    /**
     * Collects the images of all selected folders into imagesList, then offers three formats: JPEG
     * images, a zip of each folder, or PDFs. The choice is matched by comparing the tapped label
     * with the string resources.
     */
    @Override
    public void toolbarShareClicked(final ArrayList<String> albumNameList, final String subject_title) {
        try {
            // Clearing first stops images from an earlier share from being sent again.
            imagesList.clear();
            for (String itemName : albumNameList) {
                imagesList.addAll(directoryList.get(itemName));
            }
            onEventCapture("toolbarShareClicked Main");
            new MaterialDialog.Builder(this)
                    .title(R.string.share)
                    .items(R.array.share_items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (text.equals(getString(R.string.image_jpg_text))) {
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject_title);
                                sharingIntent.setType("image/jpeg");
                                // The promotional text is added only when ads are on.
                                if (Constants.SHOW_ADS) {
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Photo Made By :" + getResources().getString(R.string.app_name) + " \n" + getResources().getString(R.string.get_it_from_play_store));
                                }
                                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                                for (String filePath : imagesList) {
                                    File file = new File(filePath);
                                    // Files are shared as FileProvider content URIs because other
                                    // apps cannot open raw paths in private storage.
                                    Uri fileUri = FileProvider.getUriForFile(MainActivity.this, getString(R.string.content_provide_path), file);
                                    imageUris.add(fileUri);
                                }
                                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // setFlags replaces the whole flag set, leaving only the read
                                // grant that lets the receiving app open those URIs.
                                sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                                Intent shareIntent = Intent.createChooser(sharingIntent, subject_title + " Image Share");
                                startActivity(shareIntent);
                            } else if (text.equals(getString(R.string.Image_zip_text))) {
                                String basePath = getFilesDir() + "/PdfConverter/";
                                String destinationPath = getFilesDir() + "/PdfFiles/";
                                // The zip option takes folder names rather than image paths, and
                                // resolves them under basePath itself.
                                createZipFile.multipleZipFileAtPath(albumNameList, basePath, destinationPath);
                            } else if (text.equals(getString(R.string.pdf_file_text))) {
                                try {
                                    createPdfAndPreview.createMultiplePdf(getFilesDir() + "/PdfFiles/", CreatePdfAndPreview.SHARE, albumNameList, getFilesDir() + "/PdfConverter/");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    })
                    .show();
        } catch (Exception e) {

        }
    }

    /**
     * Forwards the result to PermissionUtils, which calls one of the four PermissionResultCallback
     * methods below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        permissionUtilityClass.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Full or partial grant both open the camera, so camera capture still starts when only some of
     * the requested permissions are granted.
     */
    @Override
    public void PermissionGranted(int request_code) {
        Log.i("PERMISSION", "GRANTED");
        cameraMode();
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        Log.i("PERMISSION PARTIALLY", "GRANTED");
        cameraMode();
    }

    /**
     * A denial is only logged; the camera is not opened.
     */
    @Override
    public void PermissionDenied(int request_code) {
        Log.i("PERMISSION", "DENIED");
    }

    @Override
    public void NeverAskAgain(int request_code) {
        Log.i("PERMISSION", "NEVER ASK AGAIN");
    }

    /**
     * Opens the speed dial; it takes a View to match a click-handler signature.
     */
    public void openPdfSelectorView(View view) {
        speedDialOption.open();
    }

    /**
     * Called from the adapter's add placeholder; it shows the new-folder dialog.
     */
    @Override
    public void createFolder() {
        createNewFolder();
    }

    @Override
    public void replaceView() {
    }

    /**
     * Same steps as returnToImageListingPage: rescan through onResume, then open the given
     * folder's document list.
     */
    public void refreshPage(String key) {
        onResume();
        Intent mainIntent = new Intent(MainActivity.this, DocumentsListActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("key", key);
        startActivity(mainIntent);
    }

    /**
     * Evenly spaces items of a fixed-column grid. With includeEdge the outer edges get the full
     * spacing too, and without it only the gaps between items do.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position decides the column as position mod spanCount; with 3 columns,
            // position 4 falls in column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                // Splits the gap so adjacent items add up to one full spacing. With 3 columns and
                // spacing 30 px: column 0 gets left 30 and right 10, column 1 gets 20 and 20,
                // column 2 gets 10 and 30. Every inner gap is 10 + 20 = 30, and the outer edges
                // are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets top spacing, since every item below gets spacing from
                // the bottom of the one above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Same split with no outer margins. With 3 columns and spacing 30 px: column 0
                // gets left 0 and right 20, column 1 gets 10 and 10, column 2 gets 20 and 0. Each
                // inner gap is still 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, and the first row sits flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // Converts density-independent pixels using the display density and rounds to the nearest
        // pixel. For example, 10 dp at density 2.625 is 26.25, which becomes 26.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onBackPressed() {
        try {
            // An open drawer is closed first. Otherwise the rate dialog or the exit confirmation
            // is shown, and the activity is not finished directly.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // The flag is reread from storage because the rate dialog's checkbox may have
                // changed it since getSharePref ran.
                sharedpreferences = getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                doNotShowAgain = sharedpreferences.getBoolean("donotshow", false);//Do not show again  popup
                utils.updateNewTimeOnAdsShowClick();
                secDiff = Utils.getTimeDifference(newClickTime, startDateTime, 13);
                // The rate dialog shows only while not opted out and when the time difference is
                // even; for example, 14 shows it and 15 shows the exit dialog. Both other branches
                // show the same exit dialog.
                if (!doNotShowAgain && (secDiff % 2) == 0) {
                    showAppRateDialog(MainActivity.this);
                } else if (!Constants.SHOW_ADS) {
                    showAppCloseDialog();
                } else {
                    showAppCloseDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the rate-us dialog with a do-not-ask checkbox. Rate opens AppRateDialog, close app
     * finishes the given activity, and dismiss only closes the dialog.
     */
    public void showAppRateDialog(final Activity activity) {
        try {
            SharedPreferences sharedpreferences = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);

            LayoutInflater inflater = activity.getLayoutInflater();
            View rateUsDialog = inflater.inflate(R.layout.rate_us_five_star_layout, null);

            // The checkbox writes donotshow into settingPref, the file onBackPressed reads. The
            // buttons below write the same key into a separate preferences file named donotshow.
            CheckBox cbDoNotAskAgain = rateUsDialog.findViewById(R.id.do_not_ask_again_cb);
            cbDoNotAskAgain.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    isCheckedCb = true;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", true);
                    editor.apply();
                } else {
                    isCheckedCb = false;
                    SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", false);
                    editor.apply();
                }
            });
            //----------------------------- Rate us positive button Part--------------------------------------------------------------------
            alertDialog.setPositiveButton(getResources().getString(R.string.rate_us), (dialog, which) -> {
                // isCheckedCb carries the checkbox state from the listener above into each button
                // handler.
                if (isCheckedCb) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("donotshow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("donotshow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", false);
                    editor.apply();
                }
                FragmentManager fm = getSupportFragmentManager();
                AppRateDialog rateDialog = AppRateDialog.newInstance("rateApp");
                rateDialog.show(fm, "fragment_alert");
                dialog.dismiss();
            });
            //----------------------------------- Negative Button here...------------------------------------------------------------
            alertDialog.setNegativeButton(getResources().getString(R.string.close_app), (dialog, which) -> {
                if (isCheckedCb) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("donotshow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("donotshow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", false);
                    editor.apply();
                }
                dialog.dismiss();
                // Finishes the activity passed in, which is this one when called from
                // onBackPressed.
                activity.finish();
            });
            //------------------------------------------ Dismiss method here--------------------------------------------------------
            alertDialog.setNeutralButton(getResources().getString(R.string.dismiss_msg), (dialog, which) -> {
                if (isCheckedCb) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("donotshow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("donotshow", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("donotshow", false);
                    editor.apply();
                }
                dialog.dismiss();
            });
            alertDialog.setView(rateUsDialog);
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests in-app review info and starts the review flow with the reviewInfo field. A failed
     * request and every finished flow both end at the exit confirmation.
     */
    private void getReviewFromUser() {
        Task<ReviewInfo> request = manager.requestReviewFlow();
        //handle user review
        request.addOnCompleteListener(requestTask -> {
            if (requestTask.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = requestTask.getResult();
            } else {
                showAppCloseDialog();
                // There was some problem, log or handle the error code.
            }
        });
        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(flowTask -> {
            // The flow has finished. The API does not indicate whether the user
            // reviewed or not, or even whether the review dialog was shown. Thus, no
            // matter the result, we continue our app flow.
            showAppCloseDialog();
        });
    }

    /**
     * Exit confirmation: OK finishes this activity, and cancel or a tap outside keeps it open.
     */
    private void showAppCloseDialog() {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.exit_alert_text))
                .positiveText(R.string.OK)
                .negativeText(R.string.CANCEL)
                .cancelable(true)
                .iconRes(R.drawable.ic_dialog_alert)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                        MainActivity.this.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Completes Google sign-in from the returned intent. On success it shows and saves the email,
     * builds the Drive helper and starts the sync service; a failure is only logged.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        try {
                            GoogleDriveLogoutStatus = false;
                            Log.d("LockActivity", "Signed in as " + googleSignInAccount.getEmail());
                            navdriveEmailid.setText(googleSignInAccount.getEmail());

                            SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                            editor.putString("email", googleSignInAccount.getEmail().toString());
                            editor.apply();

                            mDriveServiceHelper = new DriveServiceHelper(
                                    DriveServiceHelper.getGoogleDriveService(
                                            getApplicationContext(),
                                            googleSignInAccount,
                                            getString(R.string.google_drive_folder_name)));
                            // Unlike intiateGoogleDrive, the service is started here without
                            // checking whether it already runs.
                            Intent intentService = new Intent(MainActivity.this, MyGDriveService.class);
                            startService(intentService);
                            Log.d("LockActivity", "handleSignInResult: " + mDriveServiceHelper);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Timber.e("Unable to sign in." + e);
                    }
                });
    }

    /**
     * Dispatches on request code and result, first match wins. Each branch refreshes the folder
     * list, copies a file to a user-chosen URI, continues a crop or signature step, or opens a
     * result folder. A catch-all at the end clears temporary scan images.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try {
            onEventCapture("onActivityResult Main");
            // A successful result under 6022 reopens the signature sheet so the user continues
            // there.
            if (resultCode == Activity.RESULT_OK && requestCode == 6022) {
                showBottomSheetSignaturaDialog();//Call the page again here
            } else if (requestCode == 9000 && resultCode == RESULT_OK) {
                // Request 9000 writes ShareBottomSheetDialog.choosedImage into the document the
                // user created. A null result only shows a toast.
                if (resultData == null) {
                    Toast.makeText(this, "Failed to open picture!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    File internalImagge = new File(ShareBottomSheetDialog.choosedImage);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(internalImagge.getAbsolutePath(), options);
                    OutputStream outstr = getContentResolver().openOutputStream(resultData.getData());
                    // The image is re-encoded as JPEG at quality 80 rather than copied byte for
                    // byte.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outstr);
                    outstr.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == 999) {
                try {
                    // A picked image from openImagePicIntent goes to the crop screen. The output
                    // name joins month, day and time without colons, and lands in
                    // PdfConverter/Signatures.
                    Uri sourceUri = resultData.getData();
                    Date currentTime = Calendar.getInstance().getTime();
                    String fileName = "IMG_" + BitmapUtils.getMonth(currentTime) + BitmapUtils.getDay(currentTime) + new SimpleDateFormat("HH:mm:ss").format(currentTime).replace(":", "");
                    uCropFile = new File(getFilesDir().getAbsoluteFile() + "/PdfConverter/Signatures/" + fileName + ".jpg");
                    Uri destinationUri = Uri.fromFile(uCropFile);
                    UCrop.of(sourceUri, destinationUri).start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
                // A cancelled crop deletes the destination file prepared for it, so no empty
                // signature is left behind.
                if (uCropFile != null && uCropFile.exists()) {
                    uCropFile.delete();
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                // A finished crop returns the user to the signature sheet.
                final Uri resultUri = UCrop.getOutput(resultData);
                showBottomSheetSignaturaDialog();//Call the page again here

            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(resultData);
            } else if (requestCode == REQUEST_CODE_SIGN_IN) {
                // Sign-in results need RESULT_OK and data; anything else asks the user to try
                // again.
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                } else {
                    Toast.makeText(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 220 && resultCode == Activity.RESULT_OK) {
                // The document selected by the user won't be returned in the intent.
                // Instead, a URI to that document will be contained in the return intent
                // provided to this method as a parameter.
                // Pull that URI using resultData.getData().
                if (resultData == null) {
                    // Request 220 completes savePdfToPhone by copying the PDF built earlier at
                    // CreatePdfAndPreview.savePdfToPhoneFilePath into the chosen URI.
                    Toast.makeText(this, getString(R.string.failed_to_open_pdf), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    File pdfFile = new File(CreatePdfAndPreview.savePdfToPhoneFilePath);
                    InputStream is = MainActivity.context.getContentResolver().openInputStream(Uri.fromFile(pdfFile));
                    OutputStream os = getContentResolver().openOutputStream(resultData.getData());
                    byte[] buffer = new byte[1024];
                    int read;
                    // The copy loop stops on a read of 0 or -1; the output stream is closed after
                    // the loop.
                    while ((read = is.read(buffer)) > 0) {
                        os.write(buffer, 0, read);

                    }
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (requestCode == Common.READ_REQUEST_CODE && resultCode == RESULT_OK) {
                Uri uri = resultData.getData();
            } else if (requestCode == Common.PICK_IMAGE_MULTIPLE_CAMERAX && resultCode == RESULT_OK) {
                // Multi-capture returns plain file paths under imageList, which are turned into
                // file URIs for the dialog.
                imagePathList.clear();
                ArrayList<String> list = resultData.getStringArrayListExtra("imageList");
                for (String string : list) {
                    System.out.println(String.format("Location from SecondActivity %1$s", string));
                    imagePathList.add(Uri.fromFile(new File(string)));
                }
                if (imagePathList.size() > 0) {
                    MulitpleImageDialog dialog = MulitpleImageDialog.newInstance("MultipleImageToPDF");
                    dialog.show(getSupportFragmentManager(), "fragment_alert");
                }

            } else if (requestCode == Common.PICK_IMAGE_MULTIPLE && resultCode == RESULT_OK) {
                // Gallery multi-pick: several images arrive in ClipData, and a single image may
                // arrive only as getData. Either way the list is filled, and the dialog opens when
                // at least one image arrived.
                imagePathList.clear();
                if (resultData.getClipData() != null) {
                    int count = resultData.getClipData().getItemCount();

                    for (int i = 0; i < count; i++) {
                        Uri imageUri = resultData.getClipData().getItemAt(i).getUri();
                        imagePathList.add(imageUri);
                    }

                } else if (resultData.getData() != null) {
                    Uri imagePath = resultData.getData();
                    imagePathList.add(imagePath);
                }
                if (imagePathList.size() > 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    MulitpleImageDialog alertDialog = MulitpleImageDialog.newInstance("Some title");
                    alertDialog.show(fm, "fragment_alert");
                }
            } else if (requestCode == Common.PICK_PDF && resultCode == RESULT_OK) {
                // The PDF import reports the folder it created under NEW_DIR, and that folder's
                // document list opens straight away.
                String path = resultData.getStringExtra("NEW_DIR");
                Intent intent1 = new Intent(MainActivity.this, DocumentsListActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("key", path);
                startActivity(intent1);
                checkNoData();
            } else if (requestCode == 1022 && resultCode == RESULT_OK) {
                // Results under 1022 come from camera capture and those under 2022 from the
                // gallery. Both rescan folders, may show an interstitial, and name the folder
                // reserved in Common.newDirectoryName.
                updateRootDirectory();
                prepareAlbums();
                checkNoData();
                if (Constants.SHOW_ADS) {
                    showInterstitialAd();
                }
                showToast("Files saved at - New Doc " + Common.newDirectoryName);

            } else if (requestCode == 2022 && resultCode == RESULT_OK) {
                updateRootDirectory();
                prepareAlbums();
                checkNoData();
                if (Constants.SHOW_ADS) {
                    showInterstitialAd();
                }
                showToast("Files saved at - New Doc " + Common.newDirectoryName);
            } else if (requestCode != 9000 &&
                    requestCode != 220 &&
                    requestCode != 6022 &&
                    (requestCode != 2022 || resultCode != Activity.RESULT_CANCELED) &&
                    (requestCode != Common.PICK_IMAGE_MULTIPLE || resultCode != Activity.RESULT_CANCELED) &&
                    (requestCode != Common.CAM_SCANNER || resultCode != Activity.RESULT_CANCELED) &&
                    (requestCode != Common.PICK_PDF || resultCode != Activity.RESULT_CANCELED)) {
                // Reached by any result not handled above, except the listed codes and the listed
                // cancellations. For example, a cancelled 1022 camera result or an OK CAM_SCANNER
                // result lands here and deletes the temporary scan images.
                deleteImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the directory if it does not exist yet
     */
    private void createDir(String dirPath) {
        // mkdir creates a single level, so the parent must already exist; an existing path is left
        // untouched.
        File temp = new File(dirPath);
        if (!temp.exists()) {
            temp.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }

    /**
     * This method deletes the added image after crop from directory
     */
    private void deleteImage() {
        // Deletes files in Common.IMAGE_DIR_PATH whose names contain Common.IMAGE_NAME, then
        // removes the directory if nothing is left.
        File imageDir = new File(Common.IMAGE_DIR_PATH);
        if (imageDir.isDirectory()) {
            String[] imagesList = imageDir.list();
            if (imagesList != null) {
                for (int i = 0; i < imagesList.length; i++) {
                    if (imagesList[i].contains(Common.IMAGE_NAME)) {
                        File tempImageFile = new File(imageDir, imagesList[i]);
                        tempImageFile.delete();
                    }
                }
            }
        }
        // The directory is listed again because the first listing still names the files deleted
        // above.
        imageDir = new File(Common.IMAGE_DIR_PATH);
        if (imageDir.isDirectory()) {
            String[] imagesList = imageDir.list();
            if (imagesList == null || imagesList.length == 0) {
                if (!imageDir.delete()) {
                    Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The upgrade item is hidden and disabled when the running package equals packageName.
        if (packageName.equals(getPackageName())) {
            MenuItem upgradeDialog = menu.findItem(R.id.nav_premium_bar);
            upgradeDialog.setVisible(false);
            upgradeDialog.setEnabled(false);
        }
        return true;
    }

    /**
     * Logs the upgrade tap and opens the store listing through the market scheme. Where no app
     * handles that scheme, it falls back to the same listing on the web.
     */
    public void openUpgradeAppUrl() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("nav_Upgrade_dialog", "nav_Upgrade_dialog");
        mFirebaseAnalytics.logEvent("nav_Upgrade_dialog", bundle1);
        String str = "market://details?id=org.signdoc.signature";
        Uri uri = Uri.parse(str);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=org.signdoc.signature")));
        }
    }

    /**
     * Finishes this instance and starts a new one, so onCreate runs again after a language change.
     */
    private void recreateActivity() {
        this.finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void updateAppLanguage(String langStr) {
        SharedPreferences.Editor editor = getSharedPreferences("langPrefrence", Context.MODE_PRIVATE).edit();
        editor.putString("language", langStr);
        // commit writes synchronously, so the new language is on disk before recreateActivity
        // starts the next instance.
        editor.commit();
    }


    public void UpgradeToPremium(View v) {
        openUpgradeAppUrl();
    }

    /**
     * Show the dialog box where user need to choose the language
     */
    private void setUpLanguageLocaleDialog(int type) {
        // Shows the language list with the current language preselected. The position tapped maps
        // to a stored name through the same table used in onOptionsItemSelected, for example
        // position 3 to French.
        new MaterialDialog.Builder(this)
                .title(R.string.language)
                .items(R.array.locale_items)
                .itemsCallbackSingleChoice(type, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // English is the fallback when the position is outside 0 to 8.
                        String lang = "English";
                        if (which == 0) {
                            lang = "Arabic";
                        } else if (which == 1) {
                            lang = "Chinese";
                        } else if (which == 2) {
                            lang = "English";
                        } else if (which == 3) {
                            lang = "French";
                        } else if (which == 4) {
                            lang = "Hindi";
                        } else if (which == 5) {
                            lang = "Indonesian";
                        } else if (which == 6) {
                            lang = "Portuguese";
                        } else if (which == 7) {
                            lang = "Russian";
                        } else if (which == 8) {
                            lang = "Spanish";
                        }
                        updateAppLanguage(lang);
                        recreateActivity();
                        return true;
                    }

                })
                .positiveText(R.string.choose)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_locale) {
            // Turns the saved language name into its list position, for example French to 3, so
            // the dialog opens on it. An unknown name selects position 0.
            String currentSelection = getLang();
            int itemType = 0;
            if (currentSelection.equals("Arabic")) {
                itemType = 0;
            } else if (currentSelection.equals("Chinese")) {
                itemType = 1;
            } else if (currentSelection.equals("English")) {
                itemType = 2;
            } else if (currentSelection.equals("French")) {
                itemType = 3;
            } else if (currentSelection.equals("Hindi")) {
                itemType = 4;
            } else if (currentSelection.equals("Indonesian")) {
                itemType = 5;
            } else if (currentSelection.equals("Portuguese")) {
                itemType = 6;
            } else if (currentSelection.equals("Russian")) {
                itemType = 7;
            } else if (currentSelection.equals("Spanish")) {
                itemType = 8;
            } else {
                itemType = 0;
            }
            setUpLanguageLocaleDialog(itemType);
            return true;
        } else if (id == R.id.nav_premium_bar) {
            showAppUpgradeDialog();
            return true;
        } else if (id == R.id.action_settings) {
            onEventCapture("action_settings Main");
            Intent intent = new Intent(getApplicationContext(), CommonBaseActivity.class);
            intent.putExtra("flowType", 2);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_cloud_backup) {
            // When Drive is connected a sync-in-progress toast appears. In every case
            // intiateGoogleDrive(true) opens the backup sheet if no account is signed in.
            if (mDriveServiceHelper != null) {
                if (!GoogleDriveLogoutStatus)
                    showToast(getString(R.string.google_sync_is_in_progress));
            }
            intiateGoogleDrive(true);
        } else if (id == R.id.action_list_view) {//NOTE- view result is reverse in our case...
            // List and grid map to 1 and 0 here, and showView(1) stores the grid flag.
            showView(1);
            return true;
        } else if (id == R.id.action_grid_view) {
            showView(0);
            return true;
        } else if (id == R.id.action_sort) {
            onEventCapture("action_sort Main");
            sortFolderDialog();
            return true;
        } else {
            if (id == R.id.action_gallery) {
                onEventCapture("action_gallery Main");
                // Picks the first free name New Doc N, starting at the folder count plus 1. For
                // example, 2 folders plus the placeholder give size 3, so N starts at 4 and
                // becomes 5 if New Doc 4 already exists.
                Common.newDirectoryName = (albumList.size() + 1) + "";
                while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
                    Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
                }
                Intent cameraIntent = new Intent(this, ScanActivity.class);
                cameraIntent.putExtra("selectContent", 5);
                cameraIntent.putExtra("imageListSize", 0);
                startActivityForResult(cameraIntent, 2022);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the purchase screen when ads are on, and the purchases list when they are off.
     */
    private void showAppUpgradeDialog() {
        Intent i;
        if (Constants.SHOW_ADS) {
            i = new Intent(this, HomeActivity.class);
        } else {
            i = new Intent(this, ViewPurchasesActivity.class);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * A gridListStatus of 0 stores list layout and 1 stores grid layout. When the chosen layout is
     * already stored, only a toast appears. Otherwise both flags are written and the activity is
     * recreated, because setUpAdapterView reads the style only once in onCreate.
     */
    private void showView(int gridListStatus) {
        if (gridListStatus == 0) {
            // This reads the settingPref instance loaded in getSharePref; a missing key counts as
            // false, so the first switch is always applied.
            boolean listviewStatus = sharedpreferences.getBoolean("ListViewStatus", false);
            if (!listviewStatus) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("ListViewStatus", true);
                editor.putBoolean("GridViewStatus", false);
                editor.apply();
                mainListViewStyle = false;
                recreate();
            } else {
                showToast(getString(R.string.folder_already_in_list_layout));
            }
        } else {
            boolean gridViewStatus = sharedpreferences.getBoolean("GridViewStatus", false);
            if (!gridViewStatus) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("GridViewStatus", true);
                editor.putBoolean("ListViewStatus", false);
                editor.apply();
                mainListViewStyle = true;
                recreate();
            } else {
                showToast(getString(R.string.folder_already_in_grid_layout));
            }
        }

    }

    /**
     * Sort document folder Asc and Desc order
     */
    private void sortFolderDialog() {
        // Shows the sort options with the current order preselected, using folderSortOrder as the
        // index.
        new MaterialDialog.Builder(this)
                .title(R.string.sort_folder)
                .items(R.array.sort_order_folder)
                .itemsCallbackSingleChoice(folderSortOrder, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // A missing label falls back to ascending.
                        if (text != null) {
                            setUpSortOrder(text);
                        } else {
                            setUpSortOrder(getString(R.string.name_a_z_ascending));
                        }
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();
    }

    /**
     * Set sort order for document folder
     */
    private void setUpSortOrder(CharSequence text) {
        // Matches the chosen label against the two sort strings, saves 0 for ascending and 1 for
        // descending, then rebuilds the list. A label matching neither leaves the order unchanged.
        if (text.toString().equals(getString(R.string.name_a_z_ascending))) {
            folderSortOrder = 0;
            SharedPreferences.Editor editor = getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
            editor.putInt("folder_sort_order", 0);
            editor.apply();
        } else if (text.toString().equals(getString(R.string.name_a_z_descending))) {
            folderSortOrder = 1;
            SharedPreferences.Editor editor = getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
            editor.putInt("folder_sort_order", 1);
            editor.apply();
        }
        // The rescan is needed because the order lives in directoryList's comparator, which
        // updateRootDirectory installs.
        updateRootDirectory();
        prepareAlbums();

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each drawer item either starts a screen or runs a local action; the drawer is closed for
        // every item at the end.
        if (id == R.id.nav_extract_any_to_pdf) {
            extractAnyDocToPdf();
        } else if (id == R.id.nav_gdrive) {
            if (mDriveServiceHelper != null) {
                if (!GoogleDriveLogoutStatus)
                    showToast(getString(R.string.google_sync_is_in_progress));
            }
            intiateGoogleDrive(true);
        } else if (id == R.id.nav_gdrive_logout) {
            // Logout signs out through a newly built client with the same options, drops the Drive
            // helper so Drive calls stop, and clears the shown and saved email. Without an
            // account, the user is told to sign in first.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MainActivity.this);
            if (account == null) {
                showToast(getString(R.string.sign_in_to_google_drive_first));
                GoogleDriveLogoutStatus = true;
            } else {
                mGoogleSignInClient = buildGoogleSignInClient();
                mGoogleSignInClient.signOut();
                mDriveServiceHelper = null;
                navdriveEmailid.setText("");
                showToast(getString(R.string.sign_out_successful_from_google_drive));
                SharedPreferences.Editor editor = getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                editor.putString("email", "");//Used for all platform In Settings Page
                editor.apply();
            }

        } else if (id == R.id.nav_passes) {
            showAppUpgradeDialog();

        } else if (id == R.id.nav_camera) {
            onEventCapture("nav_camera Main");
            permissionsArraylist = new ArrayList<>();
            permissionsArraylist.add(Manifest.permission.CAMERA);
            String permissionMsg = getResources().getString(R.string.camera_permission_msg);
            // The camera asks for permission first; PermissionGranted then runs cameraMode.
            permissionUtilityClass.check_permission(permissionsArraylist, permissionMsg, 1);
        } else if (id == R.id.nav_privacy_policy) {
            Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == R.id.nav_extract_pdf) {
            onEventCapture("nav_extract_pdf Main");
            openPdfSearchViewer();
        } else if (id == R.id.nav_batch_mode) {
            onEventCapture("nav_batch_mode Main");
            batchCameraMode();
        } else if (id == R.id.nav_scan_ic) {
            onEventCapture("nav_scan_ic Main");
            scanIcCardsMode();
        } else if (id == R.id.nav_scan_book) {
            onEventCapture("nav_scan_book Main");
            startBookMode();
        } else if (id == R.id.nav_gallery) {
            onEventCapture("nav_gallery Main");
            singleGalleryImage();
        } else if (id == R.id.nav_settings) {
            onEventCapture("nav_settings Main");
            Intent intent = new Intent(getApplicationContext(), CommonBaseActivity.class);
            intent.putExtra("flowType", 2);
            startActivity(intent);
        } else if (id == R.id.scan_qr_code) {
            onEventCapture("scan_qr_code Main");
            Intent intent = new Intent(getApplicationContext(), barcodescanner.MainActivity.class);
            intent.putExtra("flowType", 0);
            startActivity(intent);
        } else if (id == R.id.generate_qr) {
            onEventCapture("generate_qr Main");
            Intent intent = new Intent(getApplicationContext(), barcodescanner.MainActivity.class);
            intent.putExtra("flowType", 1);
            startActivity(intent);
        } else if (id == R.id.generate_barcode) {
            onEventCapture("generate_barcode Main");
            Intent intent = new Intent(getApplicationContext(), barcodescanner.MainActivity.class);
            intent.putExtra("flowType", 2);
            startActivity(intent);
        } else if (id == R.id.qr_history) {
            onEventCapture("qr_history Main");
            Intent intent = new Intent(getApplicationContext(), barcodescanner.MainActivity.class);
            intent.putExtra("flowType", 3);
            startActivity(intent);
        } else if (id == R.id.nav_rate_us) {
            onEventCapture("nav_rate_us Main");
            FragmentManager fm = getSupportFragmentManager();
            AppRateDialog alertDialog = AppRateDialog.newInstance("rateApp");
            alertDialog.show(fm, "fragment_alert");
        } else if (id == R.id.nav_share) {
            onEventCapture("nav_share Main");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sign Doc");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_it_from_play_store));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share link!"));
        } else if (id == R.id.nav_send) {
            Intent intent = new Intent(getApplicationContext(), CommonBaseActivity.class);
            intent.putExtra("flowType", 1);
            startActivity(intent);
        }
        // The drawer closes after every item, including items that start another screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Makes sure PdfFiles exists, then opens the multi-format import screen. Its result shares
     * Common.PICK_PDF, so it opens the new folder like a PDF import.
     */
    private void extractAnyDocToPdf() {
        createDir(getFilesDir().getPath() + "/PdfFiles");
        Intent intent = new Intent(getApplicationContext(), ScrollableTabsActivity.class);
        intent.putExtra("isFromDocumentActivity", "no");
        intent.putExtra("imageListSize", 0);
        startActivityForResult(intent, Common.PICK_PDF);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed in onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // The USB check runs on pause as well as on resume.
        validateUsbPluggedInOrNot();
    }

    /**
     * Select Google Account for Backup
     */
    public void signInGoogleDrive() {
        // Starts Google sign-in asking for Drive file access; handleSignInResult finishes it under
        // REQUEST_CODE_SIGN_IN.
        mGoogleSignInClient = buildGoogleSignInClient();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        // Requests the Drive file scope and the email, so the signed-in account can create app
        // files and the email can be shown.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();
        return GoogleSignIn.getClient(getApplicationContext(), signInOptions);
    }

    @Override
    public void onResume() {
        // Each resume refreshes orientation, resumes the banner, runs the USB check, rescans
        // folders, rereads preferences and stores the ads flag. Several other methods call
        // onResume directly to reuse this refresh.
        super.onResume();
        try {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            if (mAdView != null) {
                mAdView.resume();
            }
            validateUsbPluggedInOrNot();
            // The rescan uses the sort order read at the previous getSharePref, because
            // preferences are reloaded only after it; setUpSortOrder updates folderSortOrder in
            // memory before rescanning.
            updateRootDirectory();
            prepareAlbums();
            checkNoData();
            getSharePref();
            // updateAdsPrf runs after getSharePref so its default footer overrides the value just
            // loaded when ads are on.
            updateAdsPrf();//used for SharePref

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the loaded interstitial. If none is ready, it only starts a load, so the ad can appear
     * at a later call.
     */
    public void showInterstitialAd() {
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainActivity.this);
            } else {
                loadINterstatialAd();
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkNoData() {
        try {
            // Size 0 or 1 means no real folder, since prepareAlbums always adds the placeholder.
            // The empty view then shows and the speed dial opens to invite a first document.
            if (albumList != null && (albumList.size() == 0 || albumList.size() == 1)) {
                noDataRl.setVisibility(View.VISIBLE);
                speedDialOption.open();
            } else {
                noDataRl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Files in GdrivePdfFiles and PdfFiles are deleted on destroy.
            deleteLocalGdrivePdf("GdrivePdfFiles");
            deleteLocalGdrivePdf("PdfFiles");
            if (mAdView != null) {
                mAdView.destroy();
            }
            // Pairs with the registration in onStart; the surrounding catch absorbs the exception
            // if the receiver is not registered.
            MainActivity.this.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * This method  set ActionModeCallback to dummy ActionMode
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // The dummy mode shows the main menu, so the menu's ids exist in its bar while the
            // prompts run.
            inflater.inflate(R.menu.main, menu);
            return true;
        }

        // Called when a context menu item is clicked
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            try {
                if (mActionModedummy != null) {
                    // Any tap on an item of the dummy mode closes it.
                    mActionModedummy.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling here keeps the field in step with whether the dummy mode is showing.
            mActionModedummy = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needs no update when the mode is invalidated.
            return false;
        }
    };

    /**
     * Non-cancelable confirmation before a folder delete; OK runs toolbarDeleteClicked and cancel
     * only closes.
     */
    private void AskOption(final String folderName) {
        new MaterialDialog.Builder(context)
                .title(getResources().getString(R.string.alert))
                .content(getResources().getString(R.string.exit_alert_text))
                .positiveText(R.string.OK)
                .negativeText(R.string.CANCEL)
                .cancelable(false)
                .iconRes(R.drawable.ic_dialog_alert)
                .positiveColorRes(R.color.rose)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        toolbarDeleteClicked(folderName);
                        dialog.cancel();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    //Set up floating button for sign Doc
    private void setupFloatingActionButtonSignDoc() {
        // Builds the shorter speed dial with six actions: camera, batch camera, single gallery,
        // multiple gallery, other documents and PDF.
        speedDialOption = findViewById(R.id.speedDialOption);
        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Camera, R.drawable.ic_menu_camera)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.camera)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.blue_title_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.blue_title_color, getTheme()))
                .create());
        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Camera_batch_mode, R.drawable.ic_menu_camera)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.camera_batch_mode)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.black))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, getTheme()))
                .create());
        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Galary, R.drawable.ic_action_image_new)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.gallery_single_crop)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.green))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()))
                .create());
        // The second setLabel overrides the first, so this item's label is the multiple-gallery
        // string.
        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_mulitple_gallery, R.drawable.ic_action_folder_new)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.camera)
                .setLabelColor(Color.WHITE)
                .setLabel(R.string.gallery_multiple)
                .setFabBackgroundColor(getResources().getColor(R.color.light_blue_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.light_blue_color, getTheme()))
                .create());
        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_any_doc, R.drawable.docx_icon)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.extract_doc_excel_any_doc)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.blue_title_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.blue_title_color, getTheme()))
                .create());
        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_pdf, R.drawable.ic_action_pdf_new)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.extract_pdf)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(Color.RED)
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.red_text, getTheme()))
                .create());

        speedDialOption.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                // Each case returns false, which closes the speed dial after the action starts.
                switch (actionItem.getId()) {
                    case R.id.fab_Camera:
                        // The camera first goes through the permission check; the camera screen
                        // opens from PermissionGranted.
                        permissionsArraylist = new ArrayList<>();
                        permissionsArraylist.add(Manifest.permission.CAMERA);
                        String permissionMsg = getResources().getString(R.string.camera_permission_msg);
                        permissionUtilityClass.check_permission(permissionsArraylist, permissionMsg, 1);
                        return false; // true to keep the Speed Dial open
                    case R.id.fab_Camera_batch_mode:
                        batchCameraMode();
                        return false;
                    case R.id.fab_Galary:
                        onEventCapture("Gallery Main speedDial");
                        singleGalleryImage();
                        return false; // false will close it without animation

                    case R.id.fab_mulitple_gallery:
                        onEventCapture("Gallery Multiple Main speedDial");
                        showToast(getString(R.string.long_press_to_select_multiple_images));
                        // A free New Doc name is reserved before the picker opens, and the success
                        // toast in onActivityResult reports it.
                        ScanActivity.position = 1;
                        Common.newDirectoryName = (albumList.size() + 1) + "";
                        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
                            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Common.PICK_IMAGE_MULTIPLE);
                        return false;
                    case R.id.fab_pdf:
                        openPdfSearchViewer();
                        return false;
                    case R.id.fab_any_doc:
                        extractAnyDocToPdf();
                        return false;
                }
                return false;
            }
        });
    }

    //Set up floating button for the default app flavour
    private void setupFloatingActionButton() {
        // Builds the full speed dial with eight actions: the six of the shorter variant plus card
        // scan and book mode.
        speedDialOption = findViewById(R.id.speedDialOption);

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Camera, R.drawable.ic_menu_camera)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.camera)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.blue_title_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.blue_title_color, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Camera_batch_mode, R.drawable.ic_menu_camera)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.camera_batch_mode)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.black))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Galary, R.drawable.ic_action_image_new)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.gallery_single_crop)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.green))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.green, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_mulitple_gallery, R.drawable.ic_action_folder_new)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.camera)
                .setLabelColor(Color.WHITE)
                .setLabel(R.string.gallery_multiple)
                .setFabBackgroundColor(getResources().getColor(R.color.light_blue_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.light_blue_color, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_any_doc, R.drawable.docx_icon)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.extract_doc_excel_any_doc)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.blue_title_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.blue_title_color, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_pdf, R.drawable.ic_action_pdf_new)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.extract_pdf)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(Color.RED)
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.red_text, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_Scan_Ic, R.drawable.ic_menu_camera)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.create_ic_doc)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.blue_title_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.blue_title_color, getTheme()))
                .create());

        speedDialOption.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_book_mode, R.drawable.ic_action_menu_book)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()))
                .setLabel(R.string.book_mode)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getResources().getColor(R.color.light_blue_color))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.light_blue_color, getTheme()))
                .create());

        // Every branch of the listener returns false, so the speed dial closes after each action.
        speedDialOption.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                switch (actionItem.getId()) {
                    case R.id.fab_Camera:
                        permissionsArraylist = new ArrayList<>();
                        permissionsArraylist.add(Manifest.permission.CAMERA);
                        String permissionMsg = getResources().getString(R.string.camera_permission_msg);
                        permissionUtilityClass.check_permission(permissionsArraylist, permissionMsg, 1);
                        return false; // true to keep the Speed Dial open
                    case R.id.fab_Camera_batch_mode:
                        batchCameraMode();
                        return false;
                    case R.id.fab_Galary:
                        onEventCapture("Gallery Main speedDial");
                        singleGalleryImage();
                        return false; // false will close it without animation
                    case R.id.fab_signature:
                        showBottomSheetSignaturaDialog();
                        return false;
                    case R.id.fab_mulitple_gallery:
                        onEventCapture("Gallery Multiple Main speedDial");
                        showToast(getString(R.string.long_press_to_select_multiple_images));
                        ScanActivity.position = 1;
                        Common.newDirectoryName = (albumList.size() + 1) + "";
                        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
                            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Common.PICK_IMAGE_MULTIPLE);
                        return false;
                    case R.id.fab_pdf:
                        openPdfSearchViewer();
                        return false;
                    case R.id.fab_Scan_Ic:
                        scanIcCardsMode();
                        return false;
                    case R.id.fab_book_mode:
                        startBookMode();
                        return false;
                    case R.id.fab_any_doc:
                        extractAnyDocToPdf();
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Opens the QR screen in flow 0, the same flow used by the scan_qr_code drawer item.
     */
    private void openQrCodeScanner() {
        onEventCapture("generate_qr Main");
        Intent intent = new Intent(getApplicationContext(), barcodescanner.MainActivity.class);
        intent.putExtra("flowType", 0);
        startActivity(intent);
    }

    /**
     * Reserves the next free New Doc name and opens the scanner with selectContent 4. The result
     * returns under 1022, which refreshes the list.
     */
    private void cameraMode() {
        Common.newDirectoryName = (albumList.size() + 1) + "";
        onEventCapture("Camera MainspeedDial");
        ScanActivity.position = 1;
        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
        }
        Intent cameraIntent = new Intent(this, ScanActivity.class);
        cameraIntent.putExtra("selectContent", 4);
        cameraIntent.putExtra("imageListSize", 0);
        startActivityForResult(cameraIntent, 1022);
    }

    /**
     * Like cameraMode but with selectContent 5 and request 2022, the same values as the gallery
     * toolbar action.
     */
    private void singleGalleryImage() {
        ScanActivity.position = 1;
        Common.newDirectoryName = (albumList.size() + 1) + "";
        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
        }
        Intent cameraIntent = new Intent(this, ScanActivity.class);
        cameraIntent.putExtra("selectContent", 5);
        cameraIntent.putExtra("imageListSize", 0);
        startActivityForResult(cameraIntent, 2022);
    }

    //Opens the camera screen in IC card scan mode
    private void scanIcCardsMode() {
        // Reserves a free New Doc name and passes it as the target folder to CamSignatureActivity,
        // with from set to 2. The result returns under Common.CAM_SCANNER.
        Common.newDirectoryName = (albumList.size() + 1) + "";
        onEventCapture("Scan IC mode MainspeedDial");
        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
        }
        Intent intent = new Intent(MainActivity.this, CamSignatureActivity.class);
        intent.putExtra("from", 2);
        intent.putExtra("path", "");
        intent.putExtra("folder", Common.newDirectoryName);
        intent.putExtra("selectedSignature", "");//Adding signature path
        startActivityForResult(intent, Common.CAM_SCANNER);
    }

    /**
     * Same as scanIcCardsMode with from set to 6.
     */
    private void startBookMode() {
        Common.newDirectoryName = (albumList.size() + 1) + "";
        onEventCapture("Camera Batch mode MainspeedDial");
        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
        }
        Intent intent = new Intent(MainActivity.this, CamSignatureActivity.class);
        intent.putExtra("from", 6);
        intent.putExtra("path", "");
        intent.putExtra("folder", Common.newDirectoryName);
        intent.putExtra("selectedSignature", "");//Adding signature path
        startActivityForResult(intent, Common.CAM_SCANNER);
    }

    /**
     * Same as scanIcCardsMode with from set to 5.
     */
    private void batchCameraMode() {
        Common.newDirectoryName = (albumList.size() + 1) + "";
        onEventCapture("Camera Bactch mode MainspeedDial");
        while (directoryList.containsKey("New Doc " + Common.newDirectoryName)) {
            Common.newDirectoryName = (Integer.parseInt(Common.newDirectoryName) + 1) + "";
        }
        Intent intent = new Intent(MainActivity.this, CamSignatureActivity.class);
        intent.putExtra("from", 5);//batch mode for camera
        intent.putExtra("path", "");
        intent.putExtra("folder", Common.newDirectoryName);
        intent.putExtra("selectedSignature", "");//Adding signature path
        startActivityForResult(intent, Common.CAM_SCANNER);
    }

    /**
     * Adding Signature and its sub category(Draw signature,Take photo signature and  File signature)
     */
    public void showBottomSheetSignaturaDialog() {
        // Opens the signature sheet with the same arguments as the speed-dial and shortcut entry
        // points.
        try {
            SignatureBottomSheetFragment addSignatureBottomSheet = new SignatureBottomSheetFragment(true, "Main", "");
            addSignatureBottomSheet.show(getSupportFragmentManager(), addSignatureBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a folder name. A blank or spaces-only name just closes the dialog, and any other
     * name creates the folder under PdfConverter and refreshes through onResume.
     */
    private void createNewFolder() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.new_folder_layout);
        dialog.setTitle(R.string.re_name_folder_title);
        final EditText editText = dialog.findViewById(R.id.folderNameEt);
        editText.setHint(getResources().getString(R.string.enter_folder_name));
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });
        Button createBtn = dialog.findViewById(R.id.btBetaSignIn);
        createBtn.setOnClickListener(view -> {
            hideKeyboard();
            String editTextValue = editText.getText().toString().trim();
            if (!editTextValue.trim().equals("")) {
                // createDir makes one level, so a name containing a slash only works if its parent
                // folder already exists.
                createDir(getFilesDir().getPath() + "/PdfConverter/" + editTextValue);
                onResume();
                dialog.dismiss();
            } else {
                dialog.dismiss();
                hideKeyboard();
            }
        });
        dialog.show();
    }



    /**
     * Request focus method to change the keyboard input mode
     */
    private void requestFocus(View view) {
        // Once the view takes focus, the soft keyboard is kept visible for this window.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Logs the given event to Firebase Analytics
     *
     * @param event
     */
    public void onEventCapture(String event) {
        try {
            // Logs an analytics event whose name is also the bundle's key and value. Any failure
            // is caught, for example before onCreate has set mFirebaseAnalytics.
            Bundle bundle = new Bundle();
            bundle.putString(event, event);
            mFirebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckRootFinished(boolean isSuccess) {
        // A failed root check offers only closing the app. A passed check clears the library flag
        // that asks for the check.
        if (isSuccess == false) {
            showAlertDialogAndExitApp(getString(R.string.rooted_device_found));
        } else {
            Constants.IS_DEVICE_ROOTED_CHECK_REQUIRED = false;
        }
    }

    private void showAlertDialogAndExitApp(String message) {

        // Non-cancelable: the only button closes the app. The message parameter is not shown; the
        // dialog uses fixed string resources.
        new MaterialDialog.Builder(context)
                .content(R.string.rooted_device_security_check)
                .title(R.string.rooted_device)
                .positiveText(R.string.close_app)
                .cancelable(false)
                .iconRes(R.drawable.ic_dialog_alert)
                .positiveColorRes(R.color.rose)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void openImagePicIntent() {
        // Picks one image; the result under 999 sends it on to cropping.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 999);
    }

    /**
     * Clears the static action-mode reference after the mode finishes elsewhere, so the next long
     * press starts a new one.
     */
    public static void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    /**
     * Adding all available folder and its component here
     */
    public void prepareAlbums() {
        // Rebuilds albumList from directoryList in the map's order, copies it into albumListSearch
        // and notifies the adapter. updateRootDirectory must run first or the list reflects an old
        // scan.
        try {
            albumList.clear();
            if (albumList != null) {
                for (String key : directoryList.keySet()) {
                    System.out.println("The key is: " + key + ",value is :" + directoryList.get(key));
                    Album a;
                    // The first path in a folder becomes its cover and an empty folder gets an
                    // empty cover. For example, a folder with 3 images yields an album with count
                    // 3 and its first image as cover.
                    if (directoryList.get(key).size() > 0) {
                        a = new Album(key, directoryList.get(key).size(), directoryList.get(key).get(0));
                        System.out.println("the image path:" + directoryList.get(key).get(0));
                        albumList.add(a);
                    } else {
                        a = new Album(key, directoryList.get(key).size(), "");
                        albumList.add(a);
                    }
                }
                // The placeholder is appended after sorting, so it always stays last whatever the
                // sort order.
                Album addFolderPlaceholder = new Album("alpha_add_view_icon", 0, "");
                albumList.add(addFolderPlaceholder);
                // The search copy is refreshed from the rebuilt list so a later filter sees the
                // same folders.
                albumListSearch.clear();
                for (Album data : albumList) {
                    albumListSearch.add(data);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Returns true only when the installer package name is known and starts with the expected
     * store package; a null installer, as with sideloaded installs, gives false.
     */
    public static boolean verifyInstaller(Context context) {
        final String validInstaller = "org.signdoc.signature";
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && installer.startsWith(validInstaller);
    }

    /**
     * Refreshes the folder list when an "UPDATE" broadcast is received
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // An UPDATE broadcast triggers the same rescan, rebuild and empty check as a resume,
            // without the other resume work.
            if (intent.getAction().equals("UPDATE")) {
                updateRootDirectory();
                prepareAlbums();
                checkNoData();
            }
        }
    };

    public boolean isConnected(Context context) {
        try {
            // Registering a null receiver returns the last sticky USB_STATE broadcast without
            // subscribing. Its connected extra tells whether a USB cable is attached. A missing
            // sticky intent or extra throws, and that counts as not connected.
            Intent intent = context.registerReceiver(null,
                    new IntentFilter("android.hardware.usb.action.USB_STATE"));
            return intent.getExtras().getBoolean("connected");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void validateUsbPluggedInOrNot() {
        try {
            // When USB is connected, a non-cancelable alert appears whose only button finishes the
            // activity.
            if (isConnected(this)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.security_alert)
                        .icon(getResources().getDrawable(R.drawable.ic_dialog_alert))
                        .content(R.string.security_reason_usb_cable_plugged_in)
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                finish();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkDeviceRootedOrNot() {
        // Starts the root check with this activity as listener; onCheckRootFinished receives the
        // outcome.
        new CheckRootTask(MainActivity.this, MainActivity.this, null).execute(true);
    }

    /**
     * Requests nothing here; the camera permission is asked for when a camera action is chosen.
     */
    private void getPermissions() {
    }
}
