/*
 * Shows one scanned page, runs on-device text recognition on it, and lets the user flip between
 * the image and the extracted text, then copy, share, export to PDF or delete the page.
 * onViewCreated aligns PreviewImageActivity.selectedPos with selectedImageUri, loads that file
 * into the preview, wires the top menu and the image/text switch, and starts recognition when a
 * network is reported. runTextRecognition decodes the image, shows a loader and hands results to
 * processTextRecognitionResult, which joins the text blocks into the EditText. Static state in
 * PreviewImageActivity, DocumentsListActivity and MainActivity connects these steps, and a delete
 * rebuilds that state before closing the activity.
 */
package org.renvavel.docscanner.mlkit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.print.PrintHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.litekite.inappbilling.view.activity.StoreActivity;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.fragment.PreviewFragment;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.helper.SwitchMultiButton;

public class PreviewOcrFragment extends BaseFragment implements View.OnClickListener {

    /**
     * context and activity both hold the base activity, set in setContext; the toasts in the
     * delete dialog use context.
     */
    Activity activity;
    Context context;
    ImageView refreshAgain,imagePreviewIv;
    SwitchMultiButton regSwitchBtn;
    EditText textEt;
    CreatePdfAndPreview createPdfAndPreview;
    Bitmap mSelectedImage;
    /**
     * recognizedText holds the last joined recognition result and is reset to empty at the start
     * of each result pass.
     */
    String filename,recognizedText="";
    CreateZipFile createZipFile;

    public static PreviewOcrFragment newInstance() {
        return new PreviewOcrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_preview_ocr_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup is printed and setup stops there, so views after the failing
        // step stay unwired.
        try {
            setContext();
            getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);

            BottomNavigationView navigation;

            imagePreviewIv = view.findViewById(R.id.imagePreviewIv);

            // Re-sync the selected position with the selected image path
            if(!(PreviewImageActivity.selectedImageUri).equals(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos))) {
                // If no entry matches selectedImageUri, selectedPos keeps its old value; e.g. a
                // URI found at index 0 while selectedPos is 2 sets selectedPos to 0.
                for(int i =0; i<DocumentsListActivity.imagesList.size(); i++) {
                    if ((PreviewImageActivity.selectedImageUri).equals(DocumentsListActivity.imagesList.get(i))) {
                        PreviewImageActivity.selectedPos = i;
                        break;
                    }
                }
            }

            // The preview is loaded from the list entry at selectedPos, while recognition later
            // decodes selectedImageUri directly.
            File imgFile = new  File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
            Uri myUri = Uri.fromFile(imgFile);
            filename = imgFile.getName();
            // Disk and memory caching are both off, so Glide reads the file fresh each time.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(getLifecycleActivity()).load(myUri).apply(options).into(imagePreviewIv);

            navigation = view.findViewById(R.id.navigation_menu_top);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop);

            refreshAgain = view.findViewById(R.id.refreshAgain);
            refreshAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recognition re-runs only when the network check passes.
                    if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        // The field is cleared to a single space before the new result arrives, so
                        // the old text does not remain under the loader.
                        textEt.setText(" ");
                        runTextRecognition();
                    }
                }
            });

            regSwitchBtn = view.findViewById(R.id.regSwitchBtn);
            textEt = view.findViewById(R.id.textEt);
            // The listener matches the tab label text: the image tab hides the EditText and the
            // text tab hides the image; INVISIBLE keeps each view's layout space.
            regSwitchBtn.setText(getString(R.string.img_lable), getString(R.string.text_lable)).setOnSwitchListener((position, tabText) -> {
                if (tabText.equals(getString(R.string.img_lable))) {
                    textEt.setVisibility(View.INVISIBLE);
                    imagePreviewIv.setVisibility(View.VISIBLE);
                } else if (tabText.equals(getString(R.string.text_lable))) {
                    textEt.setVisibility(View.VISIBLE);
                    imagePreviewIv.setVisibility(View.INVISIBLE);
                }
            });
            // Index 1 is the second tab passed to setText, the text label.
            regSwitchBtn.setSelectedTab(1);

            if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                runTextRecognition();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }


    private void runTextRecognition() {

        try {
            // The loader stays up until a success, empty result, failure or caught exception path
            // calls hideLoader.
            ScanActivity.showLoader(getLifecycleActivity().getResources().getString(R.string.detecting_text));
            mSelectedImage = BitmapFactory.decodeFile(PreviewImageActivity.selectedImageUri);
            // If decodeFile returns null, fromBitmap throws, and the catch below hides the loader
            // shown above.
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(mSelectedImage);
            // The on-device recognizer is used, and its result arrives asynchronously in one of
            // the two listeners below.
            FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance()
                    .getOnDeviceTextRecognizer();
            detector.processImage(image)
                    .addOnSuccessListener(
                            texts -> processTextRecognitionResult(texts))
                    .addOnFailureListener(
                            e -> {
                                e.printStackTrace();
                                ScanActivity.hideLoader();
                                new MaterialDialog.Builder(getLifecycleActivity())
                                        .title("Alert")
                                        .content("No text found.")
                                        .positiveText(R.string.OK)
                                        .cancelable(false)
                                        .iconRes(R.drawable.ic_dialog_alert)
                                        .onPositive((dialog, which) -> {
                                            ScanActivity.hideLoader();
                                        }).show();
                            });
        }catch (Exception e) {
            e.printStackTrace();
            ScanActivity.hideLoader();
            showToast("Error! Please try Again!");
        }
    }


    /**
     * Takes the text blocks from a recognition result, joins them into recognizedText and shows
     * them in textEt.
     */
    private void processTextRecognitionResult(FirebaseVisionText texts) {
        try {
            List<FirebaseVisionText.TextBlock> blocks = texts.getTextBlocks();
            recognizedText = "";
            // With no blocks, an alert is shown and the method returns with recognizedText empty
            // and textEt left as it was.
            if (blocks.size() == 0) {
                new MaterialDialog.Builder(getLifecycleActivity())
                        .title(getLifecycleActivity().getResources().getString(R.string.alert))
                        .content(getLifecycleActivity().getResources().getString(R.string.no_text_found))
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .onPositive((dialog, which) -> {
                        }).show();
                ScanActivity.hideLoader();
                return;
            }
            // Blocks are joined by a line break, so the last line of one block does not run into
            // the first line of the next.
            for (int i = 0; i < blocks.size(); i++) {
                String block = blocks.get(i).getText();
                // Example: blocks "ABC" and "DEF" give "ABC" at i=0 and "ABC\nDEF" at i=1, with no
                // trailing line break.
                recognizedText = recognizedText + (i > 0 ? "\n" : "") + block;
            }
            textEt.setText(recognizedText);
            ScanActivity.hideLoader();
            hideKeyboard();
        }catch (Exception e) {
            // An exception here is only printed, so the loader is not hidden on this path.
            e.printStackTrace();
        }
    }

    /**
     * Handles the top menu: back, PDF export, copy, share and delete, each identified by item id.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                // Back, share and delete return true; PDF and copy fall through to the final
                // return.
                if (item.getItemId() == R.id.navigation_back) {
                    getLifecycleActivity().onBackPressed();
                    return true;
                } else if (item.getItemId() == R.id.navigation_pdf) {
                    // A one-element list holding the current page's path, so the PDF covers this
                    // page only.
                    ArrayList<String> fileList = new ArrayList<>();
                    fileList.add(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    try {
                        // Output goes under the app's private files directory in PdfFiles, with
                        // DocumentsListActivity.key passed along; a failure here is printed and
                        // nothing else happens.
                        createPdfAndPreview.createPdf(getLifecycleActivity().getFilesDir() + "/PdfFiles/", CreatePdfAndPreview.PREVIEW, fileList, DocumentsListActivity.key, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getItemId() == R.id.navigation_copy) {
                    // Copies what is in the EditText at this moment, including any edits the user
                    // made, not recognizedText.
                    ClipboardManager clipboard = (ClipboardManager) getLifecycleActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip  =   ClipData.newPlainText("Ocr Result",textEt.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    showToast("Ocr Data copied to Clipboard.");
                } else if (item.getItemId() == R.id.navigation_share) {
                    // Shares the EditText contents as plain text through the system chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ocr Result");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textEt.getText().toString());
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                    return true;
                }else if (item.getItemId() == R.id.navigation_delete) {

                    // The dialog cannot be dismissed by tapping outside; only OK or Cancel closes
                    // it.
                    new MaterialDialog.Builder(getLifecycleActivity())
                            .content("Are you sure to delete this Image!")
                            .positiveText(R.string.OK)
                            .negativeText(R.string.CANCEL)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(R.color.ytl_theme_blue_color)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.cancel();
                                    // The path is read when OK is pressed, from the current list
                                    // and selectedPos.
                                    File file = new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                    if (file.exists()) {
                                        boolean deleted = file.delete();
                                        if (deleted) {
                                            Toast.makeText(context, "File Deleted Successfully.", Toast.LENGTH_LONG).show();
                                            // The directory map and image list are rebuilt before
                                            // the activity closes, so other screens read the list
                                            // without the deleted file.
                                            updateRootDirectory();
                                            getLifecycleActivity().finish();
                                        } else {
                                            Toast.makeText(context, "Error,Please try again later.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            })
                            .onNegative((dialog, which) -> {
                                dialog.cancel();
                            }).show();
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached after the PDF and copy branches and after a caught exception; returning
            // false leaves the menu item unselected.
            return false;
        }
    };

    /**
     * Offers a purchase dialog whose Upgrade button opens StoreActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, and whose other button just closes it.
     */
    private void showUpgradeDialog(){
        MaterialDialog dialog = new MaterialDialog.Builder(getLifecycleActivity())
                .customView(R.layout.free_quota_over_layout, true)
                .positiveColorRes(R.color.green)
                .positiveText("Upgrade")
                .negativeText("MayBe Later")
                .negativeColorRes(R.color.red_text)
                .onPositive((dialog1, which) -> {
                    Intent intentWB = new Intent(getLifecycleActivity(), StoreActivity.class);
                    intentWB.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentWB);
                }).onNegative((dialog12, which) -> {
                    dialog12.cancel();
                }).show();
    }

    /**
     * Must run before createPdfAndPreview or context is used; onViewCreated calls it first.
     */
    private void setContext(){
        context = getBaseActivity();
        activity = getBaseActivity();
        createZipFile = new CreateZipFile(context,activity);
        createPdfAndPreview = new CreatePdfAndPreview(context,activity);
    }

    @Override
    public void setTAG(String tag) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Prints the decoded image scaled to fit the page; any exception is printed and shown as a
     * short toast.
     */
    private void doPrint(String imgPath) {
        try {
            PrintHelper photoPrinter = new PrintHelper(getLifecycleActivity());
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            photoPrinter.printBitmap("A-One Scanner Print", BitmapFactory.decodeFile(imgPath));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getLifecycleActivity(),"Error! Please try Again!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Rescans the app's PdfConverter folder into MainActivity.directoryList and refreshes
     * DocumentsListActivity.imagesList from it.
     */
    private void updateRootDirectory() {
        org.renvavel.docscanner.helper.Utils utils = new org.renvavel.docscanner.helper.Utils(getLifecycleActivity());
        // folderSortOrder 1 orders keys with DescOrder; any other value uses the TreeMap's natural
        // key order.
        if (MainActivity.folderSortOrder == 1)
            MainActivity.directoryList = new TreeMap<>(new org.renvavel.docscanner.helper.Utils.DescOrder());
        else
            MainActivity.directoryList = new TreeMap<>();
        File root = new File(getLifecycleActivity().getFilesDir().getPath(), "/PdfConverter");
        // displayDirectoryContents is expected to fill MainActivity.directoryList, which was just
        // replaced by an empty map.
        utils.displayDirectoryContents(root, false);
        // If the rescanned map has no entry for key, TreeMap.get returns null and imagesList
        // becomes null.
        DocumentsListActivity.imagesList = MainActivity.directoryList.get(DocumentsListActivity.key);
    }
}
