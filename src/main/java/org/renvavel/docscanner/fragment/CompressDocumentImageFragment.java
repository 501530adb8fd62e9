/*
 * Lets the user pick a compression level for one image, whose path arrives in the host intent's
 * "imagePath" extra. The image is decoded once into originalBitmap, shown with its file size, and
 * passed to the helper bitmapToUriConverter at level 0 when the view is created. Moving the
 * 0-to-10 seek bar re-runs that helper on originalBitmap with the new level and previews the
 * returned bitmap. The save button, the back key and the home button each finish the host
 * activity. The save button and the dialog's YES also call the static
 * DocumentsListActivity.compressImageFragmentCompletedListener, which must already be set.
 */
package org.renvavel.docscanner.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;

import java.io.File;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;

public class CompressDocumentImageFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {


    private String imagePath;
    public TextView imageSizeTv;

    public ImageView imagePreview;
    SeekBar seekBarCompress;
    Button saveReducedSizeImage;

    /**
     * Decoded once, and every seek-bar change starts again from it, so compression levels never
     * stack on one another.
     */
    public Bitmap originalBitmap;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void setTAG(String TAG) {

    }


    /**
     * Callback reached through the static field on DocumentsListActivity after this screen
     * finishes.
     */
    public interface CompressImageFragmentCompletedListener {
        void onCompressCompleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_compress_image, container, false);

        // The path comes from the "imagePath" extra, with a default when that key is missing. The
        // call assumes the intent carries an extras bundle.
        if (getBaseActivity().getIntent() != null)
            imagePath = getLifecycleActivity().getIntent().getExtras().getString("imagePath", "");
        // BitmapFactory returns null when the file can't be decoded. onProgressChanged checks for
        // that and shows "Image not Found!".
        originalBitmap = BitmapFactory.decodeFile(imagePath);
        imagePreview = view.findViewById(R.id.imagePreview);
        imagePreview.setImageBitmap(originalBitmap);
        imageSizeTv = view.findViewById(R.id.imageSizeTv);
        imageSizeTv.setText(Utils.fileSize(new File(imagePath)));

        seekBarCompress = view.findViewById(R.id.seekbar_compression);
        // Progress runs from 0 to 10, and that integer is what bitmapToUriConverter receives as
        // its third argument.
        seekBarCompress.setMax(10);
        // The listener is attached on the next line, so resetting to 0 here fires no
        // onProgressChanged.
        seekBarCompress.setProgress(0);
        seekBarCompress.setOnSeekBarChangeListener(this);

        saveReducedSizeImage = view.findViewById(R.id.saveReducedSizeImage);
        saveReducedSizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLifecycleActivity().finish();
                // finish() comes first and the static listener is notified after it. The listener
                // must already be set on DocumentsListActivity.
                DocumentsListActivity.compressImageFragmentCompletedListener.onCompressCompleted();
            }
        });
        saveImage();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // The root view must be focusable and focused for its OnKeyListener to receive the
            // back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is handled, so one back press opens one dialog; returning
                    // true consumes it.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        saveImageAskDialog();
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImageAskDialog() {
        // cancelable(false) forces a choice between the two buttons. YES finishes the activity and
        // notifies the listener. NO calls saveImage at level 0 before finishing, and does not
        // notify.
        new MaterialDialog.Builder(getLifecycleActivity())
                .content("Would you like to SAVE image!")
                .positiveText("YES")
                .negativeText("NO")
                .cancelable(false)
                .iconRes(R.drawable.ic_dialog_alert)
                .negativeColorRes(R.color.Salmon_fourth_addon_bottom)
                .positiveColorRes(R.color.ytl_theme_blue_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                        getLifecycleActivity().finish();
                        DocumentsListActivity.compressImageFragmentCompletedListener.onCompressCompleted();

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        saveImage();
                        dialog.cancel();
                        getLifecycleActivity().finish();
                    }
                })
                .show();
    }

    private void saveImage() {
        // Level 0 plus the original path; the same call happens when the view is created, on NO,
        // and on home.
        org.renvavel.docscanner.helper.Utils.bitmapToUriConverter(getLifecycleActivity(), originalBitmap, 0, imagePath);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekbar_compression) {
            if (originalBitmap != null) {

                Bitmap compressedBitmap = org.renvavel.docscanner.helper.Utils.bitmapToUriConverter(getLifecycleActivity(), originalBitmap, progress, imagePath);
                imagePreview.setImageBitmap(compressedBitmap);
            } else showToast("Image not Found!");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void resetControls() {
        // Triggers onProgressChanged at level 0 only when progress was not already 0.
        seekBarCompress.setProgress(0);
    }

    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle("Compress Image");
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each item is hidden only if the menu contains it, since findItem returns null otherwise.
        if (menu.findItem(R.id.send) != null)
            menu.findItem(R.id.send).setVisible(false);

        if (menu.findItem(R.id.reset) != null)
            menu.findItem(R.id.reset).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home saves at level 0 and finishes, without notifying the listener. The base result is
        // returned either way.
        if (item.getItemId() == android.R.id.home) {
            saveImage();
            getLifecycleActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
