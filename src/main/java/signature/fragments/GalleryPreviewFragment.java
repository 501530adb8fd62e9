/*
 * Shows the images of the folder CamSignatureActivity.outputDirectory in a swipeable pager, with
 * an "n / total" label, and opens editing screens for the page on display. The static list
 * imagesListGalleryPreview and selectedPosition hold the page state. setAdapter reloads them from
 * the folder on every onResume and after results in onActivityResult, then returns the pager to
 * selectedPosition. Each menu action saves the current page index first, so the reload after that
 * screen closes lands on the same page. Most screens are started with
 * requireActivity().startActivityForResult, so their results reach the host activity's
 * onActivityResult, not this fragment directly. For a signature, a result with code 999 is cropped
 * with UCrop, and the crop is decoded into SignatureLayout.bitmapTransparent before
 * NewSignatureStickerActivity opens on the current page.
 */
package signature.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import renvavel.scanlibrary.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.print.PrintHelper;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.divyanshu.draw.activity.DrawingActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.utils.BitmapUtils;
import com.scanlibrary.utils.Common;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.CommonBaseActivityOCR;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.EraseContentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.RemoveBackgroundPreviewActivity;
import org.renvavel.docscanner.adapter.CustomPagerAdapter;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;
import org.renvavel.docscanner.fragment.SignatureBottomSheetFragment;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.helper.CreateZipFile;
import org.renvavel.docscanner.stickerview.NewImageEditStickerActivity;
import org.renvavel.docscanner.stickerview.NewSignatureStickerActivity;

import signature.CamSignatureActivity;

public class GalleryPreviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * setContext sets both context and activity to the same base activity, and the two helpers
     * below are built from them.
     */
    Context context;
    Activity activity;
    CreateZipFile createZipFile;
    CreatePdfAndPreview createPdfAndPreview;

    /**
     * Static, so one list is shared by every instance and outlives the view. It is refilled in
     * place with clear and addAll rather than replaced, so DocumentsListActivity.imagesList, which
     * points at this same object after a text-recognition click, sees each reload.
     */
    public static ArrayList<String> imagesListGalleryPreview = new ArrayList<>();
    /**
     * Index of the page last acted on. Each menu listener writes it before handling the item, and
     * setAdapter moves the pager back to it after rebuilding.
     */
    public static int selectedPosition;
    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    TextView pageIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(org.docsign.digitalSignature.R.layout.image_preview_layout, container, false);
    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup runs inside one try, so an exception at any step skips every later binding, such
        // as the menus and the back-key listener, and is only printed.
        try {
            // Runs first so that context and activity are set before any listener below uses them.
            setContext();

            mViewPager = view.findViewById(org.docsign.digitalSignature.R.id.pager);
            pageIndex = view.findViewById(org.docsign.digitalSignature.R.id.pageIndex);
            // The static list keeps entries from an earlier view, so it is emptied before the
            // folder is listed again; otherwise the paths would appear twice.
            imagesListGalleryPreview.clear();
            // In page order, as the folder screen will list them
            imagesListGalleryPreview.addAll(org.renvavel.docscanner.helper.Utils.listImages(CamSignatureActivity.outputDirectory));

            mCustomPagerAdapter = new CustomPagerAdapter(getLifecycleActivity(), imagesListGalleryPreview);
            mViewPager.setAdapter(mCustomPagerAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so position 0 of 5 pages shows "1  /  5".
                    // Selecting a page updates the label; setAdapter writes the label directly
                    // after a reload.
                    pageIndex.setText((position + 1) + "  /  " + imagesListGalleryPreview.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The text screen reads the page shown from the documents list, so the review's
            // pages (of the batch folder) stand in for it.
            view.findViewById(org.docsign.digitalSignature.R.id.ocrBtn).setOnClickListener(v -> {
                // The folder name becomes the key the text screen looks up.
                DocumentsListActivity.key = CamSignatureActivity.outputDirectory.getName();
                DocumentsListActivity.imagesList = imagesListGalleryPreview;
                selectedPosition = mViewPager.getCurrentItem();
                PreviewImageActivity.selectedPos = selectedPosition;
                // Reads selectedPos, which is set on the line above, so the path always matches
                // the current page.
                PreviewImageActivity.selectedImageUri = imagesListGalleryPreview.get(PreviewImageActivity.selectedPos);
                openTextRecognition();
            });
            BottomNavigationView navView = view.findViewById(org.docsign.digitalSignature.R.id.navigation_menu_top);
            navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListenerTop);

            BottomNavigationView bottomNavView = view.findViewById(org.docsign.digitalSignature.R.id.navigation_menu);
            bottomNavView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            // The view must be focusable and hold focus, or the key listener never receives the
            // back key.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                // Only ACTION_UP is handled, so a single press calls onBackPressed once rather
                // than on both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        requireActivity().onBackPressed();
                        return true;
                    }
                }
                // Returning false for every other key passes it on to the default handling.
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the page list from disk and a new adapter over it, then restores the saved page and
     * rewrites the label.
     */
    private void setAdapter() {

        imagesListGalleryPreview.clear();
        imagesListGalleryPreview.addAll(org.renvavel.docscanner.helper.Utils.listImages(CamSignatureActivity.outputDirectory));
        mCustomPagerAdapter = new CustomPagerAdapter(getLifecycleActivity(), imagesListGalleryPreview);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // After a delete, selectedPosition can equal the new size; ViewPager clamps the item, so
        // the label shows the page the pager holds, or 0 when no page is left.
        mViewPager.setCurrentItem(selectedPosition);
        // With 4 pages and selectedPosition 4 after a delete, the pager clamps to item 3 and the
        // label reads min(4, 4) = "4  /  4"; with no pages it reads min(1, 0) = "0  /  0".
        pageIndex.setText(Math.min(mViewPager.getCurrentItem() + 1, imagesListGalleryPreview.size()) + "  /  " + imagesListGalleryPreview.size());
    }

    private void setContext() {
        // The base activity serves both as the Context and as the Activity passed to the zip and
        // PDF helpers.
        context = getBaseActivity();
        activity = getBaseActivity();
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up pages changed by a screen started with plain
        // startActivity, such as rotate, which returns no result here.
        setAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent _data) {
        super.onActivityResult(requestCode, resultCode, _data);
        try {
            // Request 999 carries the chosen image's Uri in _data; a null _data throws here and is
            // caught by the outer try.
            if (resultCode == Activity.RESULT_OK && requestCode == 999) {
                Uri sourceUri = _data.getData();
                Date now = Calendar.getInstance().getTime();

                @SuppressLint("SimpleDateFormat")
                String currentDate = new SimpleDateFormat("HH:mm:ss").format(now).replace(":", "");
                Uri destUri = Uri.fromFile(new File(getLifecycleActivity().getFilesDir().getAbsoluteFile() + "/PdfConverter/Signatures/" + "IMG_" + BitmapUtils.getMonth(now) + BitmapUtils.getDay(now) + currentDate + ".jpg"));
                // Starting UCrop through the activity sends its result back with
                // UCrop.REQUEST_CROP, which the next branch handles.
                UCrop.of(sourceUri, destUri).start(getLifecycleActivity());
            } else {
                if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                    final Uri resultUri = UCrop.getOutput(_data);
                    try {
                        InputStream imageStream = getLifecycleActivity().getContentResolver().openInputStream(resultUri);
                        // The decoded crop is stored in the static field before the sticker screen
                        // is launched for the current page.
                        SignatureLayout.bitmapTransparent = BitmapFactory.decodeStream(imageStream);
                        Intent intent = new Intent(getLifecycleActivity(), NewSignatureStickerActivity.class);
                        intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                        requireActivity().startActivityForResult(intent, 4022);
                        // The stream is closed only after the launch; if opening or decoding
                        // fails, the exception is printed and no screen opens.
                        imageStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    // A crop error is matched on resultCode alone, whatever the request code was.
                    UCrop.getError(_data);
                } else if (requestCode == 6022 && resultCode == Activity.RESULT_OK) {
                    setAdapter();
                } else if (requestCode == 4022 && resultCode == Activity.RESULT_OK) {
                    setAdapter();
                } else {
                    setAdapter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Bottom menu: each item acts on the page the pager currently shows. The listener returns true
     * when an item id matched and was handled, and false when nothing matched or an exception was
     * caught.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        try {

            selectedPosition = mViewPager.getCurrentItem();
            if (item.getItemId() == R.id.navigation_crop) {

                File mImageFile = new File(imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                Utils mUtils = new Utils(context);
                mUtils.fileSize(mImageFile);
                // Static values handed to ScanActivity before it starts: the folder name, and a
                // one-based page number, so pager item 2 becomes position 3.
                Common.newDirectoryName = CamSignatureActivity.createdFolderName + "";
                ScanActivity.position = mViewPager.getCurrentItem() + 1;
                Intent scanActivity = new Intent(getLifecycleActivity(), ScanActivity.class);
                scanActivity.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                requireActivity().startActivityForResult(scanActivity, 4022);

                return true;
            } else if (item.getItemId() == R.id.navigation_edit) {

                Intent intent = new Intent(getLifecycleActivity(), NewImageEditStickerActivity.class);
                intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                requireActivity().startActivityForResult(intent, 4022);
                return true;
            } else if (item.getItemId() == R.id.navigation_signature) {
                // The signature sheet receives the current path; see
                // showBottomSheetDialogFragment.
                showBottomSheetDialogFragment();
                return true;
            } else if (item.getItemId() == R.id.navigation_annotate) {

                Intent annotateIntent = new Intent(getLifecycleActivity(), DrawingActivity.class);
                annotateIntent.putExtra("path", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                requireActivity().startActivityForResult(annotateIntent, 4022);
                return true;

            } else if (item.getItemId() == R.id.navigation_rotate) {
                // Opened with startActivity, not for a result, so the rotated page appears through
                // the reload in onResume.
                Intent rotateIntent = new Intent(getLifecycleActivity(), CommonBaseActivity.class);
                rotateIntent.putExtra("flowType", 5);
                rotateIntent.putExtra("imagePath", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                startActivity(rotateIntent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    };

    /**
     * Top menu. Like the bottom menu, it returns true for handled items, and false for unmatched
     * ids or a caught exception.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListenerTop
            = item -> {
        try {
            selectedPosition = mViewPager.getCurrentItem();
            // The path is stored statically before the item is handled, so even the back button
            // overwrites it with the current page (null when no page is left).
            CamSignatureActivity.selectedImagePath = imagesListGalleryPreview.isEmpty() ? null : imagesListGalleryPreview.get(selectedPosition);
            if (item.getItemId() == R.id.navigation_back) {
                getLifecycleActivity().onBackPressed();

                return true;
            } else if (item.getItemId() == R.id.navigation_erase && !imagesListGalleryPreview.isEmpty()) {
                try {
                    new MaterialDialog.Builder(getLifecycleActivity()).title(getLifecycleActivity().getResources().getString(org.docsign.digitalSignature.R.string.select_title)).
                            items(R.array.sort_erase_option).
                            itemsCallbackSingleChoice(0, (dialog, itemView, which, text) -> {
                                // Options are matched by their displayed text, so the strings must
                                // match the entries in sort_erase_option exactly, in every locale.
                                // "Erase text" is preselected, as in PreviewFragment.
                                if (text.equals(getLifecycleActivity().getResources().getString(R.string.erase_text))) {
                                    Intent intent = new Intent(getLifecycleActivity(), EraseContentActivity.class);
                                    intent.putExtra("selectContent", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                                    requireActivity().startActivityForResult(intent, 4022);
                                    getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else if (text.equals(getLifecycleActivity().getResources().getString(org.docsign.digitalSignature.R.string.text_and_background_erase))) {
                                    // Passes PreviewImageActivity.selectedPos as the position
                                    // extra. If request 7022 comes back to this fragment, it
                                    // reaches the final reload branch.
                                    Intent intent = new Intent(context, RemoveBackgroundPreviewActivity.class);
                                    intent.putExtra("selectedPos", PreviewImageActivity.selectedPos);
                                    intent.putExtra("selectedImage", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                                    requireActivity().startActivityForResult(intent, 7022);
                                    getLifecycleActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }
                                return true;
                            }).positiveText(org.docsign.digitalSignature.R.string.choose).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else if (item.getItemId() == R.id.navigation_compress) {
                Intent intent = new Intent(getLifecycleActivity(), CommonBaseActivity.class);
                intent.putExtra("flowType", 6);
                intent.putExtra("imagePath", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
                requireActivity().startActivityForResult(intent, 4022);
                return true;
            } else if (item.getItemId() == R.id.navigation_share) {
                try {
                    // The share sheet gets the current page's path; any failure building or
                    // showing it is only printed.
                    ShareBottomSheetDialog bottomSheetFragment = new ShareBottomSheetDialog(1, "Batch Image Share", imagesListGalleryPreview.get(mViewPager.getCurrentItem()), true);
                    bottomSheetFragment.show(getLifecycleActivity().getSupportFragmentManager(), bottomSheetFragment.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (item.getItemId() == R.id.navigation_delete) {
                // cancelable(false) means the dialog closes only through OK or Cancel, so a delete
                // happens only after an explicit OK.
                new MaterialDialog.Builder(getLifecycleActivity())
                        .content(getLifecycleActivity().getResources().getString(org.docsign.digitalSignature.R.string.are_you_sure_to_delete_this_image))
                        .positiveText(org.docsign.digitalSignature.R.string.OK)
                        .negativeText(org.docsign.digitalSignature.R.string.CANCEL)
                        .cancelable(false)
                        .iconRes(org.docsign.digitalSignature.R.drawable.ic_dialog_alert)
                        .positiveColorRes(com.divyanshu.draw.R.color.ytl_theme_blue_color)
                        .onPositive((dialog, which) -> {
                            try {
                                dialog.cancel();
                                // An empty list shows the "no file found" message instead of
                                // indexing into it.
                                if (imagesListGalleryPreview.size() > 0) {
                                    File file = new File(imagesListGalleryPreview.get(mViewPager.getCurrentItem()));

                                    // If the file is already gone, nothing happens: no message is
                                    // shown and no reload runs.
                                    if (file.exists()) {
                                        if (file.delete()) {
                                            Toast.makeText(context, getLifecycleActivity().getResources().getString(R.string.file_deleted_success), Toast.LENGTH_LONG).show();
                                            // selectedPosition was saved when the item was tapped,
                                            // so the reload stays on the same index, clamped if
                                            // the last page was removed.
                                            setAdapter();
                                        } else {
                                            Toast.makeText(context, getLifecycleActivity().getResources().getString(R.string.error_please_try_again), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(context, getLifecycleActivity().getResources().getString(org.docsign.digitalSignature.R.string.no_file_found_please_create_a_file_first), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })
                        .onNegative((dialog, which) -> {
                            dialog.cancel();
                        })
                        .show();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    };

    /**
     * Decodes the whole image from its path and prints it scaled to fit the page. Any exception is
     * printed and a short error toast is shown.
     */
    private void doPrint(String filePath) {
        try {
            PrintHelper printHelper = new PrintHelper(getLifecycleActivity());
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            printHelper.printBitmap("A-One Scanner Print", bitmap);
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(getLifecycleActivity(), "Error! Please try Again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds MainActivity.directoryList as a TreeMap. When folderSortOrder is 1 it uses the
     * DescOrder comparator, otherwise the natural key order. displayDirectoryContents then runs on
     * files/PdfConverter, and the entry for DocumentsListActivity.key is read. TreeMap.get returns
     * null when no entry has that key.
     */
    private void updateRootDirectory() {
        try {
            org.renvavel.docscanner.helper.Utils mUtils = new org.renvavel.docscanner.helper.Utils(getLifecycleActivity());
            if (MainActivity.folderSortOrder == 1) {
                MainActivity.directoryList = new TreeMap<>(new org.renvavel.docscanner.helper.Utils.DescOrder());
            } else {
                MainActivity.directoryList = new TreeMap<>();
            }
            mUtils.displayDirectoryContents(new File(context.getFilesDir().getPath(), "/PdfConverter"), false);
            DocumentsListActivity.imagesList = MainActivity.directoryList.get(DocumentsListActivity.key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file in Common.IMAGE_DIR_PATH whose name contains Common.IMAGE_NAME, then
     * removes the directory if it is now empty.
     */
    private void deleteImage() {
        File file_image = new File(Common.IMAGE_DIR_PATH);
        if (file_image.isDirectory()) {
            // File.list returns null when the path is not a directory or cannot be read, hence the
            // null checks.
            String[] images = file_image.list();
            if (images != null) {
                for (int i = 0; i < images.length; i++) {
                    if (images[i].contains(Common.IMAGE_NAME)) {
                        // Delete only files that matches the name of the specific image
                        new File(file_image, images[i]).delete();
                    }

                }
            }
        }

        File dir = new File(Common.IMAGE_DIR_PATH);
        if (dir.isDirectory()) {
            // The directory is listed again after the deletes, so it is removed only when no file
            // of any name remains. A failed removal shows a toast.
            String[] children = dir.list();
            if (children == null || children.length == 0) {
                boolean deleted = dir.delete();
                if (!deleted) {
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(org.docsign.digitalSignature.R.string.delete_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public static GalleryPreviewFragment newInstance() {
        // Takes no arguments; the pages come from the static folder and list state set elsewhere.
        return new GalleryPreviewFragment();
    }


    public void showBottomSheetDialogFragment() {
        try {
            // Passes false, the "GalleryPreview" label and the current page's path. An empty list
            // makes get throw, which is caught and printed.
            SignatureBottomSheetFragment fragment = new SignatureBottomSheetFragment(false, "GalleryPreview", imagesListGalleryPreview.get(mViewPager.getCurrentItem()));
            fragment.show(getLifecycleActivity().getSupportFragmentManager(), fragment.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openTextRecognition() {
        try {
            Intent intent = new Intent(requireActivity(), CommonBaseActivityOCR.class);
            intent.putExtra("flowType", 7);
            // Opens CommonBaseActivityOCR with flowType 7. It reads the page through the static
            // values set in the click listener before this call.
            startActivity(intent);
            // The slide transition must follow startActivity to apply to that launch; the static
            // ScanActivity.hideLoader call comes last.
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            ScanActivity.hideLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
