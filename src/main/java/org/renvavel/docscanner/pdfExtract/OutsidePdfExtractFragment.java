/*
 * Renders every page of the PDF at PdfSelectActivity.selectedPdf into image files under <files
 * dir>/PdfConverter/<selectedPdfName>/ on an AsyncTask, behind a non-cancelable dialog with a
 * progress ring. onViewCreated binds the views and PdfUtils and calls startBackgroundTask, which
 * counts the pages, creates the folder and starts the task. The buttons and the task share the
 * volatile cancelTask flag, which stops the loop after its current page and silences
 * onPostExecute. Every navigation goes through the hosting GetOutsideIntentActivity's image
 * listing page: Cancel and success pass the folder name, and an error passes an empty name after a
 * toast.
 */
package org.renvavel.docscanner.pdfExtract;

import android.graphics.Bitmap;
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

import java.io.File;

import org.renvavel.docscanner.GetOutsideIntentActivity;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.jetbrains.annotations.NotNull;

public class OutsidePdfExtractFragment extends DialogFragment {
    private final String TAG = MainActivity.class.getSimpleName();
    public volatile boolean cancelTask = false;
    PdfUtils pdfUtils;
    CircularProgressIndicator progressBar;
    int totalPages = 0;

    /**
     * Passes the id through the arguments Bundle under "rowId", which survives fragment
     * re-creation.
     */
    public static OutsidePdfExtractFragment newInstance(String Id) {
        OutsidePdfExtractFragment dialog = new OutsidePdfExtractFragment();
        Bundle args = new Bundle();
        args.putString("rowId", Id);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_delete_view, container, false);
        progressBar = v.findViewById(R.id.circular_progress);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        setCancelable(false); // user can't dismiss dialog by tapping outside it
        return v;
    }

    TextView totalImageCountTv;
    TextView fileNameTv;
    TextView cancelBtn;
    TextView okBtn;

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        totalImageCountTv = view.findViewById(R.id.totalImageCountTv);
        fileNameTv = view.findViewById(R.id.fileNameTv);
        pdfUtils = new PdfUtils(getActivity());

        cancelBtn = view.findViewById(R.id.cancelBtn);
        // Navigates to the listing page for the current folder right after dismissing, with
        // whatever pages are already written.
        cancelBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
            ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
        });

        okBtn = view.findViewById(R.id.okBtn);
        // OK raises the flag and dismisses without navigating; onPostExecute then skips the
        // cancelled run.
        okBtn.setOnClickListener(v -> {
            cancelTask = true;
            dismiss();
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // swallow the back key so the extraction can't be left half done
        view.setOnKeyListener((v, keyCode, event) -> (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK));
        // Runs last, after every view field and pdfUtils are assigned; it is not wrapped in a try,
        // so an exception from page counting propagates out of onViewCreated.
        startBackgroundTask();
    }

    private void startBackgroundTask() {
        fileNameTv.setText("Folder Name : " + PdfSelectActivity.selectedPdfName);
        // The count sets the label, the ring's maximum and the loop bound; an 8-page file gives
        // pages 0 to 7.
        totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
        totalImageCountTv.setText("Total: " + totalPages + " Pages");
        createDirectory(PdfSelectActivity.selectedPdfName);
        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);
        // Lowered just before starting, so the run begins with the flag down.
        cancelTask = false;
        new MyProgressUpdateTask(totalPages).execute();
    }

    /**
     * Makes <files dir>/PdfConverter/<folder_name> and any parents; for "scan" that is <files
     * dir>/PdfConverter/scan, the path each page goes to. A failed mkdirs is only logged.
     */
    private void createDirectory(String folder_name) {
        String file = "/" + folder_name;
        File directory = new File(getActivity().getFilesDir(), "/PdfConverter" + file);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.d("MainActivity", "Oops! Failed create  directory");
            }
        }
    }

    /*
     *  Renders each PDF page to an image file and reports progress
     */
    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {

        int size = 0;

        public MyProgressUpdateTask(int size) {
            this.size = size;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                // Page i is rendered and written with index i; getActivity() returns null once the
                // fragment is detached, and the exception that follows ends the run with the error
                // message.
                for (int i = 0; i < size; i++) {
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    pdfUtils.createNewImage(bitmap, i, getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/");
                    try {
                        // Reports i + 1, so after page 0 the ring shows 1 of size; the 100 ms
                        // sleep adds about a second to a 10-page file.
                        publishProgress(i + 1);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only printed, and the loop goes on.
                        e.printStackTrace();
                    }
                    // Checked after the page is written; the break still leads to the success
                    // literal.
                    if (cancelTask) {
                        break;
                    }
                }
                // onPostExecute compares against this exact literal, so the two must stay
                // identical.
                return "Task Completed.";
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Reached after an exception, so onPostExecute shows the error instead of the folder.
            return "Error! Please try Again";
        }

        @Override
        protected void onPostExecute(String msg) {
            try {
                // A cancelled run does nothing here because the button has already dismissed; any
                // exception from the cast or dismiss is only printed.
                if (!cancelTask) {
                    if (msg.equals("Task Completed.")) {
                        ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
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
            // Passes size as the maximum on each update along with the count of finished pages.
            progressBar.setProgress(values[0], size);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
