/*
 * Lets the user shrink one image file until its length on disk is no larger than a number they
 * type. The file's path comes from the host activity's intent extras. onCreateView reads that
 * path, shows a preview of the original and its size, fills the unit spinner and wires the
 * buttons. compressImage checks the typed value, then starts a background task that resizes the
 * untouched original again and again with a falling target length and the seek bar's quality,
 * keeping the latest output in compressedImage. onPostExecute turns the task's result code into a
 * toast and a preview, and saveImage moves the kept output over the original, finishes the
 * activity and notifies DocumentsListActivity's static listener.
 */
package org.renvavel.docscanner.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.scanlibrary.common.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Random;

import me.echodev.resizer.Resizer;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.adapter.StringSpinnerAdapter;

/**
 * Also serves as the seek bar listener, but only a change on the compression seek bar's id alters
 * any state.
 */
public class CompressToFixedValueFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * The file at imagePath, used both as the source for every resize pass and as the destination
     * that saveImage renames the result onto.
     */
    private File actualImage;
    private EditText sizeEt;
    private Button saveCompressedImage, compressImage;
    private LinearLayout progressLl;

    /**
     * Latest resize output, or null when none is kept. onPostExecute sets it back to null on
     * failure, and the compressed preview's click handler and saveImage do nothing useful without
     * it.
     */
    private File compressedImage;
    private ImageView actualImageView, compressedImageView;
    private TextView actualSizeTextView, compressedSizeTextView, qualityValueTv;
    private Spinner sizeListSpinner;
    private TextInputLayout sizeTextInput;
    private String imagePath;
    SeekBar seekBarCompress;
    /**
     * Size parsed from sizeEt. The background task's MB path multiplies it by 1024 in place, which
     * is why compressImage parses it again on every call.
     */
    int selectedValue = 0;
    /**
     * JPEG quality handed to Resizer on each pass, 0 to 100, kept in step with the seek bar by
     * onProgressChanged.
     */
    int quality = 75; //initially custom quality values
    public Bitmap originalBitmap;

    @Override
    public void setTAG(String tag) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
    /**
     * Forces the soft keyboard visible, but only when the view actually accepted focus.
     */
    public void requestFocus(View view) {
        if (view.requestFocus()) {
            getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Whitespace-only text counts as empty. In that case the layout shows requiredText, focus
     * moves to the field and false is returned; otherwise any earlier error is cleared and true is
     * returned.
     */
    public boolean validateEmptyInput(EditText inputTextView, TextInputLayout inputTextLayout, String requiredText) {
        if (inputTextView.getText().toString().trim().isEmpty()) {
            inputTextLayout.setError(requiredText);
            requestFocus(inputTextView);
            return false;
        } else {
            inputTextLayout.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compress_to_fixed_length_layout, container, false);
        try {
            if (getBaseActivity().getIntent() != null) {
                // getExtras() returns null when the intent carries no extras, and the outer catch
                // then skips all later setup, so only the bare inflated layout is returned.
                imagePath = getLifecycleActivity().getIntent().getExtras().getString("imagePath", "");
            }
            seekBarCompress= view.findViewById(R.id.seekbar_compression_value);
            qualityValueTv=view.findViewById(R.id.qualityValueTv);
            qualityValueTv.setText(quality+" %");
            // The range 0 to 100 lets progress feed quality directly. Setting progress before the
            // listener is registered leaves quality at its initial value.
            seekBarCompress.setMax(100);
            seekBarCompress.setProgress(quality);
            seekBarCompress.setOnSeekBarChangeListener(this);
            originalBitmap = BitmapFactory.decodeFile(imagePath);
            actualImage = new File(imagePath);


            saveCompressedImage = view.findViewById(R.id.saveCompressedImage);
            compressImage = view.findViewById(R.id.compressImage);

            actualImageView = view.findViewById(R.id.actual_image);
            compressedImageView = view.findViewById(R.id.compressed_image);

            // Opens the original in an external viewer through the FileProvider authority named by
            // the content_provide_path string, granting the receiving app read access to it.
            actualImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri photoURI = FileProvider.getUriForFile(getLifecycleActivity(),
                            getLifecycleActivity().getResources().getString(R.string.content_provide_path),
                            actualImage.getAbsoluteFile());
                    intent.setDataAndType(photoURI, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            });
            compressedImageView.setOnClickListener(v -> {
                // Before any compression has succeeded, or after one has failed, tapping the
                // compressed preview does nothing.
                if(compressedImage!=null){
                    Intent intent= new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri photoURI = FileProvider.getUriForFile(getLifecycleActivity(),
                            getLifecycleActivity().getResources().getString(R.string.content_provide_path),
                            compressedImage.getAbsoluteFile());
                    intent.setDataAndType(photoURI, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            });
            actualSizeTextView = view.findViewById(R.id.actual_size);
            compressedSizeTextView = view.findViewById(R.id.compressed_size);

            sizeListSpinner = view.findViewById(R.id.sizeListSpinner);
            progressLl = view.findViewById(R.id.progressLl);

            sizeEt = view.findViewById(R.id.sizeEt);
            sizeTextInput = view.findViewById(R.id.sizeTextInput);


            // A failure to decode or measure the original only shows a toast, so the spinner and
            // buttons below are still set up.
            try {

                actualImageView.setImageBitmap(BitmapFactory.decodeFile(actualImage.getAbsolutePath()));
                // The text written here, such as "Size : 2.4 MB", is later searched for "MB" by
                // the background task to choose its unit scaling.
                actualSizeTextView.setText(String.format("Size : %s", getReadableFileSize(actualImage.length())));

                // Empties the compressed preview, gives it a random tint and resets its size label
                // to "Size : -".
                clearImage();

            } catch (Exception e) {
                showError(getResources().getString(R.string.failed_to_read_image));
                e.printStackTrace();
            }

            actualImageView.setBackgroundColor(getRandomColor());

            clearImage();


            // Entries come from the size_list array, and compressImage tests the selected position
            // against 0 and 1.
            String[] sizeUnitsList = getResources().getStringArray(R.array.size_list);
            StringSpinnerAdapter
                    adapter = new StringSpinnerAdapter(getLifecycleActivity(), Arrays.asList(sizeUnitsList));
            sizeListSpinner.setAdapter(adapter);

            compressImage.setOnClickListener(v -> compressImage());
            saveCompressedImage.setOnClickListener(v -> saveCompressedImage());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The root view is made focusable and given focus so it receives key events. Releasing
            // Back then finishes the host activity and consumes the event.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getLifecycleActivity().finish();
                    return true;
                }
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveCompressedImage() {
        saveImage();
    }

    @Override
    public void onClick(View v) {

    }

    @SuppressLint("StaticFieldLeak")
    public void compressImage() {
        // An empty field stops here with an error on the input layout, before any parsing.
        if (!validateEmptyInput(sizeEt, sizeTextInput,getResources().getString(R.string.please_enter_required_size)))
            return;
        // The field is trimmed before parsing. Text that is not a whole number that fits an int
        // asks for another value.
        try {
            selectedValue = Integer.parseInt(sizeEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            showError(getResources().getString(R.string.please_other_value));
            return;
        }
        // Position 1 accepts any parsed value, while position 0 needs more than 4. A value of 3 at
        // position 0 is refused with the minimum-size message, but 3 at position 1 runs; any other
        // position is always refused.
        if ((selectedValue > 4 && sizeListSpinner.getSelectedItemPosition() == 0) || sizeListSpinner.getSelectedItemPosition() == 1) {
            if (actualImage == null)
                showError(getResources().getString(R.string.choose_image));
            else {
                // Runs the resize loop off the UI thread. onPreExecute shows the progress row, and
                // onPostExecute hides it again whatever code comes back.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected void onPreExecute() {

                        progressLl.setVisibility(View.VISIBLE);

                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        try {
                            try {
                                // Work out which 1024 power the original length falls in, then its
                                // count in that unit. For example, 2,500,000 bytes gives
                                // sizeRange 2 and size 2.38, meaning 2.38 MB.
                                int sizeRange = (int) (Math.log10(actualImage.length()) / Math.log10(1024));
                                double size = actualImage.length() / (Math.pow(1024, sizeRange));
                                // starting target length, chosen from the requested size
                                int targetSize = 1080;

                                // At position 1 the starting length grows with the requested
                                // value: 1 gives 2540, 2 gives 3540, 3 gives 4540, and anything
                                // else gives 5240.
                                if (sizeListSpinner.getSelectedItemPosition() == 1) {
                                    if (selectedValue == 1) {
                                        targetSize = 2540;
                                    } else if (selectedValue == 2) {
                                        targetSize = 3540;
                                    } else if (selectedValue == 3) {
                                        targetSize = 4540;
                                    } else {
                                        targetSize = 5240;
                                    }
                                } else {
                                    // At position 0, values up to 100 start at 1080, each higher
                                    // band of 100 picks its own length, and anything over 600
                                    // starts at 3440. For example, 250 starts at 1760.
                                    if (selectedValue > 100 && selectedValue <= 200) {
                                        targetSize = 1360;
                                    } else if (selectedValue > 200 && selectedValue <= 300) {
                                        targetSize = 1760;
                                    } else if (selectedValue > 300 && selectedValue <= 400) {
                                        targetSize = 2240;
                                    } else if (selectedValue > 400 && selectedValue <= 500) {
                                        targetSize = 3740;
                                    } else if (selectedValue > 500 && selectedValue <= 600) {
                                        targetSize = 3180;
                                    } else if (selectedValue > 600) {
                                        targetSize = 3440;
                                    } else {
                                        targetSize = 1080;
                                    }
                                }

                                // Bring both sides into the same unit before comparing. When the
                                // label reads MB, both are multiplied to KB. Otherwise size is
                                // divided down, so an 800 KB original becomes 0.78 and returns 1 for
                                // any request of 1 or more.
                                if (sizeListSpinner.getSelectedItemPosition() == 1) {
                                    if (actualSizeTextView.getText().toString().contains("MB")) {
                                        size = size * 1024;
                                        selectedValue = selectedValue * 1024;
                                    } else {
                                        size = size / 1024;
                                    }
                                    // Return codes are read in onPostExecute: 1 means already
                                    // smaller, 2 means equal, 3 means failed, and 0 means compressed.
                                    if (size < selectedValue)
                                        return 1;
                                    if (size == selectedValue)
                                        return 2;
                                    // Each pass resizes again from the untouched original into the
                                    // same "resized_image" file, 50 shorter than before. The loop
                                    // stops once the result is no larger than the request, or when
                                    // no length is left to try.
                                    while (size > selectedValue && targetSize > 0) {

                                        compressedImage = new Resizer(getLifecycleActivity())
                                                .setTargetLength(targetSize)
                                                .setQuality(quality)
                                                .setOutputFormat("JPEG")
                                                .setOutputFilename("resized_image")
                                                .setOutputDirPath(getLifecycleActivity().getFilesDir() + "/PdfFiles")
                                                .setSourceImage(actualImage)
                                                .getResizedFile();
                                        // With steps of 50, a start of 2540 allows at most 51
                                        // passes before targetSize drops to 0 or below.
                                        targetSize = targetSize - 50;

                                        String readableSize = getReadableFileSize(compressedImage.length());
                                        // getFileSize counts in units of the file's own scale, so
                                        // 1.5 MB reads as 1.5 and becomes 1536 here. The
                                        // comparison is in KB only after this scaling.
                                        size = getFileSize(compressedImage.length());
                                        if (readableSize.contains("MB"))
                                            size = size * 1024;

                                    }

                                    // If the loop ended because targetSize ran out, size can still
                                    // be above the request, and that case gives code 3.
                                    return size > selectedValue ? 3 : 0;
                                } else {

                                    // Here the request is compared on the original's KB scale. A
                                    // 2,500,000-byte original labelled MB becomes about 2441.4, so
                                    // a request of 500 enters the loop.
                                    if (actualSizeTextView.getText().toString().contains("MB"))
                                        size = size * 1024;

                                    // Unlike the position 1 path, an exact match falls through: it
                                    // skips the loop and returns 0 without a new resize pass.
                                    if (size < selectedValue)
                                        return 1;


                                    while (size > selectedValue && targetSize > 0) {

                                        compressedImage = new Resizer(getLifecycleActivity())
                                                .setTargetLength(targetSize)
                                                .setQuality(quality)
                                                .setOutputFormat("JPEG")
                                                .setOutputFilename("resized_image")
                                                .setOutputDirPath(getLifecycleActivity().getFilesDir() + "/PdfFiles")
                                                .setSourceImage(actualImage)
                                                .getResizedFile();
                                        // With steps of 30, a start of 1080 allows at most 36
                                        // passes before targetSize reaches 0.
                                        targetSize = targetSize - 30;

                                        String readableSize = getReadableFileSize(compressedImage.length());
                                        // Same KB scaling as in the position 1 loop: getFileSize
                                        // is applied first, then MB results are multiplied by
                                        // 1024.
                                        size = getFileSize(compressedImage.length());
                                        if (readableSize.contains("MB"))
                                            size = size * 1024;
                                    }
                                    return size > selectedValue ? 3 : 0;
                                }
                            } catch (IOException e) {
                                // This runs on the background thread, so the toast is posted to
                                // the UI thread.
                                getLifecycleActivity().runOnUiThread(() -> showError(e.toString()));

                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when an exception is caught. It reports 3, a failure.
                        return 3;
                    }

                    @Override
                    protected void onPostExecute(Integer message) {

                        // Codes 1 and 2 only show a toast and leave any earlier result in place.
                        // Code 0 falls through to the preview update below.
                        if (message == 1) {
                            showError(getResources().getString(R.string.image_size_is_already_less));
                        } else if (message == 2) {
                            showError(getResources().getString(R.string.please_other_value));
                        } else if (message == 3) {
                            // No result within the request: nothing is kept to show or save.
                            showError(getResources().getString(R.string.please_other_value));
                            compressedImage = null;
                            clearImage();
                        }


                        // Shows the kept file after a success, and also after codes 1 or 2 when an
                        // earlier run left a file behind.
                        if (compressedImage != null) {
                            setCompressedImage();
                        }

                        progressLl.setVisibility(View.GONE);

                    }
                }.execute();

            }
        } else {
            showError(getResources().getString(R.string.minimum_allowed_compresssion_size_is_five));
        }
    }


    /**
     * Previews the output file with its readable length. A decode or length error is only printed
     * to the log.
     */
    private void setCompressedImage() {

        try {

            compressedImageView.setImageBitmap(BitmapFactory.decodeFile(compressedImage.getAbsolutePath()));
            compressedSizeTextView.setText(String.format("Size : %s", getReadableFileSize(compressedImage.length())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call draws fresh random tints for both image slots, so the original's background also
     * changes.
     */
    private void clearImage() {
        actualImageView.setBackgroundColor(getRandomColor());
        compressedImageView.setImageDrawable(null);
        compressedImageView.setBackgroundColor(getRandomColor());
        compressedSizeTextView.setText("Size : -");
    }

    /**
     * Only an existing output file is moved. Without one, the user is asked to compress first.
     */
    private void saveImage() {
        try {

            if (compressedImage != null && compressedImage.exists()) {

                // The success toast, the activity finish and the listener call follow whatever
                // renameTo returns.
                compressedImage.renameTo(actualImage);
                showError(getResources().getString(R.string.save_success));
                getLifecycleActivity().finish();
                // finish() only schedules the activity's teardown, so this listener call still
                // runs afterwards.
                DocumentsListActivity.compressImageFragmentCompletedListener.onCompressCompleted();
            } else {
                showError(getResources().getString(R.string.please_compress_the_file_first));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void showError(String errorString) {
        Toast.makeText(getLifecycleActivity(), errorString, Toast.LENGTH_SHORT).show();
    }

    /**
     * An alpha of 100 out of 255 makes a translucent tint, and each colour channel is drawn from 0
     * to 255.
     */
    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Picks the 1024 power from the base-1024 logarithm and formats with at most one decimal. For
     * example, 1536 bytes gives "1.5 KB" and 2,500,000 gives "2.4 MB".
     */
    public String getReadableFileSize(long size) {
        // Zero or negative lengths give "0" with no unit, so a "contains MB" check on the result
        // is false.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public double getFileSize(long size) {
        // Zero or negative lengths give 0 here too.
        if (size <= 0) {
            return 0;
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Same unit choice as getReadableFileSize, unrounded. 1536 bytes gives 1.5.
        return size / Math.pow(1024, digitGroups);
    }

    /**
     * Any change, whether from the user or from code, updates quality and its label. A pass
     * already under way keeps its value, but the next Resizer pass picks up the new one.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_compression_value:
                quality=progress;
                qualityValueTv.setText(quality+" %");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Callback that saveImage fires through DocumentsListActivity's static field once the result
     * has been moved over the original.
     */
    public interface CompressImageFragmentCompletedListener
    {
        void onCompressCompleted();
    }

    /**
     * Shows the host's action bar titled with compress_image and an up arrow.
     * onOptionsItemSelected handles that arrow by finishing the activity.
     */
    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        getBaseActivity().getmActionBar().show();
        getBaseActivity().getmActionBar().setTitle(getResources().getString(R.string.compress_image));
        getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each item is looked up first, so a menu without send or reset is left as it is.
        if(menu.findItem(R.id.send)!=null)
            menu.findItem(R.id.send).setVisible(false);
        if(menu.findItem(R.id.reset)!=null)
            menu.findItem(R.id.reset).setVisible(false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // After finishing, the item is still passed on to the superclass, whose result is
                // returned.
                getLifecycleActivity().finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
