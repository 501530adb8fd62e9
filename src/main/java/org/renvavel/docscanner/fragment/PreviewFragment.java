/*
 * Pages through the images of the open document, the shared static
 * DocumentsListActivity.imagesList, in a ViewPager with a "current  /  total" counter, starting on
 * the page named by PreviewImageActivity.selectedImageUri and selectedPos. Two navigation bars act
 * on the visible page. Each handler first copies the pager position into the static selectedPos,
 * then opens erase, compress, share, delete, crop, edit, signature, annotate or rotate screens
 * with that image's path. On resume and after certain results, the document folder is rescanned
 * into MainActivity.directoryList. imagesList is then refetched by DocumentsListActivity.key, and
 * the adapter is rebuilt with selectedPos clamped. A one-time tap-target intro is controlled by a
 * shared-preferences flag.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.divyanshu.draw.activity.DrawingActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.utils.Common;

import java.io.File;
import java.util.TreeMap;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.EraseContentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.RemoveBackgroundPreviewActivity;
import org.renvavel.docscanner.adapter.CustomPagerAdapter;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.stickerview.NewImageEditStickerActivity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class PreviewFragment extends BaseFragment implements View.OnClickListener {
    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    TextView pageIndex;
    /**
     * context and activity both point at the base activity and are assigned in setContext, which
     * onViewCreated calls before anything else.
     */
    Context context;
    Activity activity;
    CreatePdfAndPreview createPdfAndPreview;
    CreateZipFile createZipFile;

    public static PreviewFragment newInstance() {
        return new PreviewFragment();
    }

    public PreviewFragment() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must run first, because the toasts and the zip and PDF helpers all use context.
            setContext();
            mCustomPagerAdapter = new CustomPagerAdapter(getLifecycleActivity(), DocumentsListActivity.imagesList);
            pageIndex = view.findViewById(R.id.pageIndex);
            mViewPager = view.findViewById(R.id.pager);
            mViewPager.setAdapter(mCustomPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Keeps the counter one-based. For example, page position 0 of five images shows
                // "1  /  5".
                @Override
                public void onPageSelected(int position) {
                    pageIndex.setText((position + 1) + "  /  " + DocumentsListActivity.imagesList.size());
                }
            });
            // The stored position may no longer point at the stored URI. If so, the list is
            // searched for that URI and selectedPos takes its index; if the URI is absent,
            // selectedPos keeps its old value. For example, a URI now at index 3 with selectedPos
            // 1 moves the pager to page 4 and shows "4  /  n".
            if (!PreviewImageActivity.selectedImageUri.equals(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos))) {
                for (int i = 0; i < DocumentsListActivity.imagesList.size(); i++) {
                    if (PreviewImageActivity.selectedImageUri.equals(DocumentsListActivity.imagesList.get(i))) {
                        PreviewImageActivity.selectedPos = i;
                        break;
                    }
                }
                mViewPager.setCurrentItem(PreviewImageActivity.selectedPos);
                pageIndex.setText((PreviewImageActivity.selectedPos + 1) + "  /  " + DocumentsListActivity.imagesList.size());
            } else {
                mViewPager.setCurrentItem(PreviewImageActivity.selectedPos);
                mCustomPagerAdapter.notifyDataSetChanged();
                pageIndex.setText((PreviewImageActivity.selectedPos + 1) + "  /  " + DocumentsListActivity.imagesList.size());
            }
            // The bar at the top, navigation_menu_top, gets the top-bar listener (back, erase,
            // compress, share, delete) and the bar at the bottom, navigation_menu, gets the edit
            // listener.
            BottomNavigationView bottomNavigationViewTop = view.findViewById(R.id.navigation_menu_top);
            bottomNavigationViewTop.setOnNavigationItemSelectedListener(
                    mOnNavigationItemSelectedListenerTop);
            BottomNavigationView bottomNavigationView = view.findViewById(R.id.navigation_menu);
            bottomNavigationView.setOnNavigationItemSelectedListener(
                    mOnNavigationItemSelectedListener);
            // Records the visible page in the static fields before opening text recognition,
            // because openTextRecognition puts no image on its intent.
            view.findViewById(R.id.ocrBtn).setOnClickListener(v -> {
                PreviewImageActivity.selectedPos = mViewPager.getCurrentItem();
                PreviewImageActivity.selectedImageUri = DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos);
                openTextRecognition();
            });

            SharedPreferences pref = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
            // Defaults to true, so the intro appears on the first visit until the second prompt
            // writes false.
            boolean showInfoPrev = pref.getBoolean("show_info_preview_page", true);
            if(showInfoPrev){
                showPrompt(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two prompts in order: first the bottom edit bar, then the top bar. Only the second
     * prompt has a state listener, so the flag is cleared only when the user presses on or outside
     * that second prompt.
     */
    private void showPrompt(View view) {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();
        MaterialTapTargetPrompt.Builder prompt1 = new MaterialTapTargetPrompt.Builder(getLifecycleActivity())
                .setTarget(view.findViewById(R.id.navigation_menu))
                .setPrimaryText(getLifecycleActivity().getResources().getString(R.string.crop_sign_edit_anotate))
                .setSecondaryText(getLifecycleActivity().getResources().getString(R.string.click_on_the_icon_to_edit_the_document))
                .setPromptFocal(new RectanglePromptFocal());
        sequence.addPrompt(prompt1);

        MaterialTapTargetPrompt.Builder prompt2 = new MaterialTapTargetPrompt.Builder(getLifecycleActivity())
                .setTarget(view.findViewById(R.id.navigation_menu_top))
                .setPrimaryText(getLifecycleActivity().getResources().getString(R.string.compress_erase_share_delete))
                .setSecondaryText(getLifecycleActivity().getResources().getString(R.string.click_on_the_icon_to_edit_the_document))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // once the last prompt is acted on, stop showing the intro on this page
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                            SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("show_info_preview_page", false);
                            editor.apply();
                        }
                    }
                });
        sequence.addPrompt(prompt2);

        sequence.show();
    }

    /**
     * Handles the top bar. It returns true for a handled item and false for any other item or
     * after a caught exception, which tells the navigation view whether to treat the item as
     * selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                // Syncs the shared position with the pager before any branch reads it.
                PreviewImageActivity.selectedPos = mViewPager.getCurrentItem();
                if (item.getItemId() == R.id.navigation_back) {
                    getLifecycleActivity().onBackPressed();
                    return true;
                } else if (item.getItemId() == R.id.navigation_erase) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_erase PrevFrag");
                    try {
                        // Single-choice dialog preselected on index 0. The callback matches the
                        // chosen label against the localized strings, so the labels in
                        // sort_erase_option must equal those string resources.
                        new MaterialDialog.Builder(getLifecycleActivity())
                                .title(getResources().getString(R.string.select_title))
                                .items(R.array.sort_erase_option)
                                .itemsCallbackSingleChoice(0,
                                        (dialog, itemView, which, text) -> {
                                            try {
                                                if (text.equals(getResources().getString(R.string.erase_text))) {
                                                    Intent intent = new Intent(getLifecycleActivity(), EraseContentActivity.class);
                                                    intent.putExtra("selectContent", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                                    // Request code 4022 makes onActivityResult rescan
                                                    // and rebuild the pager when the eraser returns
                                                    // RESULT_OK.
                                                    startActivityForResult(intent, 4022);
                                                    getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                } else if (text.equals(getResources().getString(R.string.text_and_background_erase))) {
                                                    Intent intent = new Intent(context, RemoveBackgroundPreviewActivity.class);
                                                    intent.putExtra("selectedPos", PreviewImageActivity.selectedPos);
                                                    intent.putExtra("selectedImage", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                                    // The background remover gets both the position and
                                                    // the path, under request code 7022.
                                                    startActivityForResult(intent, 7022);
                                                    getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Any failure while launching an eraser finishes the
                                                // host activity rather than leaving the dialog in a
                                                // half-done state.
                                                getLifecycleActivity().finish();
                                            }
                                            return true;
                                        })
                                .positiveText(R.string.choose)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getLifecycleActivity().finish();
                    }
                    return true;
                } else if (item.getItemId() == R.id.navigation_compress) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_compress PrevFrag");
                    // Compression runs as flow type 6 of CommonBaseActivity and is started without
                    // a result, so the refresh comes from onResume.
                    Intent intent = new Intent(getLifecycleActivity(), CommonBaseActivity.class);
                    intent.putExtra("flowType", 6);
                    intent.putExtra("imagePath", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    startActivity(intent);
                    return true;
                } else if (item.getItemId() == R.id.navigation_share) {
                    try {
                        // The share sheet receives the document key and the current image path.
                        // Its failures are only logged.
                        ShareBottomSheetDialog bottomSheetFragment = new ShareBottomSheetDialog(1, DocumentsListActivity.key, DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos), true);
                        bottomSheetFragment.show(getLifecycleActivity().getSupportFragmentManager(), bottomSheetFragment.getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (item.getItemId() == R.id.navigation_delete) {
                    // A non-cancelable confirmation; only OK deletes anything.
                    new MaterialDialog.Builder(getLifecycleActivity())
                            .content(getResources().getString(R.string.are_you_sure_to_delete_this_image))
                            .positiveText(R.string.OK)
                            .negativeText(R.string.CANCEL)
                            .cancelable(false)
                            .iconRes(R.drawable.ic_dialog_alert)
                            .positiveColorRes(R.color.ytl_theme_blue_color)
                            .onPositive((dialog, which) -> {
                                try {
                                    dialog.cancel();
                                    // An empty list shows the "no file" toast instead of indexing
                                    // into it.
                                    if (DocumentsListActivity.imagesList.size() > 0) {
                                        File imageFile = new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                                        // If the file is already gone, nothing happens and no
                                        // toast is shown.
                                        if (imageFile.exists()) {
                                            boolean delete = imageFile.delete();
                                            if (delete) {
                                                Toast.makeText(context, getResources().getString(R.string.file_deleted_success), Toast.LENGTH_LONG).show();
                                                // Order matters: updateRootDirectory assigns the new
                                                // imagesList, and updateAdapter then reads it and
                                                // clamps the position.
                                                updateRootDirectory();
                                                updateAdapter();
                                            } else {
                                                Toast.makeText(context, getResources().getString(R.string.error_found_please_try_again), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, getResources().getString(R.string.no_file_found_please_create_a_file_first), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).onNegative((dialog, which) -> dialog.cancel())
                            .show();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    private void setContext() {
        context = getBaseActivity();
        activity = getBaseActivity();
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
    }

    /**
     * Picks up changes made by screens started without a result, such as rotate, compress and
     * annotate.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRootDirectory();
        updateAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 6022 and 4022 with RESULT_OK trigger a refresh plus an interstitial
        // ad from the host. Other returns rely on the refresh in onResume.
        if (requestCode == 6022 && resultCode == Activity.RESULT_OK) {
            updateRootDirectory();
            updateAdapter();
            ((PreviewImageActivity) getLifecycleActivity()).showInterstatialAds(true);
        } else if (requestCode == 4022 && resultCode == Activity.RESULT_OK) {
            updateRootDirectory();
            updateAdapter();
            ((PreviewImageActivity) getLifecycleActivity()).showInterstatialAds(true);
        }
    }

    private void doPrint(String filePath) {
        try {
            PrintHelper photoPrinter = new PrintHelper(getLifecycleActivity());
            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            photoPrinter.printBitmap("A-One Scanner Print", bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getLifecycleActivity(), "Error! Please try Again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh adapter each time instead of notifying the old one. If the list shrank past
     * the stored position, the position is clamped to the last page. For example, with five images
     * and selectedPos 4, deleting the last image leaves four, so selectedPos becomes 3 and the
     * counter reads "4  /  4". A null list leaves the pager untouched, and an empty list installs
     * an empty adapter but leaves the counter unchanged.
     */
    private void updateAdapter() {
        try {
            if (DocumentsListActivity.imagesList != null) {
                mCustomPagerAdapter = new CustomPagerAdapter(getLifecycleActivity(), DocumentsListActivity.imagesList);
                mViewPager.setAdapter(mCustomPagerAdapter);
                if (DocumentsListActivity.imagesList.size() > 0) {
                    if (PreviewImageActivity.selectedPos >= DocumentsListActivity.imagesList.size()) {
                        PreviewImageActivity.selectedPos = DocumentsListActivity.imagesList.size() - 1;
                    }
                    mViewPager.setCurrentItem(PreviewImageActivity.selectedPos);
                    pageIndex.setText((PreviewImageActivity.selectedPos + 1) + "  /  " + DocumentsListActivity.imagesList.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces MainActivity.directoryList with a new empty TreeMap before the scan, so entries do
     * not pile up across calls. Sort order 1 uses the descending comparator; any other value uses
     * natural key order.
     */
    private void updateRootDirectory() {
        try {
            org.renvavel.docscanner.helper.Utils utils = new org.renvavel.docscanner.helper.Utils(getLifecycleActivity());
            if (MainActivity.folderSortOrder == 1) {
                MainActivity.directoryList = new TreeMap<>(new org.renvavel.docscanner.helper.Utils.DescOrder());
            } else {
                MainActivity.directoryList = new TreeMap<>();
            }
            // Scans the PdfConverter folder under the app's internal files directory.
            File rootDir = new File(context.getFilesDir().getPath(), "/PdfConverter");
            utils.displayDirectoryContents(rootDir, false);
            // Map.get returns null when the key is absent, which is the case updateAdapter guards
            // against.
            DocumentsListActivity.imagesList = MainActivity.directoryList.get(DocumentsListActivity.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteImage() {
        File file = new File(Common.IMAGE_DIR_PATH);
        String childName;
        if (file.isDirectory()) {
            String[] children = file.list();
            int i;
            if (children != null) {
                for (i = 0; i < children.length; ++i) {
                    if (children[i].contains(Common.IMAGE_NAME)) {
                        childName = children[i];
                        (new File(file, childName)).delete();
                    }
                }
            }
        }

        File dir = new File(Common.IMAGE_DIR_PATH);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null || children.length == 0) {
                boolean success = dir.delete();
                if (!success) {
                    Toast.makeText(getLifecycleActivity(), "Deletion of directory failed!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Only flowType 7 goes on the intent; the page comes from the static fields the OCR button set
     * just before. The scanner's loader is hidden after the launch.
     */
    private void openTextRecognition() {
        try {
            Intent intent = new Intent(getLifecycleActivity(), CommonBaseActivityOCR.class);
            intent.putExtra("flowType", 7);
            startActivity(intent);
            getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            ScanActivity.hideLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the bottom edit bar with the same rules as the top one: sync the position first,
     * then return true only for a handled item.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            try {
                PreviewImageActivity.selectedPos = mViewPager.getCurrentItem();
                if (item.getItemId() == R.id.navigation_crop) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_crop PrevFrag");
                    File file = new File(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    Utils utils = new Utils(context);
                    // The file size is computed as a display string and handed to the host's crop
                    // handler with the path and position.
                    String docSize = Utils.fileSize(file);
                    ((PreviewImageActivity) getLifecycleActivity()).toolbarCropClicked(DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos), PreviewImageActivity.selectedPos, docSize);
                    return true;
                } else if (item.getItemId() == R.id.navigation_edit) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_edit PrevFrag");
                    Intent intent = new Intent(getLifecycleActivity(), NewImageEditStickerActivity.class);
                    intent.putExtra("selectContent", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    // Shares request code 4022 with the eraser, so a successful edit also triggers
                    // the refresh and the interstitial ad.
                    startActivityForResult(intent, 4022);
                    return true;
                } else if (item.getItemId() == R.id.navigation_signature) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_signature PrevFrag");
                    showBottomSheetDialogFragment();
                    return true;
                } else if (item.getItemId() == R.id.navigation_annotate) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_annotate PrevFrag");
                    Intent intent = new Intent(getLifecycleActivity(), DrawingActivity.class);
                    // The drawing screen receives the image under the "path" extra and is started
                    // without a result.
                    intent.putExtra("path", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    startActivity(intent);
                    return true;
                } else if (item.getItemId() == R.id.navigation_rotate) {
                    ((PreviewImageActivity) getLifecycleActivity()).onEventCapture("navigation_rotate PrevFrag");
                    Intent intent = new Intent(getLifecycleActivity(), CommonBaseActivity.class);
                    // Rotation is flow type 5 of the same CommonBaseActivity that handles
                    // compression.
                    intent.putExtra("flowType", 5);
                    intent.putExtra("imagePath", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Opens the signature sheet on the current image, passing false, the "Preview" tag and the
     * image path. Its failures are only logged.
     */
    public void showBottomSheetDialogFragment() {
        try {
            SignatureBottomSheetFragment bottomSheetFragment = new SignatureBottomSheetFragment(false, "Preview", DocumentsListActivity.imagesList.get(PreviewImageActivity.selectedPos));
            bottomSheetFragment.show(getLifecycleActivity().getSupportFragmentManager(), bottomSheetFragment.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void setTAG(String name) {

    }
}
