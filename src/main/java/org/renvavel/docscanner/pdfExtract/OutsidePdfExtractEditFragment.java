/*
 * Renders every page of the PDF at PdfSelectActivity.selectedPdf into image files under <files
 * dir>/PdfConverter/<selectedPdfName>/ on an AsyncTask while a non-cancelable dialog shows a
 * progress ring. onViewCreated binds the views and PdfUtils inside a try block and then calls
 * startBackgroundTask, which counts the pages, creates the folder and starts the task. The buttons
 * and the task share the volatile cancelTask flag: raising it stops the loop after the current
 * page and makes onPostExecute do nothing. A run that ends without a cancel opens the host's image
 * listing page, with the folder name on success, or with an empty name and an error toast on
 * failure.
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.io.File;

import org.renvavel.docscanner.GetOutsideIntentActivity;
import org.renvavel.docscanner.GetOutsideWebpageIntoPdf;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.jetbrains.annotations.NotNull;

public class OutsidePdfExtractEditFragment extends DialogFragment {
    private final String TAG = MainActivity.class.getSimpleName();
    public volatile boolean cancelTask = false;
    PdfUtils pdfUtils;
    CircularProgressIndicator progressBar;
    int totalPages = 0;
    private SeekBar mSeekBar;
    private Spinner mBackgroundColorSpinner;

    /**
     * Passes the id through the arguments Bundle under "rowId", which fragments keep when they are
     * re-created with the no-argument constructor.
     */
    public static OutsidePdfExtractEditFragment newInstance(String Id) {
        OutsidePdfExtractEditFragment dialog = new OutsidePdfExtractEditFragment();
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
        try {
            totalImageCountTv = view.findViewById(R.id.totalImageCountTv);
            fileNameTv = view.findViewById(R.id.fileNameTv);
            pdfUtils = new PdfUtils(getActivity());

            cancelBtn = view.findViewById(R.id.cancelBtn);
            // After dismissing, Cancel also opens the image listing page for the current folder,
            // with whatever pages are already written; this cast expects a
            // GetOutsideIntentActivity host.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelTask = true;
                    dismiss();
                    ((GetOutsideIntentActivity) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                }
            });

            okBtn = view.findViewById(R.id.okBtn);
            // OK raises the flag and dismisses without navigating, and onPostExecute then skips
            // the cancelled run as well.
            okBtn.setOnClickListener(v -> {
                cancelTask = true;
                dismiss();
            });


            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // swallow the back key so the extraction can't be left half done
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes only the back key's ACTION_UP event; other events pass through.
                    return (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
            // Called last inside the try, so an exception from setup or from page counting is only
            // printed: no task starts and the user sees no message.
            startBackgroundTask();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void startBackgroundTask() {
        fileNameTv.setText("Folder Name : " + PdfSelectActivity.selectedPdfName);
        // The count sets the label, the ring's maximum and the loop bound; a 5-page file gives
        // pages 0 to 4.
        totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
        totalImageCountTv.setText("Total: " + totalPages + " Pages");
        createDirectory(PdfSelectActivity.selectedPdfName);
        progressBar.setMaxProgress(totalPages);
        progressBar.setCurrentProgress(0);
        // Lowered just before starting, so the run begins with the flag down.
        cancelTask = false;
        // An exception thrown on the worker thread is not caught here; doInBackground catches it.
        new MyProgressUpdateTask(totalPages).execute();
    }

    /**
     * Makes <files dir>/PdfConverter/<folder_name> and any parents; for "scan" that is <files
     * dir>/PdfConverter/scan, the path each page is written to. A failed mkdirs is only logged.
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

            // An exception from rendering or writing a page, or from a detached fragment, ends the
            // loop with an error message.
            try {
                // Page i is rendered and written with index i into the folder made by
                // createDirectory; a page count of 0 skips the loop and reports success.
                for (int i = 0; i < size; i++) {
                    Bitmap bitmap = pdfUtils.getBitmap(new File(PdfSelectActivity.selectedPdf), i);
                    pdfUtils.createNewImage(bitmap, i, getActivity().getFilesDir() + "/PdfConverter/" + PdfSelectActivity.selectedPdfName + "/");
                    try {
                        // Reports i + 1, so after page 0 the ring shows 1 of size; the 100 ms
                        // sleep adds about a second to a 10-page file.
                        publishProgress(i + 1);
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupted sleep is only printed; the loop checks the flag and goes
                        // on to the next page.
                        e.printStackTrace();
                    }
                    // Checked after the page is written, so a cancel lets the current page finish.
                    if (cancelTask) {
                        break;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return "Error! Please try Again";
            }
            // Returned both when every page is written and after a cancel break; onPostExecute
            // compares against this exact literal, so the two must stay identical.
            return "Task Completed.";
        }

        @Override
        protected void onPostExecute(String msg) {
            try {
                // A cancelled run does nothing here because the button has already dismissed; the
                // host is cast to GetOutsideWebpageIntoPdf, and any exception is only printed.
                if (!cancelTask) {
                    if (msg.equals("Task Completed.")) {
                        ((GetOutsideWebpageIntoPdf) getActivity()).returnToImageListingPage(PdfSelectActivity.selectedPdfName);
                    } else {
                        // On error the toast comes first, then the listing page opens with an
                        // empty folder name.
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        ((GetOutsideWebpageIntoPdf) getActivity()).returnToImageListingPage("");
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
