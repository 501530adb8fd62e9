/*
 * Shows a non-cancelable progress dialog while an AsyncTask renders every page of the PDF at
 * PdfSelectActivity.selectedPdf into image files under <files
 * dir>/PdfConverter/<selectedPdfName>/. onViewCreated binds the views and PdfUtils, and
 * startBackgroundTask then counts the pages, creates the folder, sizes the progress ring and
 * starts the task. The buttons and the task share the volatile cancelTask flag: either button
 * raises it and dismisses, and the loop stops after its current page. A run that is not cancelled
 * returns to the preview page of the hosting PdfSelectActivity and shows its result message as a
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

import org.renvavel.docscanner.R;
import org.jetbrains.annotations.NotNull;

public class DeleteItemFragment extends DialogFragment {

    /**
     * Written on the UI thread and read by the background loop between pages; volatile, so the
     * loop sees a cancel after the page it is on.
     */
    public volatile boolean cancelTask = false;
    PdfUtils pdfUtils;
    CircularProgressIndicator progressBar;
    int totalPages = 0;

    /**
     * Passes the id through the arguments Bundle under the key "rowId" instead of a constructor,
     * since fragments are re-created with the no-argument constructor.
     */
    public static DeleteItemFragment newInstance(String Id) {
        DeleteItemFragment dialog = new DeleteItemFragment();
        Bundle args = new Bundle();
        args.putString("rowId", Id);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress_dialog_layout, container, false);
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
        // Built before startBackgroundTask runs, which needs it for the page count.
        pdfUtils = new PdfUtils(getActivity());

        cancelBtn = view.findViewById(R.id.cancelBtn);
        // Raises the flag and dismisses; pages the loop has already written stay in the folder.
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
        // swallow the back key so the extraction can't be left half done
        view.setOnKeyListener((v, keyCode, event) -> {
            // Consumes only the back key's ACTION_UP event; every other key event goes on to
            // normal handling.
            return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
        });

        // Runs last, after every view field and pdfUtils are assigned, because startBackgroundTask
        // writes to the labels and the ring at once.
        startBackgroundTask();
    }

    private void startBackgroundTask() {
        try {
            fileNameTv.setText("Folder Name : " + PdfSelectActivity.selectedPdfName);
            // The count sets the label, the ring's maximum and the loop bound: for a 12-page file
            // the ring tops out at 12 and the task renders pages 0 to 11.
            totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            totalImageCountTv.setText("Total: " + totalPages + " Pages");
            createDirectory(PdfSelectActivity.selectedPdfName);
            progressBar.setMaxProgress(totalPages);
            progressBar.setCurrentProgress(0);
            // Lowered just before starting, so the run begins with the flag down.
            cancelTask = false;
            // Exceptions from counting pages or creating the folder show an error and close the
            // screen, as a PDF that fails to load does.
            new MyProgressUpdateTask(totalPages).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), "Error! Please try Again", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    /**
     * Builds <files dir>/PdfConverter/<folder_name>, with parents made by mkdirs; for "scan" that
     * is <files dir>/PdfConverter/scan, the path the task writes each page to. An existing folder
     * is kept, and a failed mkdirs is only logged, so the task still starts.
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

                // Page i is rendered and written with index i; getActivity() is called on this
                // worker thread and returns null once the fragment is detached, and the exception
                // that follows ends the run with the error message. A page count of 0 skips the
                // loop and reports success.
                for (int i = 0; i < size; i++) {
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    pdfUtils.createNewImage(bitmap, i, getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/");
                    try {
                        // Reports i + 1 so the ring counts finished pages: after page 0 it shows 1
                        // of size. The 100 ms sleep adds about 2 seconds to a 20-page file.
                        publishProgress(i + 1);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupted sleep ends the run with the error message.
                        return "Error! Please try Again";
                    }
                    // Checked after the page is written, so a cancel lets the current page finish;
                    // the break still returns the success message.
                    if (cancelTask) {
                        break;
                    }
                }
                return "File imported successfully.";
            } catch (Exception e) {
                e.printStackTrace();
                return "Error! Please try Again";
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            // Runs on the UI thread; without a cancel, navigation and the toast happen for the
            // error message as well as for success, and any exception from the cast or dismiss is
            // only printed.
            try {
                // A cancelled run skips navigation and the toast but calls dismiss a second time.
                if (!cancelTask) {
                    ((PdfSelectActivity) getActivity()).returnToImagePreviewPage(PdfSelectActivity.selectedPdfName);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                }
                dismiss();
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
