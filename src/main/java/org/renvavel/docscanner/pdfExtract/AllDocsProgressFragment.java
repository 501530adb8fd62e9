/*
 * Renders each page of the PDF chosen in PdfSelectActivity to a bitmap and saves it as an image,
 * in a folder named after that PDF under the app's files directory. A progress dialog that can't
 * be dismissed shows the work. startBackgroundTask reads PdfSelectActivity.selectedPdf and
 * selectedPdfName, counts the pages, creates the folder and starts MyProgressUpdateTask with that
 * count. The worker converts one page per pass, publishes the page number for the circular bar,
 * and polls the volatile cancelTask flag set by either button. When a run finishes without being
 * cancelled, onPostExecute opens ScrollableTabsActivity's image preview for the same folder name.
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

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.ScrollableTabsActivity;

public class AllDocsProgressFragment extends DialogFragment {

    public static AllDocsProgressFragment newInstance(String someTitle) {
        AllDocsProgressFragment progressFragment = new AllDocsProgressFragment();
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalImageCountTv = view.findViewById(R.id.totalImageCountTv);
        fileNameTv = view.findViewById(R.id.fileNameTv);

        pdfUtils = new PdfUtils(getActivity());

        cancelBtn = view.findViewById(R.id.cancelBtn);
        // Both buttons set the flag and close the dialog. The page in progress finishes, the loop
        // stops and no preview is opened.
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
        // Swallow the back key so the dialog can't be dismissed while extracting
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
        fileNameTv.setText("Folder Name : " + PdfSelectActivity.selectedPdfName);
        // This page count sets both the bar maximum and the loop bound. If it is 0 the loop never
        // runs and the task reports success straight away.
        totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
        totalImageCountTv.setText("Total: " + totalPages + " Pages");
        // The folder has to exist before the worker starts, because each pass gives this folder's
        // path to createNewImage.
        createDirectory(PdfSelectActivity.selectedPdfName);

        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);

        cancelTask = false;

        new MyProgressUpdateTask(totalPages).execute();
    }

    private void createDirectory(String directoryName) {
        // The child string's leading slash still resolves under getFilesDir(), and mkdirs also
        // creates PdfConverter when it is missing. A failure is only logged.
        File file = new File(getActivity().getFilesDir(), "/PdfConverter/" + directoryName);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("MainActivity", "Oops! Failed create  directory");
            }
        }
    }

    class MyProgressUpdateTask extends AsyncTask<Integer, Integer, String> {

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
                // The bound is the page count taken before starting and is not reread, so pages
                // are numbered 0 to size - 1.
                for (int i = 0; i < size; i++) {

                    // Builds a fresh File for the selected PDF on each pass to render page i, then
                    // hands the bitmap, the index and the folder path with a trailing slash to
                    // createNewImage.
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    pdfUtils.createNewImage(bitmap, i, (getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/"));

                    try {
                        publishProgress(i+1);
                        // A 100 ms pause per page lets the bar visibly step; interrupts are logged
                        // and ignored.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Checked after the page is saved. A break still yields "Task Completed.",
                    // which onPostExecute ignores because the flag is set.
                    if(cancelTask) {
                        break;
                    }
                }

            } catch (Exception e) {
                // A failure on any page abandons the rest; pages already written stay in the
                // folder.
                e.printStackTrace();
                return "Error! Please try Again";
            }
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if(!cancelTask) {
                    if (result.equals("Task Completed.")) {
                        ((ScrollableTabsActivity) getActivity()).returnToImagePreviewPage(PdfSelectActivity.selectedPdfName);
                    } else {
                        // On failure the error text is shown and the dialog simply closes.
                        // Exceptions anywhere in this block are only logged.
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
            // Shows pages done against the total page count given to the task.
            progressBar.setProgress(values[0], size);
        }
    }
}
