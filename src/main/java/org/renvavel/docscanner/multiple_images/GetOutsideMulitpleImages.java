/*
 * Saves every image path in MainActivity.imagePathList as a JPEG under the app's files directory,
 * in the folder "PdfConverter/New Doc " plus Common.newDirectoryName, behind a progress dialog
 * that can't be dismissed. onViewCreated wires the buttons and the back key, then
 * startBackgroundTask launches MyProgressUpdateTask. Its doInBackground saves one image per loop
 * pass and publishes a count, which onProgressUpdate shows on the circular bar. The volatile
 * cancelTask flag is shared: the UI thread sets it from either button and the worker polls it
 * after each image. onPostExecute hands control back to
 * GetOutsideIntentActivity.returnToImageListingPage only when the run was not cancelled.
 */
package org.renvavel.docscanner.multiple_images;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.scanlibrary.utils.BitmapUtils;
import com.scanlibrary.utils.Common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.renvavel.docscanner.GetOutsideIntentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.SaveImageUtils;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class GetOutsideMulitpleImages extends DialogFragment {

    /**
     * Puts the given string into the fragment arguments under "rowId", so it is kept if the
     * framework recreates the fragment.
     */
    public static GetOutsideMulitpleImages newInstance(String someTitle) {
        GetOutsideMulitpleImages progressFragment = new GetOutsideMulitpleImages();
        Bundle args = new Bundle();
        args.putString("rowId", someTitle);
        progressFragment.setArguments(args);
        return progressFragment;
    }

    CircularProgressIndicator progressBar;
    /**
     * The buttons write this on the UI thread and the worker reads it on each pass, hence
     * volatile. Once true it also stops onPostExecute from navigating or dismissing a second time.
     */
    public volatile boolean cancelTask = false;
    TextView okBtn, cancelBtn, totalImageCountTv, fileNameTv;
    PdfUtils pdfUtils;
    int totalPages = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_view, container, false);
        progressBar = view.findViewById(R.id.circular_progress);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blocks dismissal by an outside touch or the dialog's own back handling, so the dialog
        // closes only through the buttons or onPostExecute.
        setCancelable(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalImageCountTv = view.findViewById(R.id.totalImageCountTv);
        fileNameTv = view.findViewById(R.id.fileNameTv);

        pdfUtils = new PdfUtils(getActivity());

        cancelBtn = view.findViewById(R.id.cancelBtn);
        // Cancel lets the image being saved finish, then stops the loop and returns to the listing
        // with an empty name. Images already written stay on disk.
        cancelBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
            ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage("");
        });

        okBtn = view.findViewById(R.id.okBtn);
        // OK only stops the loop and closes the dialog, without calling back into the activity.
        okBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Swallow the back key so the dialog can't be dismissed while saving
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        startBackgroundTask();
    }

    private void startBackgroundTask() {
        // The count is taken from the list here, but the loop rereads the list size on every pass.
        totalImageCountTv.setText("Total: " + MainActivity.imagePathList.size() + " Pages");

        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);

        cancelTask = false;

        new MyProgressUpdateTask(MainActivity.imagePathList.size()).execute();
    }

    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Passed as the maximum on every progress update, so the bar shows items done out of the
         * list size captured at start.
         */
        int size = 0;

        public MyProgressUpdateTask(int size) {
            this.size = size;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                for (int i = 0; i < MainActivity.imagePathList.size(); i++) {

                    Date c = Calendar.getInstance().getTime();
                    BitmapUtils.getMonth(c);
                    BitmapUtils.getDay(c);
                    // Only the time of day is used, with the colons removed, so 14:05:09 becomes
                    // "140509".
                    String hourminutesecond = new SimpleDateFormat("HH:mm:ss").format(c);
                    hourminutesecond = hourminutesecond.replace(":", "");

                    String namefile = "";
                    // When imageListSize is positive, numbering continues after it. With
                    // imageListSize 3, i = 0 and the time above, the name is "IMG_4_1140509.jpg";
                    // with 0 it is "IMG_1_1140509.jpg". The second number runs straight into the
                    // time string.
                    if(PdfSelectActivity.imageListSize > 0) {
                        namefile = "IMG_" + ( PdfSelectActivity.imageListSize + (i + 1)) + "_" + (i + 1) + hourminutesecond + ".jpg";
                    } else {
                        namefile = "IMG_" + (i + 1) + "_" + (i + 1) + hourminutesecond + ".jpg";
                    }

                    String path = getActivity().getFilesDir() + "/PdfConverter/" +
                            "New Doc " + Common.newDirectoryName + "/" + namefile;

                    SaveImageUtils saveImageUtils = new SaveImageUtils(getActivity());
                    saveImageUtils.saveMulitpleImage(MainActivity.imagePathList.get(i), Common.pdfQuality, namefile, path);

                    try {
                        publishProgress(i+1);
                        // The pause gives the bar time to show each step; an interrupt is logged
                        // and the loop goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checked only after the current image is saved and reported. A break still
                    // returns "Task Completed.", which onPostExecute ignores because the flag is
                    // set.
                    if(cancelTask) {
                        break;
                    }
                }

            } catch (Exception e) {
                // Any exception from a save ends the whole run and sends the error string to
                // onPostExecute; images saved before it remain.
                e.printStackTrace();
                return "Error! Please try Again";
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the UI thread; the catch covers a detached fragment where
                // getActivity() may be null.
                if(!cancelTask) {
                    // On success the listing opens at the new folder's name; on failure the error
                    // is shown and the listing opens with an empty name. Both branches depend on
                    // the exact strings returned by doInBackground.
                    if (result.equals("Task Completed.")) {
                        ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage("New Doc " + Common.newDirectoryName);
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                        ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage("");
                    }
                    dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0], size);
        }
    }
}
