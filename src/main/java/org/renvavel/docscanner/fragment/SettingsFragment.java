/*
 * Shows the app's settings screen, loads each saved option from the "settingPref" and
 * "langPrefrence" preference files into its label, and saves the user's new choices. onViewCreated
 * opens both files before initLayout, because initLayout reads them to restore labels and list
 * indices and then wires every clickable view to onClick or to its own listener. onClick sends
 * each tap to a list dialog or a text dialog; each dialog writes its value back to "settingPref"
 * and updates the on-screen label together with the matching selected* index. Some dialogs also
 * copy the choice into static fields on Common or MainActivity. A separate path handles Google
 * Drive: it signs in, stores the account email, and either sets or clears
 * MainActivity.mDriveServiceHelper.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gdriverest.DriveServiceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.common.Constants;
import com.scanlibrary.utils.Common;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.MyGDriveService;
import org.renvavel.docscanner.R;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment {

    /**
     * Handle to the "settingPref" file. It holds every option on this screen except the language.
     * Set in onViewCreated, so any method that runs before that would see null.
     */
    SharedPreferences sharedpreferences;
    /**
     * Separate preference file that holds only the "language" key, stored as the display name
     * string rather than as an index.
     */
    SharedPreferences langSharedPreferences;
    /**
     * Copies of the saved PDF password and footer text that live in memory. The text dialogs
     * prefer them over the label text when they prefill, and the save buttons update them.
     */
    String password, footerText;
    /**
     * Used to pick out the Google sign-in result in onActivityResult; no other request code is
     * handled there.
     */
    private static final int REQUEST_CODE_SIGN_IN = 134;
    /**
     * Index 0 to 8 into image_resolution_items, and the same number that is stored under
     * "image_resolution"; 0 is shown as "Original".
     */
    public int imageResolution = 0;
    public int selectedDefaultColor = 0;
    /**
     * Starts at 1 because row 1 of the size list is A4, which is also the default that initLayout
     * reads back for "pdf_format".
     */
    public int selectedPdfFormat = 1;
    /**
     * 0 Medium, 1 High, 2 Low, in the row order of pdf_quality_items.
     */
    public int selectedPdfQuality = 0;
    /**
     * 0 Original, 1 Magic, 2 Grey, 3 B & W, in the row order of scan_filter_items.
     */
    public int selectedAutoFilterType = 0;
    /**
     * Row index into language_items, where the rows run in alphabetical order: 0 Arabic, 1
     * Chinese, 2 English, up to 8 Spanish.
     */
    public int selectedLanguageType = 0;
    Button signOutBtn;
    public TextView imageResolutionValueTv;
    public TextView pdfQualityValueTv;
    public TextView pdfPasswordTv;
    public TextView defaultColorValueTv;
    public TextView scanTypeValueTv;
    public TextView pdfFotterTv;
    public TextView pdfFormatTv;
    public TextView myEmailTv;
    /**
     * Rebuilt by buildGoogleSignInClient before each sign-in and each sign-out rather than kept
     * between them.
     */
    public GoogleSignInClient mGoogleSignInClient;
    private TextView defaultSizeTv,defaultColorTv,feedbackTv,myLanguageTv,pdfFotterLabelTv,pdfQualityLabel,pdfPageSize,scanTypeLabel,passcodeTv;
    private ToggleButton passcodeToggleBtn,pdfPasscodeToggleBtn,showpdfPageNoToggleBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.activity_settings, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both files are opened here and not in onCreate because they need the host activity's
        // context, and initLayout below reads from them right away.
        sharedpreferences = getLifecycleActivity().getSharedPreferences("settingPref",
                getLifecycleActivity().MODE_PRIVATE);
        langSharedPreferences = getLifecycleActivity().getSharedPreferences("langPrefrence",
                getLifecycleActivity().MODE_PRIVATE);

        // Must come after the two getSharedPreferences calls, because initLayout dereferences both
        // fields to restore the labels.
        initLayout(view);
        hideKeyboard();
    }

    /**
     * Flips Drive backup on or off based on whether GoogleSignIn remembers an account. With no
     * account it starts the sign-in flow; with an account it signs out, stops the background Drive
     * service, and clears the stored email.
     */
    private void toggleGoogleDrive() {
        try {
            GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getLifecycleActivity());
            if (signedInAccount == null) {
                // The flag and the helper are reset before sign-in starts; only a successful
                // handleSignInResult sets the flag back to false and creates a new helper.
                MainActivity.GoogleDriveLogoutStatus = true;
                MainActivity.mDriveServiceHelper = null;
                signInGoogleDrive();
            } else {
                mGoogleSignInClient = buildGoogleSignInClient();
                // signOut returns a Task that is not awaited. The UI and preferences below change
                // at once, whatever the outcome of the sign-out.
                mGoogleSignInClient.signOut();
                MainActivity.mDriveServiceHelper = null;
                // Stops MyGDriveService so no Drive work keeps running once mDriveServiceHelper
                // has been set to null.
                getLifecycleActivity().stopService(new Intent(getLifecycleActivity(), MyGDriveService.class));
                MainActivity.GoogleDriveLogoutStatus = true;
                showToast(getString(R.string.sign_out_drive_toast));
                SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                        getLifecycleActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = prefNew.edit();
                // Writes an empty string instead of removing the key, so the contains("email")
                // check in initLayout still passes later and shows a blank label.
                editor.putString("email", "");
                editor.apply();
                myEmailTv.setText("");
                signOutBtn.setText(R.string.backup_data_to_google_drive);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the account from the sign-in result Intent without blocking; one of the two listeners
     * below runs later, once the Task completes.
     */
    private void handleSignInResult(final Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        try {
                            // Marks Drive as signed in before the preference and helper work, so
                            // this flag is set even if a later step throws into the catch.
                            MainActivity.GoogleDriveLogoutStatus = false;
                            Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());
                            SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                                    getLifecycleActivity().MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefNew.edit();
                            // Saves under the same "email" key that addEmailId writes, so a Drive
                            // sign-in replaces any email the user typed by hand and the other way
                            // round.
                            editor.putString("email", googleSignInAccount.getEmail().toString());
                            editor.apply();
                            myEmailTv.setText(googleSignInAccount.getEmail().toString());

                            // The helper is kept in a static field on MainActivity, so code
                            // outside this fragment can use the Drive connection after this screen
                            // is gone.
                            MainActivity.mDriveServiceHelper = new DriveServiceHelper(
                                    DriveServiceHelper.getGoogleDriveService(getLifecycleActivity(),
                                            googleSignInAccount, getString(R.string.google_drive_folder_name)));
                            Log.d(TAG, "handleSignInResult: " + MainActivity.mDriveServiceHelper);
                            // The button label now offers to stop the backup; toggleGoogleDrive
                            // reads the signed-in state again on the next tap, not this label.
                            signOutBtn.setText(getString(R.string.stop_drive_backup));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the stored email and the MainActivity fields keep the values
                        // toggleGoogleDrive gave them before sign-in started.
                        Timber.e("Unable to sign in." + e);
                        signOutBtn.setText(R.string.backup_data_to_google_drive);
                    }
                });
    }

    /**
     * Only a successful REQUEST_CODE_SIGN_IN result with data is passed on. If the user cancels,
     * GoogleDriveLogoutStatus stays true and mDriveServiceHelper stays null, as toggleGoogleDrive
     * left them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    try {
                        handleSignInResult(resultData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Starts a sign-in activity using {@link #REQUEST_CODE_SIGN_IN}.
     */
    public void signInGoogleDrive() {
        // A fresh client is built so the sign-in Intent carries the Drive scope and the email
        // request from buildGoogleSignInClient.
        mGoogleSignInClient = buildGoogleSignInClient();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * Builds the sign-in client.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        // DEFAULT_SIGN_IN is extended with the Drive file scope and an email request;
        // handleSignInResult needs the email because it calls getEmail to store and show the
        // address.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();
        return GoogleSignIn.getClient(getLifecycleActivity(), signInOptions);
    }

    /**
     * Looks up views, attaches listeners, then restores each saved option into its label and
     * selected* index. Each block first checks contains(key), so an option that was never saved
     * keeps the label from the layout and the field's default index.
     */
    private void initLayout(View view) {

        signOutBtn = view.findViewById(R.id.signOutBtn);
        signOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGoogleDrive();
            }
        });

        // The button text reflects the account GoogleSignIn remembers at the time the view is
        // created, not the stored "email" value.
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(getLifecycleActivity());
        if (signedInAccount == null) {
            signOutBtn.setText(R.string.backup_data_to_google_drive);
        } else {
            signOutBtn.setText(getString(R.string.stop_drive_backup));
        }
        // Everything from here on sits in one try block, so an exception at any lookup skips all
        // the wiring and restoring that follows it.
        try {

            pdfFotterLabelTv = view.findViewById(R.id.pdfFotterLabelTv);
            // Both the footer label and its value view are sent to onClick, and both open the same
            // footer dialog.
            pdfFotterLabelTv.setOnClickListener(this);



            pdfFotterTv = view.findViewById(R.id.pdfFotterTv);
            pdfFotterTv.setOnClickListener(this);

            imageResolutionValueTv = view.findViewById(R.id.imageResolutionValueTv);
            imageResolutionValueTv.setOnClickListener(this);

            pdfPasswordTv = view.findViewById(R.id.pdfPasswordTv);
            pdfPasswordTv.setOnClickListener(this);

            pdfQualityValueTv = view.findViewById(R.id.pdfQualityValueTv);
            pdfQualityValueTv.setOnClickListener(this);

            scanTypeLabel = view.findViewById(R.id.scanTypeLabel);
            scanTypeLabel.setOnClickListener(this);

            scanTypeValueTv = view.findViewById(R.id.scanTypeValueTv);
            scanTypeValueTv.setOnClickListener(this);

            myLanguageTv = view.findViewById(R.id.myLanguageTv);
            myLanguageTv.setOnClickListener(this);

            pdfFormatTv = view.findViewById(R.id.pdfFormatTv);
            pdfFormatTv.setOnClickListener(this);

            defaultColorValueTv = view.findViewById(R.id.defaultColorValueTv);
            defaultColorValueTv.setOnClickListener(this);

            pdfPageSize = view.findViewById(R.id.pdfPageSize);
            pdfPageSize.setOnClickListener(this);

            defaultColorTv = view.findViewById(R.id.defaultColorTv);
            defaultColorTv.setOnClickListener(this);










            // This toggle and the PDF encryption toggle below get their own listeners instead of
            // going through onClick.
            showpdfPageNoToggleBtn = view.findViewById(R.id.showpdfPageNoToggleBtn);
            showpdfPageNoToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {


                    // The next state comes from the stored boolean, not from the button's checked
                    // state. A missing key counts as false, so the first tap turns the option on.
                    if (sharedpreferences.getBoolean("showPdfPageNo", false) == false) {
                        showpdfPageNoToggleBtn.setTextOff("ON");
                        showpdfPageNoToggleBtn.setChecked(true);
                        // prefNew refers to the same "settingPref" file as the sharedpreferences
                        // field, so the next tap reads the value written here.
                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                                getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        editor.putBoolean("showPdfPageNo", true);
                        editor.apply();

                    } else {
                        showpdfPageNoToggleBtn.setTextOff("OFF");
                        showpdfPageNoToggleBtn.setChecked(false);
                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                                getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        editor.putBoolean("showPdfPageNo", false);
                        editor.apply();
                    }
                }
            });


            // Works the same way as the page-number toggle but uses the "pdfEncryption" key; the
            // PDF password text is kept on its own under "pdfPassword".
            pdfPasscodeToggleBtn = view.findViewById(R.id.pdfPasscodeToggleBtn);
            pdfPasscodeToggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {


                    // A missing "pdfEncryption" key counts as off, so the first tap stores true
                    // and checks the button.
                    if (sharedpreferences.getBoolean("pdfEncryption", false) == false) {
                        pdfPasscodeToggleBtn.setTextOff("ON");
                        pdfPasscodeToggleBtn.setChecked(true);
                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                                getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        editor.putBoolean("pdfEncryption", true);
                        editor.apply();

                    } else {
                        pdfPasscodeToggleBtn.setTextOff("OFF");
                        pdfPasscodeToggleBtn.setChecked(false);
                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                                getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        editor.putBoolean("pdfEncryption", false);
                        editor.apply();
                    }
                }
            });

            // Tapping the email label opens addEmailId, where the user types an address to store
            // under "email".
            myEmailTv = view.findViewById(R.id.myEmailTv);
            myEmailTv.setOnClickListener(this);

            passcodeTv = view.findViewById(R.id.passcodeTv);
            // Opens the passcode flow in CommonBaseActivity from onClick. The toggle next to it
            // gets no listener and only shows whether a passcode exists.
            passcodeTv.setOnClickListener(this);
            passcodeToggleBtn = view.findViewById(R.id.passcodeToggleBtn);

            feedbackTv = view.findViewById(R.id.feedbackTv);
            feedbackTv.setOnClickListener(this);

            // Shows whatever email was stored last, whether from Drive sign-in or from manual
            // entry. After sign-out the stored value is an empty string.
            if (sharedpreferences.contains("email")) {
                myEmailTv.setText(sharedpreferences.getString("email", ""));
            }

            // If the key was never written, the toggle keeps the state from the layout instead of
            // being forced off.
            if (sharedpreferences.contains("showPdfPageNo")) {

                if (sharedpreferences.getBoolean("showPdfPageNo", false) == true) {
                    showpdfPageNoToggleBtn.setTextOff("ON");
                    showpdfPageNoToggleBtn.setChecked(true);
                } else {
                    showpdfPageNoToggleBtn.setTextOff("OFF");
                    showpdfPageNoToggleBtn.setChecked(false);
                }

            }

            if (sharedpreferences.contains("pdfEncryption")) {

                if (sharedpreferences.getBoolean("pdfEncryption", false) == true) {
                    pdfPasscodeToggleBtn.setTextOff("ON");
                    pdfPasscodeToggleBtn.setChecked(true);
                } else {
                    pdfPasscodeToggleBtn.setTextOff("OFF");
                    pdfPasscodeToggleBtn.setChecked(false);
                }

            }

            // Only whether the "passcode" key exists is checked, and its value is never read. This
            // code only ever turns the toggle on, never off.
            if (sharedpreferences.contains("passcode")) {

                passcodeToggleBtn.setTextOff("ON");
                passcodeToggleBtn.setChecked(true);

            }

            // Reads the stored index back to a label. For example, a stored 2 sets
            // selectedPdfQuality to 2 and shows "Low". A value outside 0 to 2 changes nothing.
            if (sharedpreferences.contains("pdf_quality")) {

                if (sharedpreferences.getInt("pdf_quality", 0) == 0) {
                    selectedPdfQuality = 0;
                    pdfQualityValueTv.setText("Medium");
                } else if (sharedpreferences.getInt("pdf_quality", 0) == 1) {
                    selectedPdfQuality = 1;
                    pdfQualityValueTv.setText("High");
                } else if (sharedpreferences.getInt("pdf_quality", 0) == 2) {
                    selectedPdfQuality = 2;
                    pdfQualityValueTv.setText("Low");
                }

            }

            // The language is stored as its display name; if the key is missing, it falls back to
            // "English", which maps to index 2.
            String language = langSharedPreferences.getString("language", "English");
            // Turns the stored name back into its row in language_items. For example, "Russian"
            // gives index 7, the same row that setUpLangugageType writes "Russian" from.
            switch (language) {
                case "English":
                    myLanguageTv.setText("English");
                    selectedLanguageType = 2;
                    break;

                case "Chinese":
                    myLanguageTv.setText("Chinese");
                    selectedLanguageType = 1;
                    break;

                case "Arabic":
                    myLanguageTv.setText("Arabic");
                    selectedLanguageType = 0;
                    break;

                case "Hindi":
                    myLanguageTv.setText("Hindi");
                    selectedLanguageType = 4;
                    break;

                case "Russian":
                    myLanguageTv.setText("Russian");
                    selectedLanguageType = 7;
                    break;

                case "Spanish":
                    myLanguageTv.setText("Spanish");
                    selectedLanguageType = 8;
                    break;

                case "French":
                    myLanguageTv.setText("French");
                    selectedLanguageType = 3;
                    break;

                case "Portuguese":
                    myLanguageTv.setText("Portuguese");
                    selectedLanguageType = 6;
                    break;

                case "Indonesian":
                    myLanguageTv.setText("Indonesian");
                    selectedLanguageType = 5;
                    break;
                // An unknown name shows "English" but does not set selectedLanguageType, so the
                // field keeps its current value.
                default:
                    myLanguageTv.setText("English");

                    break;
            }
            // Stored under "pdf_auto_scan_type" as the row index from setUpAutoFilterType. For
            // example, 3 shows "B & W".
            if (sharedpreferences.contains("pdf_auto_scan_type")) {

                if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 0) {
                    selectedAutoFilterType = 0;
                    scanTypeValueTv.setText("Original");
                } else if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 1) {
                    selectedAutoFilterType = 1;
                    scanTypeValueTv.setText("Magic");
                } else if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 2) {
                    selectedAutoFilterType = 2;
                    scanTypeValueTv.setText("Grey");
                } else if (sharedpreferences.getInt("pdf_auto_scan_type", 0) == 3) {
                    selectedAutoFilterType = 3;
                    scanTypeValueTv.setText("B & W");
                }
            }
            // The default of 1 matches the field's starting value, so a missing or unread value
            // still means A4.
            if (sharedpreferences.contains("pdf_format")) {

                // Row order is 0 A3, 1 A4, 2 A5, 3 Legal, 4 business card, 5 post card, 6 Letter,
                // the same as the indices showPdfSizeList stores.
                if (sharedpreferences.getInt("pdf_format", 1) == 1) {
                    selectedPdfFormat = 1;
                    pdfFormatTv.setText("A4");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 0) {
                    selectedPdfFormat = 0;
                    pdfFormatTv.setText("A3");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 2) {
                    selectedPdfFormat = 2;
                    pdfFormatTv.setText("A5");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 3) {
                    selectedPdfFormat = 3;
                    pdfFormatTv.setText("Legal");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 4) {
                    selectedPdfFormat = 4;
                    pdfFormatTv.setText("Bossiness Card");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 5) {
                    selectedPdfFormat = 5;
                    pdfFormatTv.setText("Post Card");
                } else if (sharedpreferences.getInt("pdf_format", 1) == 6) {
                    selectedPdfFormat = 6;
                    pdfFormatTv.setText("Letter");
                }
            }

            // Each index 0 to 8 maps to the same label that setUpImageResolution shows. For
            // example, a stored 4 shows "1748 * 2480".
            if (sharedpreferences.contains("image_resolution")) {

                if (sharedpreferences.getInt("image_resolution", 0) == 0) {
                    imageResolution = 0 ;
                    imageResolutionValueTv.setText("Original");
                    imageResolution = 0 ;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 1) {
                    imageResolution = 1;
                    imageResolutionValueTv.setText("768 * 1280");
                    imageResolution = 1;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 2) {
                    imageResolution = 2;
                    imageResolutionValueTv.setText("1080 * 1920");
                    imageResolution = 2;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 3) {
                    imageResolution = 3;
                    imageResolutionValueTv.setText("1440 * 2560");
                    imageResolution = 3;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 4) {
                    imageResolution = 4;
                    imageResolutionValueTv.setText("1748 * 2480");
                    imageResolution = 4;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 5) {
                    imageResolution = 5;
                    imageResolutionValueTv.setText("2250 * 3000");
                    imageResolution = 5;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 6) {
                    imageResolution = 6;
                    imageResolutionValueTv.setText("2250 * 3900");
                    imageResolution = 6;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 7) {
                    imageResolution = 7;
                    imageResolutionValueTv.setText("2480 * 3508");
                    imageResolution = 7 ;
                } else if (sharedpreferences.getInt("image_resolution", 0) == 8) {
                    imageResolution = 8;
                    imageResolutionValueTv.setText("3508 * 4960");
                    imageResolution = 8;
                }
            }
            if (sharedpreferences.contains("default_color")) {
                // Default color indices are 0 Auto, 1 Original, 2 Magic Color, 3 Grey, 4 Black and
                // White, as written by showDefaultColorList.
                if (sharedpreferences.getInt("default_color", 0) == 0) {
                    selectedDefaultColor = 0;
                    defaultColorValueTv.setText("Auto");
                } else if (sharedpreferences.getInt("default_color", 0) == 1) {
                    selectedDefaultColor = 1;
                    defaultColorValueTv.setText("Original");
                } else if (sharedpreferences.getInt("default_color", 0) == 2) {
                    selectedDefaultColor = 2;
                    defaultColorValueTv.setText("Magic Color");
                } else if (sharedpreferences.getInt("default_color", 0) == 3) {
                    selectedDefaultColor = 3;
                    defaultColorValueTv.setText("Grey");
                } else if (sharedpreferences.getInt("default_color", 0) == 4) {
                    selectedDefaultColor = 4;
                    defaultColorValueTv.setText("Black and White");
                }
            }

            // This branch runs only if the key exists. getString returns the stored string here,
            // and the fallback write below runs only if that string is null.
            if (sharedpreferences.contains("pdfPassword")) {
                password = sharedpreferences.getString("pdfPassword", "");
                if (password != null) {
                    // Shows the saved password as plain text on the settings screen and in the
                    // field that setUpPdfPassword later prefills.
                    pdfPasswordTv.setText(password);
                } else {
                    SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                            getLifecycleActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefNew.edit();
                    editor.putString("pdfPassword", "123456");
                    editor.apply();
                    pdfPasswordTv.setText("123456");
                }
            }

            // Like the password block, this runs only when the footer key exists. The default in
            // getString only applies if the key is absent, which the contains check already rules
            // out.
            if (sharedpreferences.contains("pdfFooterText")) {
                footerText = sharedpreferences.getString("pdfFooterText", "Created By: Sign Doc");
                if (footerText != null) {
                    pdfFotterTv.setText(footerText);
                } else {
                    SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref",
                            getLifecycleActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefNew.edit();
                    editor.putString("pdfFooterText", footerText);
                    editor.apply();
                    pdfFotterTv.setText(footerText);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the soft keyboard for the window only if the view actually took focus. The dialogs
     * call this after rejecting input, so the user can type again at once.
     */
    public void requestFocus(View view) {
        if (view.requestFocus()) {
            getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Every menu item is passed on to the superclass; this fragment handles none of them itself.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the shared action bar with the settings title and an up arrow. The superclass method
     * runs first, so these settings win over anything it sets.
     */
    @Override
    public void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle(getResources().getString(R.string.action_settings));
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hides the send and reset items while this screen is showing. Each lookup is null-checked, so
     * a menu without those items is left as it is.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if ((menu.findItem(R.id.send)) != null) {
            menu.findItem(R.id.send).setVisible(false);
        }

        if ((menu.findItem(R.id.reset)) != null) {
            menu.findItem(R.id.reset).setVisible(false);
        }
    }

    /**
     * Matches the tapped view by identity against the stored fields. The first two checks are
     * separate ifs and the rest form one else-if chain, but each view appears in only one test, so
     * at most one action runs.
     */
    @Override
    public void onClick(View view) {
        try {

            if (view.equals(pdfFotterTv)) {
                // The footer editor opens directly if MainActivity.packageName equals the running
                // package, or if Constants.SHOW_ADS is false; in every other case the tap goes to
                // the upgrade screen.
                if (MainActivity.packageName.equals(getLifecycleActivity().getPackageName())) {
                    ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfFooter SettFrag");
                    setUpPdfFooter(pdfFotterTv.getText().toString());
                } else {
                    if (Constants.SHOW_ADS == false) {
                        ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfFooter SettFrag");
                        setUpPdfFooter(pdfFotterTv.getText().toString());
                    } else {
                        goToUpgradeHomePage();
                    }
                }
            }

            // The label tap still prefills from the value view's text, so both views open the
            // dialog with the same content.
            if (view.equals(pdfFotterLabelTv)) {
                if (MainActivity.packageName.equals(getLifecycleActivity().getPackageName())) {
                    ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfFooter SettFrag");
                    setUpPdfFooter(pdfFotterTv.getText().toString());
                } else {
                    if (Constants.SHOW_ADS == false) {
                        ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfFooter SettFrag");
                        setUpPdfFooter(pdfFotterTv.getText().toString());
                    } else {
                        goToUpgradeHomePage();
                    }
                }
            }
            if (view.equals(passcodeTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("passcodeTv SettFrag");
                // CommonBaseActivity picks its screen from the "flowType" extra; this screen sends
                // 4 for the passcode setup and 1 for feedback.
                Intent inteAddPassCode = new Intent(getLifecycleActivity(), CommonBaseActivity.class);
                inteAddPassCode.putExtra("flowType", 4);
                startActivity(inteAddPassCode);
            }

            else if (view.equals(imageResolutionValueTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("imageResolutionValueTv SettFrag");
                setUpImageResolution();
            } else if (view.equals(pdfPasswordTv)) {
                // The password editor is gated the same way as the footer editor.
                if (MainActivity.packageName.equals(getLifecycleActivity().getPackageName())) {
                    ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfPasswordTv SettFrag");
                    setUpPdfPassword(pdfPasswordTv.getText().toString());
                } else {
                    if (Constants.SHOW_ADS == false) {
                        ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfFooter SettFrag");
                        setUpPdfPassword(pdfPasswordTv.getText().toString());
                    } else {
                        goToUpgradeHomePage();
                    }
                }
            } else if (view.equals(pdfQualityValueTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfQualityValueTv SettFrag");
                setUpPdfQuality();
            } else if (view.equals(scanTypeLabel)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("scanTypeLabel SettFrag");
                setUpAutoFilterType();
            } else if (view.equals(scanTypeValueTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("scanTypeValueTv SettFrag");
                setUpAutoFilterType();
            } else if (view.equals(myLanguageTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("langugage SettFrag");
                setUpLangugageType();
            } else if (view.equals(myEmailTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("myEmailTv SettFrag");
                addEmailId();
            } else if (view.equals(pdfFormatTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfFormatTv SettFrag");
                showPdfSizeList();
            } else if (view.equals(defaultColorValueTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("defaultColorValueTv SettFrag");
                showDefaultColorList();
            } else if (view.equals(pdfPageSize)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("pdfPageSize SettFrag");
                showPdfSizeList();
            } else if (view.equals(defaultColorTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("defaultColorTv SettFrag");
                showDefaultColorList();
            } else if (view.equals(feedbackTv)) {
                ((CommonBaseActivity)getLifecycleActivity()).onEventCapture("feedbackTv SettFrag");
                // Feedback is shown in CommonBaseActivity using flowType 1, not in a dialog inside
                // this fragment.
                Intent feedbackIntent = new Intent(getLifecycleActivity(), CommonBaseActivity.class);
                feedbackIntent.putExtra("flowType", 1);
                startActivity(feedbackIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLEAR_TOP means that if the upgrade activity is already in the task, the activities above it
     * are finished and that instance comes to the front instead of a second one being stacked.
     */
    private void goToUpgradeHomePage() {
        Intent intent = new Intent(getLifecycleActivity(), com.litekite.inappbilling.view.activity.HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens a single-choice list with the saved resolution already selected. The stored int is the
     * row index itself; for example, picking row 2 stores 2 and shows "1080 * 1920", which
     * initLayout maps back the same way.
     */
    private void setUpImageResolution() {
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.image_resolution)
                .items(R.array.image_resolution_items)
                .itemsCallbackSingleChoice(imageResolution, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            imageResolution = 0;
                            imageResolutionValueTv.setText("Original");
                            imageResolution = 0;
                        } else if (which == 1) {
                            imageResolution = 1;
                            imageResolutionValueTv.setText("768 * 1280");
                            imageResolution = 1;
                        } else if (which == 2) {
                            imageResolution = 2;
                            imageResolutionValueTv.setText("1080 * 1920");
                            imageResolution = 2;
                        } else if (which == 3) {
                            imageResolution = 3;
                            imageResolutionValueTv.setText("1440 * 2560");
                            imageResolution = 3;
                        } else if (which == 4) {
                            imageResolution = 4;
                            imageResolutionValueTv.setText("1748 * 2480");
                            imageResolution = 4;
                        } else if (which == 5) {
                            imageResolution = 5;
                            imageResolutionValueTv.setText("2250 * 3000");
                            imageResolution = 5;
                        } else if (which == 6) {
                            imageResolution = 6;
                            imageResolutionValueTv.setText("2250 * 3900");
                            imageResolution = 6;
                        } else if (which == 7) {
                            imageResolution = 7;
                            imageResolutionValueTv.setText("2480 * 3508");
                            imageResolution = 7 ;
                        } else if (which == 8) {
                            imageResolution = 8;
                            imageResolutionValueTv.setText("3508 * 4960");
                            imageResolution = 8;
                        }
                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        // Saves which as it is, so the stored value depends on the row order in
                        // image_resolution_items staying in step with the labels here and in
                        // initLayout.
                        editor.putInt("image_resolution", which);
                        editor.apply();
                        // Returning true accepts the choice, so the row stays selected in the
                        // list.
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();

    }

    /**
     * The text argument is used only when footerText is null. Once a footer has been loaded or
     * saved, the value in memory wins over the label text.
     */
    private void setUpPdfFooter(final String text) {
        final Dialog dialog = new Dialog(getLifecycleActivity());
        dialog.setContentView(R.layout.pdf_footer_text);

        final EditText editText = dialog.findViewById(R.id.folderNameEt);
        editText.setText(text);
        if (footerText != null) {
            editText.setText(footerText);
        }

        Button declineButton = dialog.findViewById(R.id.cancelBtn);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button saveButton = dialog.findViewById(R.id.btBetaSignIn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden both before and after the dialog is dismissed, so it does
                // not stay open over the settings screen.
                hideKeyboard();

                SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = prefNew.edit();
                // Any text is accepted, including an empty string, because there is no check here
                // as there is in the password dialog.
                editor.putString("pdfFooterText", editText.getText().toString());
                editor.apply();

                // The label, the store and footerText are updated, so reopening the dialog shows
                // the saved text.
                pdfFotterTv.setText(editText.getText().toString());
                footerText = editText.getText().toString();

                dialog.dismiss();

                hideKeyboard();

            }
        });

        dialog.show();
    }

    /**
     * Prefills from the password field in memory when it is set, and otherwise from the label text
     * passed in. A blank entry is rejected before anything is stored.
     */
    private void setUpPdfPassword(final String text) {
        final Dialog dialog = new Dialog(getLifecycleActivity());
        dialog.setContentView(R.layout.pdf_password_layout);

        final EditText editText = dialog.findViewById(R.id.folderNameEt);
        editText.setText(text);
        if (password != null) {
            editText.setText(password);
        }

        Button declineButton = dialog.findViewById(R.id.cancelBtn);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button saveButton = dialog.findViewById(R.id.btBetaSignIn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // This local variable hides the password field, so the field is reached through
                // SettingsFragment.this.password below.
                String password = editText.getText().toString().trim();
                // The check uses the trimmed text, but the text saved below is untrimmed. For
                // example, "   " is rejected, while " ab " is stored with its spaces.
                if (password.equals("")) {
                    showToast(getLifecycleActivity().getResources().getString(R.string.please_enter_password));
                    requestFocus(editText);

                } else {
                    SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefNew.edit();
                    // Saves under "pdfPassword", the key that initLayout checks to fill
                    // pdfPasswordTv when the screen is built again.
                    editor.putString("pdfPassword", editText.getText().toString());
                    editor.apply();

                    // The password field is updated too, so reopening the dialog on this screen
                    // prefills the saved value.
                    pdfPasswordTv.setText(editText.getText().toString());
                    SettingsFragment.this.password = editText.getText().toString();

                    dialog.dismiss();

                    hideKeyboard();
                }

            }
        });

        dialog.show();
    }

    /**
     * Keeps the row index in selectedLanguageType but saves the display name. initLayout then
     * turns that name back into an index with its switch.
     */
    private void setUpLangugageType() {
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.language)
                .items(R.array.language_items)
                .itemsCallbackSingleChoice(selectedLanguageType, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            selectedLanguageType = 0;
                            myLanguageTv.setText("Arabic");
                        } else if (which == 1) {
                            selectedLanguageType = 1;
                            myLanguageTv.setText("Chinese");
                        } else if (which == 2) {
                            selectedLanguageType = 2;
                            myLanguageTv.setText("English");
                        } else if (which == 3) {
                            selectedLanguageType = 3;
                            myLanguageTv.setText("French");
                        }

                        // This starts a second if chain, separate from the one above. The two
                        // chains test different values of which, so only one branch can run.
                        if (which == 4) {
                            selectedLanguageType = 4;
                            myLanguageTv.setText("Hindi");
                        } else if (which == 5) {
                            selectedLanguageType = 5;
                            myLanguageTv.setText("Indonesian");
                        } else if (which == 6) {
                            selectedLanguageType = 6;
                            myLanguageTv.setText("Portuguese");
                        } else if (which == 7) {
                            selectedLanguageType = 7;
                            myLanguageTv.setText("Russian");
                        }  else if (which == 8) {
                            selectedLanguageType = 8;
                            myLanguageTv.setText("Spanish");
                        }
                        // Writes to "langPrefrence", not "settingPref", under the key that
                        // initLayout reads through langSharedPreferences.
                        SharedPreferences langPrefNew = getLifecycleActivity().getSharedPreferences("langPrefrence", getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor langEditor = langPrefNew.edit();
                        langEditor.putString("language", myLanguageTv.getText().toString());
                        // commit writes to disk before it returns, so the chosen language is saved
                        // by the time the callback returns.
                        langEditor.commit();
                        langEditor.apply();
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();

    }

    /**
     * Opens a single-choice list for the automatic scan filter. The choice is saved under
     * "pdf_auto_scan_type" and also copied into Common.scanAutoFilter for code in this process.
     */
    private void setUpAutoFilterType() {
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.scan_auto_filter_type)
                .items(R.array.scan_filter_items)
                .itemsCallbackSingleChoice(selectedAutoFilterType, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            selectedAutoFilterType = 0;
                            scanTypeValueTv.setText("Original");
                            // The static copy on Common updates right away, and the saved
                            // preference carries the choice into later launches.
                            Common.scanAutoFilter = 0;
                        } else if (which == 1) {
                            selectedAutoFilterType = 1;
                            scanTypeValueTv.setText("Magic");
                            Common.scanAutoFilter = 1;
                        } else if (which == 2) {
                            selectedAutoFilterType = 2;
                            scanTypeValueTv.setText("Grey");
                            Common.scanAutoFilter = 2;
                        } else if (which == 3) {
                            selectedAutoFilterType = 3;
                            scanTypeValueTv.setText("B & W");
                            Common.scanAutoFilter = 3;
                        }
                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        // Saves the row index, which matches the value just assigned to
                        // Common.scanAutoFilter.
                        editor.putInt("pdf_auto_scan_type", which);
                        editor.apply();
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();

    }

    /**
     * Works the same way as the filter dialog, but for PDF quality, using the "pdf_quality" key
     * and Common.pdfQuality as the static copy.
     */
    private void setUpPdfQuality() {
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.pdf_qualilty)
                .items(R.array.pdf_quality_items)
                .itemsCallbackSingleChoice(selectedPdfQuality, (dialog, itemView, which, text) -> {
                    if (which == 0) {
                        selectedPdfQuality = 0;
                        pdfQualityValueTv.setText("Medium");
                        Common.pdfQuality = 0;
                    } else if (which == 1) {
                        selectedPdfQuality = 1;
                        pdfQualityValueTv.setText("High");
                        Common.pdfQuality = 1;
                    } else if (which == 2) {
                        selectedPdfQuality = 2;
                        pdfQualityValueTv.setText("Low");
                        Common.pdfQuality = 2;
                    }
                    SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefNew.edit();
                    editor.putInt("pdf_quality", which);
                    editor.apply();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();
    }

    /**
     * Opened from both pdfFormatTv and pdfPageSize. The chosen row goes to selectedPdfFormat, to
     * the static MainActivity.pdfFormat, and to "pdf_format".
     */
    public void showPdfSizeList() {
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.pdf_size)
                .items(R.array.pdf_size_items)
                .itemsCallbackSingleChoice(selectedPdfFormat, (dialog, itemView, which, text) -> {
                    if (which == 0) {
                        selectedPdfFormat = 0;
                        pdfFormatTv.setText("A3");
                        // MainActivity.pdfFormat uses the same index as the saved preference, so
                        // for example 0 means A3 in both places.
                        MainActivity.pdfFormat = 0;
                    } else if (which == 1) {
                        selectedPdfFormat = 1;
                        pdfFormatTv.setText("A4");
                        MainActivity.pdfFormat = 1;
                    } else if (which == 2) {
                        selectedPdfFormat = 2;
                        pdfFormatTv.setText("A5");
                        MainActivity.pdfFormat = 2;
                    } else if (which == 3) {
                        selectedPdfFormat = 3;
                        pdfFormatTv.setText("Legal");
                        MainActivity.pdfFormat = 3;
                    } else if (which == 4) {
                        selectedPdfFormat = 4;
                        pdfFormatTv.setText("Bussiness Card");
                        MainActivity.pdfFormat = 4;
                    } else if (which == 5) {
                        selectedPdfFormat = 5;
                        pdfFormatTv.setText("Post Card");
                        MainActivity.pdfFormat = 5;
                    } else if (which == 6) {
                        selectedPdfFormat = 6;
                        pdfFormatTv.setText("Letter");
                        MainActivity.pdfFormat = 6;
                    }
                    SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefNew.edit();
                    editor.putInt("pdf_format", which);
                    editor.apply();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();

    }

    /**
     * Picks the default color, saved by row index under "default_color".
     */
    public void showDefaultColorList() {
        // Unlike the quality, filter and size dialogs, this one copies the choice into no static
        // field; it is saved only in "settingPref".
        new MaterialDialog.Builder(getLifecycleActivity())
                .title(R.string.default_color)
                .items(R.array.default_color_items)
                .itemsCallbackSingleChoice(selectedDefaultColor, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            selectedDefaultColor = 0;
                            defaultColorValueTv.setText("Auto");
                        } else if (which == 1) {
                            selectedDefaultColor = 1;
                            defaultColorValueTv.setText("Original");
                        } else if (which == 2) {
                            selectedDefaultColor = 2;
                            defaultColorValueTv.setText("Magic Color");
                        } else if (which == 3) {
                            selectedDefaultColor = 3;
                            defaultColorValueTv.setText("Grey");
                        } else if (which == 4) {
                            selectedDefaultColor = 4;
                            defaultColorValueTv.setText("Black and White");
                        }

                        SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefNew.edit();
                        editor.putInt("default_color", which);
                        editor.apply();
                        return true;
                    }
                })
                .positiveText(R.string.choose)
                .show();

    }

    /**
     * Asks for an email address typed by hand and saves it under "email", the same key that the
     * Drive sign-in writes and the Drive sign-out clears.
     */
    public void addEmailId() {
        final Dialog dialog = new Dialog(getLifecycleActivity());
        dialog.setContentView(R.layout.email_id_input_layout);
        dialog.setTitle("My Email");

        // The field starts empty; it is not filled from the stored email.
        final EditText editText = dialog.findViewById(R.id.folderNameEt);

        Button declineButton = dialog.findViewById(R.id.cancelBtn);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button saveButton = dialog.findViewById(R.id.btBetaSignIn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The Android EMAIL_ADDRESS pattern must match the whole text, so an empty field
                // is rejected with the same toast as a malformed address.
                if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()) {
                    showToast(getResources().getString(R.string.valid_email_required));
                    requestFocus(editText);

                } else {
                    SharedPreferences prefNew = getLifecycleActivity().getSharedPreferences("settingPref", getLifecycleActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefNew.edit();
                    editor.putString("email", editText.getText().toString());
                    editor.apply();

                    // Both the label and the stored value are updated, but the Drive account and
                    // mDriveServiceHelper are left as they are.
                    myEmailTv.setText(editText.getText().toString());

                    dialog.dismiss();

                    hideKeyboard();
                }

            }
        });

        dialog.show();

    }

    public void onWindowFocusChanged(boolean isFocus) {

    }

    /**
     * The TAG used in the Log calls above is not declared in this class, so it comes from the
     * superclass.
     */
    @Override
    public void setTAG(String s) {

    }


}
