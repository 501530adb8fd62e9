/*
 * Saves every image path in MainActivity.imagePathList as a JPEG into a new timestamped folder
 * under the app's files directory, behind a circular progress dialog that can't be dismissed.
 * onViewCreated computes the folder path once, creates the folder, wires the buttons and the back
 * key, and starts MyProgressUpdateTask. The worker saves one image per pass, publishes the count
 * for onProgressUpdate, and polls the volatile cancelTask flag that either button sets. When a run
 * finishes without being cancelled, onPostExecute passes the same folder name to
 * MainActivity.refreshPage, so the page it refreshes is the folder just written.
 */
package org.renvavel.docscanner.multiple_images;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.helper.SaveImageUtils;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class MulitpleImageDialog extends DialogFragment {

    public static MulitpleImageDialog newInstance(String someTitle) {
        MulitpleImageDialog progressFragment = new MulitpleImageDialog();
        Bundle args = new Bundle();
        args.putString("rowId", someTitle);
        progressFragment.setArguments(args);
        return progressFragment;
    }

    CircularProgressIndicator progressBar;
    public volatile boolean cancelTask = false;
    TextView okBtn, cancelBtn, totalImageCountTv, fileNameTv;
    PdfUtils pdfUtils;
    int totalPages = 0;
    /**
     * Folder that receives every image of this run; it is fixed in onViewCreated before the task
     * starts.
     */
    String path;
    /**
     * Creation month, day and time; onPostExecute reuses it so the refreshed folder name matches
     * path.
     */
    String timeStamp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_view, container, false);
        progressBar = view.findViewById(R.id.circular_progress);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * mkdir creates only the last level, so this relies on the PdfConverter parent already
     * existing. Its boolean result is not checked, and an existing folder is left as it is.
     */
    private void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
            Log.i("", "Created a new directory for PDF");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalImageCountTv = view.findViewById(R.id.totalImageCountTv);
        fileNameTv = view.findViewById(R.id.fileNameTv);

        pdfUtils = new PdfUtils(getActivity());

        Date c = Calendar.getInstance().getTime();
        int month = BitmapUtils.getMonth(c);
        int date = BitmapUtils.getDay(c);
        String hourminutesecond = new SimpleDateFormat("HH:mm:ss").format(c);
        hourminutesecond = hourminutesecond.replace(":", "");
        // If getMonth gives 3, getDay gives 7 and the time is 09:05:02, the stamp is "37090502".
        // The numbers are joined with no padding or separator.
        timeStamp = month + "" + date + hourminutesecond;
        // Computed once here, so all images of one run land in the same folder even if the clock
        // moves on while saving.
        path = getActivity().getFilesDir() + "/PdfConverter/" +
                "New Doc " + Common.newDirectoryName + " " + timeStamp;
        createDir(path);

        cancelBtn = view.findViewById(R.id.cancelBtn);
        // Cancel and OK behave the same: the image in progress finishes, the loop stops and the
        // dialog closes without refreshing MainActivity.
        cancelBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
        });

        okBtn = view.findViewById(R.id.okBtn);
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
        totalImageCountTv.setText("Total: " + MainActivity.imagePathList.size() + " Pages");

        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);

        cancelTask = false;

        new MyProgressUpdateTask(MainActivity.imagePathList.size()).execute();
    }

    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Passed as the maximum with each progress update; the loop itself rereads the list size
         * on each pass.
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
                    // Time of each image without colons, so 09:05:04 becomes "090504".
                    String hourminutesecond = new SimpleDateFormat("HH:mm:ss").format(c);
                    hourminutesecond = hourminutesecond.replace(":", "");

                    String namefile = "";
                    // With imageListSize 3, i = 0 and that time, the name is "IMG_4_1090504.jpg";
                    // with 0 it is "IMG_1_1090504.jpg", the index running straight into the time.
                    if(PdfSelectActivity.imageListSize > 0) {
                        namefile = "IMG_" + ( PdfSelectActivity.imageListSize + (i + 1)) + "_" + (i + 1) + hourminutesecond + ".jpg";
                    } else {
                        namefile = "IMG_" + (i + 1) + "_" + (i + 1) + hourminutesecond + ".jpg";
                    }

                    // Full file path inside this run's folder, passed to saveMulitpleImage with
                    // the bare name and Common.pdfQuality.
                    String newPath = path + "/" + namefile;

                    SaveImageUtils saveImageUtils = new SaveImageUtils(getActivity());
                    saveImageUtils.saveMulitpleImage(MainActivity.imagePathList.get(i), Common.pdfQuality, namefile, newPath);

                    try {
                        publishProgress(i+1);
                        // Waits 200 ms per image so the bar visibly advances; an interrupt is
                        // logged and the loop continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checked only after the current image is saved. A break still returns "Task
                    // Completed.", which onPostExecute skips because the flag is set.
                    if(cancelTask) {
                        break;
                    }
                }

            } catch (Exception e) {
                // One failing save stops the remaining images; files already written stay in the
                // folder.
                e.printStackTrace();
                return "Error! Please try Again";
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Runs on the UI thread. A cancelled run skips both the refresh and the dismiss,
                // since the button already closed the dialog. Any exception in this block is only
                // logged.
                if(!cancelTask) {
                    if (result.equals("Task Completed.")) {
                        ((MainActivity) getActivity()).refreshPage("New Doc " + Common.newDirectoryName + " " + timeStamp);
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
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
