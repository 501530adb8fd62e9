/*
 * Lists the .xls spreadsheets found anywhere under the app's private files directory, lets the
 * user narrow the list by name, and turns a chosen spreadsheet into a PDF. A spreadsheet can be
 * chosen by tapping the list or through the system document picker. Either way, its path and
 * output name go into the static fields of PdfSelectActivity. DownloadFilesTask then converts it
 * with the Cloudmersive client and writes the PDF under files/PdfFiles/. Its onPostExecute starts
 * MyProgressUpdateTask, which counts the PDF's pages and shows either AllDocsProgressFragment or a
 * retry dialog. The list is filled once per view: onViewCreated sets up the views, clears
 * pdfFileList and starts MyAsyncTask, which walks the directory before the adapter is refreshed.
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
 * Keeps two lists: pdfFileList is the full scan result that filtering reads from, and pdfList is
 * the list handed to the adapter, which taps index into.
 */
public class OneFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {
    /**
     * Only walkdir appends here, and onViewCreated clears it first, so a fresh view does not list
     * a file twice.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    private RecyclerView recyclerView;
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    SearchView searchView;
    boolean isInForeground;

    private static final int PICK_FILE = 2;
    public static int imageListSize;
    /**
     * Read from the host activity's intent extras; when it equals "yes", the output PDF is named
     * after DocumentsListActivity.key rather than after the spreadsheet.
     */
    String isFromDocumentListActivity;
    Button choosePdfBtn;

    @Override
    public void setTAG(String TAG) {
        //keep it empty just to override base class method...
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //keep it empty just to override base class method...
    }

    @Override
    public void onClick(View v) {
        //keep it empty just to override base class method...
    }

    public void goToMainPage() {
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query first refills the adapter's list with every scanned file.
        if (newText.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        // Filtering always reads from the full pdfFileList, so a wider query brings back the files
        // a narrower one hid.
        List<PdfDirModel> filteredModelList = filter(pdfFileList, newText);
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    private PdfListAdapter mAdapter;

    public OneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        pdfFileList.clear();
        // The directory walk runs off the main thread; the list appears only when MyAsyncTask's
        // onPostExecute calls showScannedFiles.
        new MyAsyncTask().execute();
        choosePdfBtn = view.findViewById(R.id.choosePdfBtn);
        choosePdfBtn.setText(getResources().getString(R.string.get_from_xls));
        choosePdfBtn.setOnClickListener(v -> {
            openFile();
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from the request started in openFile is handled; any other result
        // is ignored.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                Uri uri = data.getData();
                // Starts from the uri's raw path. If FileUtil.from throws, this File is kept and
                // the existence check below decides whether to go on.
                File file = new File(uri.getPath());//create path from uri
                try {
                    file = FileUtil.from(getLifecycleActivity(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null or missing file ends the host activity and returns before the shared
                // selection fields or the loader are touched.
                if (file == null || !file.exists()) {
                    getLifecycleActivity().finish();
                    Toast.makeText(getLifecycleActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                    return;
                }

                //selected file path
                if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                    // With no existence or null check, DocumentsListActivity.key becomes the
                    // output name as it is.
                    PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                } else {
                    // Only the ".xls" ending is removed. For example, "sales.xls" becomes "sales",
                    // so the output is sales.pdf.
                    PdfSelectActivity.selectedPdfName = file.getName().replaceAll("\\.xls$", "");
                }
                PdfSelectActivity.selectedPdf = file.getAbsolutePath();

                // The loader is kept in ScanActivity's shared static field and stays up through
                // conversion and page counting; both outcomes of MyProgressUpdateTask call
                // ScanActivity.hideLoader.
                ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                ScanActivity.mProgressDialog.show();

                //write converted file in local file system....
                String filePathForLocal = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                new DownloadFilesTask(PdfSelectActivity.selectedPdf, filePathForLocal).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Restricts the picker to the legacy Excel MIME type, which matches the ".xls" files
            // listed here.
            intent.setType("application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The result comes back in onActivityResult under PICK_FILE.
            startActivityForResult(intent, PICK_FILE);
        } catch (Exception e) {
            // Reached when startActivityForResult throws, for example when no installed app
            // handles ACTION_OPEN_DOCUMENT.
            e.printStackTrace();
            showToast("No Activity Found to handle this task!");
        }
    }

    public void initLayout(View view) {
        // All setup shares this one try, so an exception at any step leaves every later step
        // undone, including the search listener and the adapter.
        try {
            imageListSize = getLifecycleActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getLifecycleActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Clears any selection left in the static fields by an earlier screen before a new one
            // is made.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";

            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);

            recyclerView = view.findViewById(R.id.recycler_view_pdf);
            // The adapter gets pdfList itself, so showScannedFiles can change that list and then
            // notify the adapter.
            mAdapter = new PdfListAdapter(pdfList, this);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // A tap goes on only when Utils reports a network connection, since the
                    // conversion calls a remote service.
                    if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        // The position indexes pdfList, the list given to the adapter, not the
                        // full pdfFileList.
                        PdfDirModel dirModel = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = dirModel.getFilePath();
                            // Comparing from the literal side gives false when the extra is null.
                            if ("yes".equals(isFromDocumentListActivity)) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // Names that are already lower-case ".xls" are the only ones
                                // walkdir lists, so this strip always applies. For example,
                                // "Q1_Report.xls" becomes "Q1_Report" and the output is
                                // files/PdfFiles/Q1_Report.pdf.
                                PdfSelectActivity.selectedPdfName = dirModel.getFileName().replaceAll("\\.xls$", "");
                            }
                            //write converted file in local file system....
                            String filePathForLocal = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, filePathForLocal).execute();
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

    }

    @Override
    public void deleteFile(int pos) {
        //keep it empty just to implement the adapter callback...
    }

    @Override
    public void extractFileContent(int pos) {
        //keep it empty just to implement the adapter callback...
    }

    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        public MyAsyncTask() {
        }

        /**
         * Runs on a background thread; walkdir fills pdfFileList, and the "OK" result is not read.
         */
        protected String doInBackground(Integer... params) {
            walkdir(getLifecycleActivity().getFilesDir());
            return "OK";
        }

        /**
         * Runs on the main thread after the walk, so the adapter is only touched there.
         */
        protected void onPostExecute(String result) {
            showScannedFiles();
            ScanActivity.hideLoader();
        }
    }

    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Holds the page count of the file named by PdfSelectActivity.selectedPdf, as set by
         * DownloadFilesTask's onPostExecute.
         */
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        protected void onPreExecute() {
        }

        //The code to be executed in a background thread.
        protected Integer doInBackground(Integer... integerParams) {
            try {
                PdfUtils pdfUtils = new PdfUtils(getLifecycleActivity());
                // Any exception while counting leaves totalPages at the value given to the
                // constructor.
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }

        //after executing the code in the thread
        @Override
        protected void onPostExecute(Integer result) {
            // Only a PDF with at least one page opens the progress fragment; a count of zero,
            // including a failed count, shows the retry dialog.
            if (result > 0) {
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
                ScanActivity.hideLoader();
            } else {
                ScanActivity.hideLoader();
                // The dialog cannot be cancelled from outside, so the OK button is the only way to
                // close it.
                new MaterialDialog.Builder(getLifecycleActivity())
                        .content("Please try Again!\n" + "Selected File is Empty or Having some Error in File Reading.")
                        .positiveText(R.string.OK)
                        .cancelable(false)
                        .iconRes(R.drawable.ic_dialog_alert)
                        .positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                dialog.cancel();

                            }
                        }).show();
            }
        }

        //the code to be executed when there is some change in progress.
        protected void onProgressUpdate(Integer... values) {
        }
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


    /**
     * Replaces the adapter's contents with the full scan and redraws everything, dropping any
     * filter that had been applied.
     */
    private void showScannedFiles() {
        pdfList.clear();
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks ScanActivity to hide its loader when the fragment is destroyed, as the task
        // callbacks also do.
        ScanActivity.hideLoader();
    }

    /**
     * Walks the tree depth first. Every level appends to the same pdfFileList, so the result of
     * each recursive call is not needed.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {

        Utils utils = new Utils(getLifecycleActivity());
        File listFile[] = dir.listFiles();
        // listFiles returns null for a path it cannot list, and such a directory is skipped.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    // The match is case-sensitive, so "budget.xls" is listed while "BUDGET.XLS"
                    // and "budget.xlsx" are not.
                    if (listFile[i].getName().endsWith(".xls")) {
                        //here you have that file.

                        PdfDirModel model = new PdfDirModel();
                        model.setFilePath(listFile[i].getAbsolutePath());
                        model.setFileName(listFile[i].getName());
                        // Keeps both display strings from Utils and the raw values: length in
                        // bytes and last-modified time in milliseconds.
                        model.setFileSize(utils.fileSize(listFile[i]));
                        model.setDateOfCreation(utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        model.setSize(listFile[i].length());
                        model.setDate(listFile[i].lastModified());
                        pdfFileList.add(model);
                    }
                }
            }
        }
        return pdfFileList;
    }

    /**
     * Matches when the lower-cased file name contains the lower-cased query anywhere. For example,
     * "rep" matches "Q1_Report.xls", and an empty query matches every file.
     */
    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        query = query.toLowerCase();

        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        for (PdfDirModel model : models) {
            final String text = model.getFileName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Returns 0 when the PDF was written and 1 when the service call or the file write failed.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        public DownloadFilesTask(String inputPath, String outputpath) {
            filePath = inputPath;
            outputPath = outputpath;
        }

        /**
         * Field initialisers run before the constructor body, so the paths set in the constructor
         * replace these empty strings.
         */
        String filePath = "";
        String outputPath = "";

        @Override
        protected void onProgressUpdate(Integer... values) {
            //called when the background task makes any progress
        }

        @Override
        protected Long doInBackground(Long... params) {
            // The key is set on the library's shared default client, and every ConvertDocumentApi
            // created afterwards uses that client.
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
            Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key5));

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(this.filePath); // File |  Input file to perform the operation on.
            try {
                // Sends the spreadsheet to the conversion service and receives the whole PDF back
                // as one byte array.
                byte[] result = apiInstance.convertDocumentAutodetectToPdf(inputFile);
                System.out.println(result);
                // FileOutputStream replaces any earlier PDF at the same path, and
                // try-with-resources closes the stream even if the write fails.
                try (DataOutputStream os = new DataOutputStream(new FileOutputStream(outputPath))) {
                    os.write(result);
                    os.flush();
                }
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                return 1l;
            } catch (IOException e) {
                e.printStackTrace();
                return 1l;
            }

            return 0l;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Both paths end here, even when the conversion threw. A failed conversion (1) gives
            // the count no file, so an earlier PDF of the same name is not taken for it, and a
            // count of zero shows the retry dialog.
            PdfSelectActivity.selectedPdf = result == 0 ? outputPath : "";
            // The 0 passed in is only a starting value. doInBackground overwrites it with the real
            // page count, or returns it unchanged if counting throws, so a failed count reads as
            // no pages.
            new MyProgressUpdateTask(0).execute();
        }
    }
}
