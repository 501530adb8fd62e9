/*
 * Shows the scanned image named by the "scannedResult" argument and lets the user adjust, filter,
 * recolour, rotate, compress and save it, then hands a result back to the hosting activity.
 * loadImage decodes the image once into originalImage. Later steps work on copies: finalImage is
 * the committed image that the next edit starts from, and filteredImage is the base that
 * onEditCompleted reapplies the slider values to. Child fragments in a ViewPager call back into
 * the listener methods, and a bottom navigation bar picks colour modes that ScanActivity computes
 * on a background thread. Heavy work is posted to a Handler or run through AsyncTask, with
 * ScanActivity's static loader shown before it and hidden after it.
 */
package com.scanlibrary.finalScanActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import renvavel.scanlibrary.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The three listener interfaces let the edit, filter-list and compress pages report slider, filter
 * and compression changes back here.
 */
public class ScanFinshedResultActivity extends Fragment implements FiltersListFragment.FiltersListFragmentListener,
        EditImageFragment.EditImageFragmentListener, CompressImageFragment.CompressImageFragmentListener {

    /**
     * Static, so it outlives this instance. loadImage sets it, getBitmap re-decodes from it, and
     * deleteUri removes it through the content resolver.
     */
    public static Uri uri;

    /**
     * Also static. No edit step draws into this bitmap. The colour modes and the "original" choice
     * read from it, and saveImageAndKillActivity recycles it.
     */
    public static Bitmap originalImage;
    /**
     * finalImage is the committed image that sliders, filters, compression and rotation start
     * from; filteredImage is the base that onEditCompleted reapplies stored slider values to. Some
     * steps make both fields point at the same bitmap.
     */
    public Bitmap filteredImage, finalImage;

    View view;

    ViewPager viewPager;
    TabLayout tabLayout;

    EditImageFragment editImageFragment;
    FiltersListFragment filtersListFragment;
    ImageView imagePreview;

    /**
     * These are the neutral slider values that resetControls restores: no brightness shift, and a
     * factor of 1.0 for saturation and contrast.
     */
    int brightnessFinal = 0;
    float saturationFinal = 1.0f;
    float contrastFinal = 1.0f;
    /**
     * The rotate tasks overwrite this on their background thread with the degrees read from EXIF
     * and then with the new target angle.
     */
    int rotation = 0;

    CoordinatorLayout coordinatorLayout;

    BottomNavigationView navigation;

    /**
     * Shared by both rotate tasks. If reading a copy fails, the field keeps whatever an earlier
     * run stored, so that orientation is used.
     */
    ExifInterface exifInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.final_result_activity_main, null);

        // Order matters here. initLayout must find imagePreview before loadImage draws into it,
        // and the adapter must be set before tabLayout.setupWithViewPager so the tabs take their
        // titles from it.
        try {
            initLayout(view);
            loadImage();
            setupViewPager(viewPager);
            tabLayout.setupWithViewPager(viewPager);

            // Selecting a navigation item from code fires mOnNavigationItemSelectedListener. So a
            // preset filter type of 2 ends in GreyColorButtonClicked, which sets the grey item and
            // computes the grey bitmap from originalImage. The post defers this until after the
            // view has been returned.
            new Handler().postDelayed(() -> {
                switch (ScanActivity.scanFilterType) {
                    case -1:
                        //No FIlter
                        break;
                    case 1:
                        //Magic Color
                        MagicColorButtonClicked();
                        break;
                    case 2:
                        //Grey Color
                        GreyColorButtonClicked();
                        break;
                    case 3:
                        //B & w
                        BwColorButtonClicked();
                        break;
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initLayout(View view) {
        imagePreview = view.findViewById(R.id.image_preview);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        initFourColor(view);
        // The root view must be focusable and focused to receive key events. Back is handled on
        // ACTION_UP: it pops the fragment back stack if there is an entry, otherwise it finishes
        // the activity, and it returns true to consume the key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStackImmediate();
                        } else {
                            getActivity().finish();
                        }
                        return true;
                }

            }
            return false;
        });
    }

    /**
     * Reads the same Parcelable argument key that loadImage uses.
     */
    private Uri getUri() {
        return getArguments().getParcelable("scannedResult");
    }

    private void initFourColor(View view) {
        navigation = view.findViewById(R.id.navigation_top_bar);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Pages run in the order edit, filters, rotate, reduce, save. Titles are stored at the same
     * index, so getPageTitle matches them. The adapter is built on the activity's support
     * FragmentManager, not this fragment's child manager.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager());
            filtersListFragment = new FiltersListFragment();
            filtersListFragment.setListener(this);

            editImageFragment = new EditImageFragment();
            editImageFragment.setListener(this);

            CompressImageFragment compressImageFragment = new CompressImageFragment();
            compressImageFragment.setListener(this);

            adapter.addFragment(editImageFragment, getString(R.string.edit_title));
            adapter.addFragment(filtersListFragment, getString(R.string.filters_title));
            adapter.addFragment(new RotateFragment(), getString(R.string.rotate_title));
            adapter.addFragment(compressImageFragment, getString(R.string.reduce_title));
            adapter.addFragment(new SaveImageFragment(), getString(R.string.action_save));
            viewPager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        deleteUri();
    }

    /**
     * A null uri is skipped. Any exception from the delete, including a missing activity, is
     * printed and swallowed.
     */
    public void deleteUri() {
        try {
            if (uri != null)
                getActivity().getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        try {
            // The try only guards posting the Runnable; an exception thrown inside run is not
            // caught by it. The filter is applied to a fresh copy of finalImage (or originalImage
            // if none), and finalImage is then re-copied from filteredImage, so the next filter
            // starts from that result.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The sliders are reset so slider values chosen before the filter are not
                    // applied again on top of it.
                    resetControls();
                    if (finalImage != null)
                        filteredImage = finalImage.copy(Bitmap.Config.ARGB_8888, true);
                    else
                        filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);

                    imagePreview.setImageBitmap(filter.processFilter(filteredImage));
                    finalImage = filteredImage.copy(Bitmap.Config.ARGB_8888, true);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBrightnessChanged(final int brightness) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessFinal = brightness;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new BrightnessSubFilter(brightness));
                    if (finalImage != null) {
                        imagePreview.setImageBitmap(myFilter.processFilter(finalImage.copy(Bitmap.Config.ARGB_8888, true)));

                    } else {
                        imagePreview.setImageBitmap(myFilter.processFilter(originalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaturationChanged(final float saturation) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    saturationFinal = saturation;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new SaturationSubfilter(saturation));
                    if (finalImage != null) {
                        imagePreview.setImageBitmap(myFilter.processFilter(finalImage.copy(Bitmap.Config.ARGB_8888, true)));

                    } else {
                        imagePreview.setImageBitmap(myFilter.processFilter(originalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onContrastChanged(final float contrast) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    contrastFinal = contrast;
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new ContrastSubFilter(contrast));
                    if (finalImage != null) {
                        imagePreview.setImageBitmap(myFilter.processFilter(finalImage.copy(Bitmap.Config.ARGB_8888, true)));

                    } else {
                        imagePreview.setImageBitmap(myFilter.processFilter(originalImage.copy(Bitmap.Config.ARGB_8888, true)));
                    }
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compression is applied to a clone of the current image, and the compressed result is cloned
     * again into finalImage, which becomes the base of the sliders, reset like a filter's. Repeated
     * calls therefore compress an image that was already compressed.
     */
    @Override
    public void onCompressionChanged(int value) {
        try {
            // A delay of zero still defers the work to a later pass of the main looper instead of
            // running it inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap cloned;
                    if (finalImage != null)
                        cloned = Utils.cloneBitmap(finalImage);
                    else
                        cloned = Utils.cloneBitmap(originalImage);
                    // Utils.bitmapCompress takes the activity as context, so the work depends on
                    // the fragment still being attached when the Runnable runs.
                    cloned = Utils.bitmapCompress(getActivity(), cloned, value);
                    finalImage = null;
                    filteredImage = finalImage = Utils.cloneBitmap(cloned);
                    resetControls();
                    imagePreview.setImageBitmap(finalImage);
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditStarted() {
    }

    @Override
    public void onEditCompleted() {
        try {
            // Commits the slider values by applying brightness, contrast and saturation, in that
            // order, to a copy of filteredImage. Because it starts from filteredImage rather than
            // finalImage, calling it again with brightness 20 replaces the previous result instead
            // of adding another 20.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = filteredImage.copy(Bitmap.Config.ARGB_8888, true);
                    Filter myFilter = new Filter();
                    myFilter.addSubFilter(new BrightnessSubFilter(brightnessFinal));
                    myFilter.addSubFilter(new ContrastSubFilter(contrastFinal));
                    myFilter.addSubFilter(new SaturationSubfilter(saturationFinal));
                    finalImage = myFilter.processFilter(bitmap);
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompressStarted() {
    }

    @Override
    public void onCompressCompleted() {
    }

    /**
     * Points finalImage at the originalImage object itself, not a copy, and leaves filteredImage
     * as it is.
     */
    private class OriginalButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
                finalImage = originalImage;
                imagePreview.setImageBitmap(originalImage);
                ScanActivity.hideLoader();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ScanActivity.hideLoader();
            }
        }
    }

    /**
     * Converts originalImage with ScanActivity.getBWBitmap on AsyncTask's shared pool thread, then
     * posts the display and the loader hide to the UI thread.
     */
    private class BWButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        finalImage = ((ScanActivity) getActivity()).getBWBitmap(originalImage);
                    } catch (OutOfMemoryError e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalImage = originalImage;
                                imagePreview.setImageBitmap(originalImage);
                                e.printStackTrace();
                                ScanActivity.hideLoader();
                                onClick(v);
                            }
                        });
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagePreview.setImageBitmap(finalImage);

                            ScanActivity.hideLoader();
                        }
                    });
                }
            });

        }
    }

    /**
     * Same flow as BWButtonClickListener, but it uses ScanActivity.getGrayBitmap. On
     * OutOfMemoryError it also shows originalImage and calls onClick again.
     */
    public class GrayButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        finalImage = ((ScanActivity) getActivity()).getGrayBitmap(originalImage);
                    } catch (OutOfMemoryError e) {
                        getActivity().runOnUiThread(() -> {
                            finalImage = originalImage;
                            imagePreview.setImageBitmap(originalImage);
                            e.printStackTrace();
                            ScanActivity.hideLoader();
                            onClick(v);
                        });
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagePreview.setImageBitmap(finalImage);

                            ScanActivity.hideLoader();
                        }
                    });
                }
            });
        }
    }

    /**
     * Resets both the edit fragment's controls, if that page exists, and the stored values that
     * onEditCompleted applies. Each step that commits a new base image calls it.
     */
    final void resetControls() {
        if (editImageFragment != null) {
            editImageFragment.resetControls();
        }
        brightnessFinal = 0;
        saturationFinal = 1.0f;
        contrastFinal = 1.0f;
    }

    /**
     * Rotation runs on an AsyncTask, and the loader is hidden in onPostExecute. The rotated image
     * becomes the base of the sliders, which are reset like a filter's.
     */
    public void rotateRight() {
        // The bitmap is captured when the call is made, so an edit committed while the task runs
        // is replaced by the rotated result in onPostExecute.
        ScanActivity.showLoader(getResources().getString(R.string.processing));
        (new RotateRightUpdateTask(getFinalBitmap())).execute();
    }

    /**
     * Same as rotateRight, but the task turns the image the other way.
     */
    public void rotateLeft() {
        ScanActivity.showLoader(getResources().getString(R.string.processing));
        (new RotateLeftUpdateTask(getFinalBitmap())).execute();
    }

    /**
     * Decodes the image again from the static uri, which discards every edit. If decoding fails,
     * finalImage becomes null, and getFinalBitmap then falls back to originalImage.
     */
    public void setOriginalRotation() {
        finalImage = getBitmap();
        imagePreview.setImageBitmap(finalImage);
    }

    /**
     * Returns the committed image, or originalImage before anything has been committed.
     */
    private Bitmap getFinalBitmap() {
        try {
            if (finalImage != null) {
                return finalImage;
            } else {
                return originalImage;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return originalImage;
        }
    }

    /**
     * Returns null on any Exception instead of throwing.
     */
    private Bitmap getBitmap() {
        try {
            return Utils.getBitmap(getActivity(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * filteredImage and finalImage start as separate mutable ARGB_8888 copies, so edits never
     * write into originalImage. Only Exceptions reach the low-memory dialog; an Error such as
     * OutOfMemoryError is not caught here.
     */
    private void loadImage() {
        try {
            uri = getArguments().getParcelable("scannedResult");
            originalImage = Utils.getBitmap(getActivity(), uri);
            filteredImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            finalImage = originalImage.copy(Bitmap.Config.ARGB_8888, true);
            imagePreview.setImageBitmap(originalImage);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.low_memory)
                    .setMessage(R.string.low_memory_message)
                    .create();
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only delegates to Fragment's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result Uri is created from the chosen bitmap before the bitmaps are recycled. Recycling
     * first would leave nothing valid to write out. The preview is cleared first, so no redraw
     * before the finish draws a recycled bitmap; a failed save shows finalImage again.
     */
    public void saveImageAndKillActivity() {
        try {
            ScanActivity.showLoader(getResources().getString(R.string.loading));
            imagePreview.setImageDrawable(null);
            // The bitmap chosen is finalImage, or originalImage when finalImage is null.
            AsyncTask.execute(() -> {
                try {
                    Intent intent = new Intent();
                    Bitmap bitmap = finalImage == null ? originalImage : finalImage;
                    intent.putExtra("scannedResult", Utils.bitmapToUriConverter(getActivity(), "original", bitmap, true));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // All three bitmaps are recycled on the background thread. The preview was
                    // cleared above, so it is not drawing any of them.
                    originalImage.recycle();
                    finalImage.recycle();
                    filteredImage.recycle();
                    System.gc();
                    // The input uri is deleted only after the result Uri has been created and set
                    // on the activity.
                    deleteUri();
                    // The loader and finish must run on the UI thread, since this block runs on
                    // AsyncTask's pool thread.
                    getActivity().runOnUiThread(() -> {
                        ScanActivity.hideLoader();
                        getActivity().finish();
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(() -> {
                        imagePreview.setImageBitmap(finalImage);
                        ScanActivity.hideLoader();
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given bitmap through Utils.bitmapToUriConvert and sets RESULT_OK. Unlike
     * saveImageAndKillActivity, it does not recycle bitmaps, delete the uri or use the loader, and
     * it calls finish from the pool thread.
     */
    public void saveImageAndKillAct(Bitmap finalImageResult) {
        try {
            AsyncTask.execute(() -> {
                try {
                    Intent intent = new Intent();
                    Utils.bitmapToUriConvert("path", finalImageResult);
                    intent.putExtra("scannedResult", "");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    System.gc();
                    getActivity().finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every selection first resets the slider values. Colour modes are always computed from
     * originalImage, so switching modes never stacks one mode on another; the result is the new
     * base of the sliders.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    resetControls();
                    if (item.getItemId() == R.id.navigation_original) {
                        try {
                            ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
                            // filteredImage and finalImage both refer to the originalImage object
                            // itself.
                            filteredImage = finalImage = originalImage;
                            imagePreview.setImageBitmap(originalImage);
                            ScanActivity.hideLoader();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            ScanActivity.hideLoader();
                        }
                        return true;
                    }
                    if (item.getItemId() == R.id.navigation_magic_color) {
                        ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
                        AsyncTask.execute(() -> {
                            try {
                                // The right side runs before the chained assignment, so an
                                // OutOfMemoryError leaves both fields at their earlier values, and
                                // the display step below shows those.
                                filteredImage = finalImage = ((ScanActivity) getActivity()).getMagicColorBitmap(originalImage);
                            } catch (OutOfMemoryError e) {
                                getActivity().runOnUiThread(e::printStackTrace);
                            }

                            getActivity().runOnUiThread(() -> {
                                imagePreview.setImageBitmap(finalImage);

                                ScanActivity.hideLoader();
                            });
                        });
                        return true;
                    }
                    if (item.getItemId() == R.id.navigation_grey_mode) {
                        ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
                        AsyncTask.execute(() -> {
                            try {
                                // On OutOfMemoryError the fallback is posted first and the display
                                // step second, so the preview ends on originalImage and the loader
                                // is hidden twice; filteredImage keeps its earlier value.
                                filteredImage = finalImage = ((ScanActivity) getActivity()).getGrayBitmap(originalImage);
                            } catch (OutOfMemoryError e) {
                                getActivity().runOnUiThread(() -> {
                                    finalImage = originalImage;
                                    imagePreview.setImageBitmap(originalImage);
                                    e.printStackTrace();
                                    ScanActivity.hideLoader();
                                });
                            }

                            getActivity().runOnUiThread(() -> {
                                imagePreview.setImageBitmap(finalImage);

                                ScanActivity.hideLoader();
                            });
                        });
                        return true;
                    }
                    if (item.getItemId() == R.id.navigation_b_w) {
                        ScanActivity.showLoader(getResources().getString(R.string.applying_filter));
                        AsyncTask.execute(() -> {
                            try {
                                // Handles OutOfMemoryError the same way as the grey branch, with
                                // getBWBitmap in place of getGrayBitmap.
                                filteredImage = finalImage = ((ScanActivity) getActivity()).getBWBitmap(originalImage);
                            } catch (OutOfMemoryError e) {
                                getActivity().runOnUiThread(() -> {
                                    finalImage = originalImage;
                                    imagePreview.setImageBitmap(originalImage);
                                    e.printStackTrace();
                                    ScanActivity.hideLoader();
                                });
                            }
                            getActivity().runOnUiThread(() -> {
                                imagePreview.setImageBitmap(finalImage);
                                ScanActivity.hideLoader();
                            });
                        });
                        return true;
                    }
                    // Returning false for an unknown id tells the BottomNavigationView not to mark
                    // that item selected.
                    return false;
                }
            };


    /**
     * Selecting the item from code calls the navigation listener, so the black-and-white
     * conversion runs as if the user had tapped it. The two helpers below work the same way.
     */
    private void BwColorButtonClicked() {
        navigation.setSelectedItemId(R.id.navigation_b_w);
    }

    private void GreyColorButtonClicked() {
        navigation.setSelectedItemId(R.id.navigation_grey_mode);
    }

    private void MagicColorButtonClicked() {
        navigation.setSelectedItemId(R.id.navigation_magic_color);
    }

    /**
     * Saves the bitmap to a temporary Uri, reads the EXIF orientation back from it, and moves a
     * quarter turn to the left: 0 goes to 270, 90 to 0, 180 to 90 and 270 to 180. The result
     * replaces both working images.
     */
    class RotateLeftUpdateTask extends AsyncTask<Integer, Integer, Bitmap> {

        Bitmap bitmap;

        public RotateLeftUpdateTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap finalBitmap = null;
            // The false flag and the "temp" name are passed through to Utils unchanged; the
            // resulting Uri is only read here for its EXIF data.
            Uri uri = Utils.bitmapToUriConverter(getActivity(), "temp", bitmap, false);
            InputStream inputStream = null;
            try {
                inputStream = getActivity().getContentResolver().openInputStream(uri);
                exifInterface = new ExifInterface(inputStream);
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                }
            }
            // Orientation 1 (normal) is the fallback when the tag is absent or the copy cannot be
            // read, so a copy without EXIF data maps to 0 degrees below.
            int orientation = exifInterface == null ? ExifInterface.ORIENTATION_NORMAL : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Bitmap scaledImage = null;
            // Map the EXIF orientation of the temporary copy to degrees
            switch (orientation) {
                default:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            // Matrix.postRotate with positive degrees turns clockwise on screen, so 270 is one
            // quarter turn counterclockwise.
            Matrix matrix = new Matrix();
            if (rotation == 0) {
                rotation = 270;
                matrix.postRotate(rotation);
                // createScaledBitmap at the same size gives a separate copy to rotate. That copy
                // is recycled once createBitmap has produced the rotated one.
                scaledImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                finalBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            } else if (rotation == 90) {
                rotation = 0;
                matrix.postRotate(rotation);
                // For a starting angle of 90, the target is 0, so no rotation is applied. The
                // current finalImage (or originalImage) is returned, read from this background
                // thread.
                finalBitmap = getFinalBitmap();
            } else if (rotation == 180) {
                rotation = 90;
                matrix.postRotate(rotation);
                scaledImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                finalBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            } else if (rotation == 270) {
                rotation = 180;
                matrix.postRotate(rotation);
                scaledImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                finalBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            }
            if (scaledImage != null)
                scaledImage.recycle();
            return finalBitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Bitmap resultImage) {
            try {
                if (resultImage != null) {
                    filteredImage = finalImage = resultImage;
                    resetControls();
                    imagePreview.setImageBitmap(finalImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScanActivity.hideLoader();
        }

    }

    /**
     * Mirrors RotateLeftUpdateTask but moves a quarter turn clockwise: 0 goes to 90, 90 to 180,
     * 180 to 270, and 270 back to 0.
     */
    class RotateRightUpdateTask extends AsyncTask<Integer, Integer, Bitmap> {

        Bitmap bitmap;

        public RotateRightUpdateTask(Bitmap bitmap) {
            this.bitmap = bitmap;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap finalBitmap = null;
            Uri uri = Utils.bitmapToUriConverter(getActivity(), "temp", bitmap, false);
            InputStream inputStream = null;
            try {
                inputStream = getActivity().getContentResolver().openInputStream(uri);
                // A failed read is swallowed, so the orientation then comes from any ExifInterface
                // an earlier task left in the shared field, or normal if there is none.
                exifInterface = new ExifInterface(inputStream);
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                }
            }
            int orientation = exifInterface == null ? ExifInterface.ORIENTATION_NORMAL : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Bitmap scaledImage = null;
            // Map the EXIF orientation of the temporary copy to degrees
            switch (orientation) {
                default:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            Matrix matrix = new Matrix();

            if (rotation == 0) {
                rotation = 90;
                matrix.postRotate(rotation);
                // With no orientation tag, rotation is 0, so the copy is turned 90 degrees
                // clockwise.
                scaledImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                finalBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            } else if (rotation == 90) {
                rotation = 180;
                matrix.postRotate(rotation);
                scaledImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                finalBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            } else if (rotation == 180) {
                rotation = 270;
                matrix.postRotate(rotation);
                scaledImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                finalBitmap = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
            } else if (rotation == 270) {
                rotation = 0;
                matrix.postRotate(rotation);
                // For a starting angle of 270, the target is 0, so the current image is returned
                // without rotation.
                finalBitmap = getFinalBitmap();
            }
            if (scaledImage != null)
                scaledImage.recycle();
            return finalBitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Bitmap resultImage) {
            try {
                if (resultImage != null) {
                    filteredImage = finalImage = resultImage;
                    resetControls();
                    imagePreview.setImageBitmap(finalImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScanActivity.hideLoader();
        }

    }


    /**
     * Keeps fragments and titles in two lists at the same index. Pages must be added before
     * setAdapter, because nothing here notifies the pager of later changes.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();


        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter asks for a page by position; each call returns the single
            // instance added for that position.
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


}
