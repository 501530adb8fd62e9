/*
 * Lists every file ending in ".ppt" found anywhere under the app's private files directory, lets
 * the user filter the list by name, and converts a chosen deck to PDF through the Cloudmersive
 * conversion client. MyAsyncTask walks the directory off the UI thread into pdfFileList, and
 * showScannedFiles then copies that into pdfList, the list the adapter shows. Tapping a row, or
 * picking a file in the system document picker, sets the static PdfSelectActivity selection
 * fields, shows the shared ScanActivity progress dialog and starts DownloadFilesTask. That task
 * writes the PDF under PdfFiles and then starts MyProgressUpdateTask, which counts the PDF's pages
 * and opens AllDocsProgressFragment when the count is above zero, or a retry dialog when it is
 * not.
 */
package org.renvavel.docscanner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cloudmersive.client.ConvertDocumentApi;
import com.cloudmersive.client.invoker.ApiException;
import com.cloudmersive.client.invoker.Configuration;
import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;
import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.adapter.PdfListAdapter;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import org.renvavel.docscanner.model.PdfDirModel;
import org.renvavel.docscanner.pdfExtract.AllDocsProgressFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

/**
 * Acts as the SearchView listener and as the adapter's callback, and runs the three background
 * tasks below.
 */
public class SixFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {

    /**
     * The full scan result, filled only by walkdir; searching never removes entries from it.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    SearchView searchView;
    /**
     * The value "yes" makes the output PDF take its name from DocumentsListActivity.key instead of
     * from the source file name.
     */
    String isFromDocumentListActivity;
    boolean isInForeground;
    Button choosePdfBtn;
    /**
     * Request code for the document picker, matched in onActivityResult.
     */
    private static final int PICK_FILE = 2;
    public static int imageListSize;
    private PdfListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * The list the adapter displays; showScannedFiles and the adapter's animateTo change it in
     * place, so it always matches the rows on screen.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query refills pdfList from pdfFileList, so clearing the search restores the
        // full list. Other queries filter the full pdfFileList too.
        if (query.equals(""))
        {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        // mAdapter was built on pdfList, which animateTo rewrites in place to the filtered
        // result, so click positions index into the rows shown.
        final List<PdfDirModel> filteredModeList = filter(pdfFileList, query);
        mAdapter.animateTo(filteredModeList);
        // Jumps back to the top so the first match is visible after the list changes.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        // Returning false leaves the submit to the SearchView's default handling, since filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false does not attach the view to the container; the fragment manager adds it.
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initLayout(view);
        // This clears the scanned list after layout setup, then MyAsyncTask fills it again.
        pdfFileList.clear();
        // doInBackground runs on a worker thread, and onPostExecute runs back on the UI thread
        // once the scan is done.
        new MyAsyncTask().execute();
    }

    public void initLayout(View view) {

        // Any exception in this block, such as a missing extras bundle, is only logged and skips
        // the rest of the block, while the button setup after it still runs.
        try {
            // getInt returns 0 when the extra is absent.
            imageListSize = getLifecycleActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getLifecycleActivity().getIntent().getExtras().getString("isFromDocumentActivity");

            // Clears the shared static selection before any new pick is made on this screen.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";

            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(SixFragment.this);

            recyclerView = view.findViewById(R.id.recycler_view_pdf);

            // The adapter keeps a reference to pdfList and reports row actions back to this
            // fragment.
            mAdapter = new PdfListAdapter(pdfList, SixFragment.this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            // RecyclerTouchListener turns touches on rows into onClick and onLongClick calls that
            // carry the row position.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {

                    // Conversion goes over the network, so a tap does nothing when this check
                    // fails.
                    if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        // The position comes from the adapter and is looked up in pdfList, which
                        // animateTo rewrites in place, so after filtering both name the same item.
                        PdfDirModel pdfDirModel = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = pdfDirModel.getFilePath();

                            if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // Only a trailing ".ppt" is removed; for example, "Q1.ppt" becomes
                                // "Q1", and the output path below ends in "/PdfFiles/Q1.pdf".
                                PdfSelectActivity.selectedPdfName = pdfDirModel.getFileName().replaceAll("\\.ppt$", "");
                            }

                            String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";

                            // The dialog is kept in a ScanActivity static, so later tasks and
                            // onDestroy can close it through ScanActivity.hideLoader().
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            // Runs the conversion in the background; its onPostExecute goes on to
                            // the page count.
                            DownloadFilesTask convertPPTtoPDF = new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath);
                            convertPPTtoPDF.execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }

        choosePdfBtn = view.findViewById(R.id.choosePdfBtn);
        choosePdfBtn.setText(getResources().getString(R.string.get_from_ppt));

        choosePdfBtn.setOnClickListener(v -> openFile());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker returns RESULT_CANCELED and is ignored here.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                try {
                    Uri uri = data.getData();

                    try {

                        // This File built from the URI path is only a fallback. FileUtil.from
                        // replaces it, and if that throws IOException the fallback is kept, so the
                        // exists check below decides whether the file can be used.
                        File file = new File(uri.getPath());

                        try {
                            file = FileUtil.from(getLifecycleActivity(), uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (file == null || !file.exists()) {
                            // A missing file closes the host activity and shows a toast instead of
                            // starting a conversion.
                            getLifecycleActivity().finish();
                            Toast.makeText(getLifecycleActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // The same trailing ".ppt" removal as for a tapped row, applied
                                // here to the name of the local file.
                                PdfSelectActivity.selectedPdfName = file.getName().replaceAll("\\.ppt$", "");
                            }
                            // The conversion reads this absolute path, not the picker's URI.
                            PdfSelectActivity.selectedPdf = file.getAbsolutePath();

                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();

                            String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            DownloadFilesTask convertPPTtoPDF = new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath);
                            convertPPTtoPDF.execute();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void openFile() {

        try {
            // ACTION_OPEN_DOCUMENT with the openable category and the PowerPoint MIME type limits
            // the picker to openable .ppt documents.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces every flag set before it, which leaves only the read-grant flag.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PICK_FILE);
        } catch (Exception e) {

            e.printStackTrace();
            // Any exception while starting the picker, such as no app being able to handle the
            // intent, ends with this toast.
            showToast("No Activity Found to handle this task!");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onPause() {
        super.onPause();
        isInForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        // Lowercasing both the query and each name makes the match case-insensitive; for example,
        // "Rep" matches "q1_report.ppt". An empty query matches every entry, because contains("")
        // is true.
        query = query.toLowerCase();

        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        // Matches keep their order from the source list.
        for (PdfDirModel model : models) {
            final String text = model.getFileName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private void showScannedFiles() {
        // Copies the full scan into the displayed list, and notifyDataSetChanged then redraws
        // every row.
        pdfList.clear();
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTAG(String TAG) {
    }

    @Override
    public void deleteFile(int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared progress dialog so it does not stay open after this fragment is
        // destroyed.
        ScanActivity.hideLoader();
    }

    /**
     * Counts the pages of whatever PdfSelectActivity.selectedPdf names when it runs, and chooses
     * the next screen based on that count.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {

        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        // automatically done on worker thread (separate from UI thread)
        protected Integer doInBackground(final Integer... args) {

            try {

                PdfUtils pdfUtils = new PdfUtils(getLifecycleActivity());
                // If PdfUtils throws, the exception is only logged and totalPages keeps the value
                // given to the constructor.
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return totalPages;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // does nothing
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any count above zero opens the progress fragment. Zero, including a failed count,
            // shows the retry dialog.
            if (result > 0) {

                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");

                // The loader is hidden only after the fragment has been shown, so the user never
                // sees an empty screen between the two.
                ScanActivity.hideLoader();

            } else {
                ScanActivity.hideLoader();

                // The dialog cannot be dismissed by tapping outside it; only the OK button closes
                // it.
                new MaterialDialog.Builder(getLifecycleActivity())
                        .content("Please try Again!\nSelected File is Empty or Having some Error in File Reading.")
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            // does nothing
        }
    }

    /**
     * Converts one file at filePath to PDF bytes over the network and writes them to outputPath.
     * It returns 0 on success and 1 on an API or I/O failure.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {

        String filePath = "";
        String outputPath = "";

        public  DownloadFilesTask(String filePath, String outputPath) {

            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        @Override
        protected Long doInBackground(Long... params) {

            // Configure API key authorization: Apikey
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
            // Sets the key on the shared default API client, so it applies to every
            // ConvertDocumentApi built on that client, including the one created on the next line.
            Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key4));

            // The no-argument constructor uses the default API client configured just above.
            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(filePath); // File | Input file to perform the operation on.
            try {
                // A blocking network call, which is why it runs in doInBackground and not on the
                // UI thread.
                byte[] result = apiInstance.convertDocumentPptToPdf(inputFile);
                System.out.println(result);

                // The file goes under getFilesDir()/PdfFiles. If that directory does not exist,
                // FileOutputStream throws IOException, which returns 1, so no PDF is written.
                try (DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(outputPath))) {
                    // Writes the PDF bytes unchanged. The try-with-resources closes the stream
                    // even if the write throws.
                    dataOutputStream.write(result);
                    dataOutputStream.flush();
                }

            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // A failure reported by the conversion service gives 1, which onPostExecute maps
                // to an empty selection.
                return 1l;
            } catch (IOException e) {
                e.printStackTrace();
                return 1l;
            }

            return 0l;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // This runs whether or not the conversion succeeded. If the API call or the write
            // failed (1), the selection points at no file, so an earlier PDF of the same name is
            // not counted, and the page count then shows the retry dialog.
            PdfSelectActivity.selectedPdf = result == 0 ? outputPath : "";

            // Handing the converted output on as the new selection lets the page-count task read
            // the PDF, not the source deck. The task starts with 0, but doInBackground overwrites
            // that with the real count, and it keeps 0 only if counting throws.
            new MyProgressUpdateTask(0).execute();
        }
    }

    @Override
    public void extractFileContent(int position) {
    }

    /**
     * Scans the app's files directory on a worker thread, then publishes the result to the adapter
     * on the UI thread.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... integers) {

            // The return value is not used; walkdir adds its results to pdfFileList directly.
            walkdir(getLifecycleActivity().getFilesDir());
            return "OK";
        }

        @Override
        protected void onPostExecute(String msg) {

            showScannedFiles();
            // Closes the shared loader after the list has been published.
            ScanActivity.hideLoader();
        }
    }

    /**
     * Walks the tree depth-first, recursing into each subdirectory. Every match is appended to the
     * pdfFileList field, and the method returns that same list.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {

        Utils util = new Utils(getLifecycleActivity());
        File listFile[] = dir.listFiles();

        // listFiles returns null when dir is not a directory or cannot be read, and such a
        // directory is skipped.
        if (listFile != null) {

            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {

                    walkdir(listFile[i]);

                } else {

                    // The suffix check is case-sensitive, so names ending in ".PPT" or ".pptx" are
                    // not listed.
                    if (listFile[i].getName().endsWith(".ppt")) {

                        PdfDirModel pdfDirModel = new PdfDirModel();

                        pdfDirModel.setFilePath(listFile[i].getAbsolutePath());
                        pdfDirModel.setFileName(listFile[i].getName());
                        pdfDirModel.setFileSize(util.fileSize(listFile[i]));
                        pdfDirModel.setDateOfCreation(util.splitDate(new Date(listFile[i].lastModified()).toString()));
                        // The raw byte length and modification time in milliseconds are stored
                        // next to the formatted size and date shown above.
                        pdfDirModel.setSize(listFile[i].length());
                        pdfDirModel.setDate(listFile[i].lastModified());

                        pdfFileList.add(pdfDirModel);
                    }
                }
            }
        }

        return pdfFileList;
    }

}
