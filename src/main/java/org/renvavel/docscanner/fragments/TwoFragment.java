/*
 * Lists the .docx files found anywhere under the app's internal files directory, lets the user
 * filter them by name or pick another one through the system document picker, and converts the
 * chosen file to PDF through a remote conversion API. MyAsyncTask does the scan and fills
 * pdfFileList, and pdfList is the adapter's displayed copy that filtering rewrites. A choice
 * stores its path and name in PdfSelectActivity's static fields, shows the shared ScanActivity
 * progress dialog and starts DownloadFilesTask. When that succeeds, MyProgressUpdateTask counts
 * the PDF's pages before AllDocsProgressFragment opens. The API key in use depends on static flags
 * on ScrollableTabsActivity, which the converter also updates.
 */
package org.renvavel.docscanner.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.renvavel.docscanner.ScrollableTabsActivity;
import org.renvavel.docscanner.adapter.PdfListAdapter;
import org.renvavel.docscanner.helper.FileUtil;
import org.renvavel.docscanner.helper.RecyclerTouchListener;
import org.renvavel.docscanner.model.PdfDirModel;
import org.renvavel.docscanner.pdfExtract.AllDocsProgressFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;
import org.renvavel.docscanner.pdfExtract.PdfUtils;

public class TwoFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {

    SearchView searchView;
    /**
     * Full result of the directory scan. It is never shown directly; search and showScannedFiles
     * copy from it into pdfList.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * The list owned by the adapter and shown on screen. Row clicks index into it, so it must stay
     * in step with what the adapter draws.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    private PdfListAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Copied from the activity's intent extras in initLayout and kept static, so it is shared
     * across every instance of this fragment.
     */
    public static int imageListSize;
    /**
     * Compared with "yes": when it matches, the output name comes from DocumentsListActivity.key
     * instead of the chosen file's name.
     */
    String isFromDocumentListActivity;

    /**
     * True between onResume and onPause.
     */
    boolean isInForeground;
    Button choosePdfBtn;

    /**
     * Request code passed to startActivityForResult in openFile. onActivityResult checks it to
     * recognise the picker's reply.
     */
    private static final int PICK_FILE = 2;

    @Override
    public void setTAG(String TAG) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query first rebuilds pdfList from the full pdfFileList, so clearing the search
        // box shows every file again. Non-empty queries filter the full pdfFileList too.
        if (query.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        List<PdfDirModel> filteredModelList = filter(pdfFileList, query);
        // animateTo rewrites pdfList in place to the filtered list, so click positions looked up
        // in pdfList match the rows shown.
        mAdapter.animateTo(filteredModelList);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // Clearing here keeps a recreated view from piling a second scan's results onto the first,
        // since walkdir only appends.
        pdfFileList.clear();
        new MyAsyncTask().execute();
    }

    public void initLayout(View view) {
        try {
            // If the activity started without extras, this line throws and the catch below skips
            // the whole list setup. The choose button further down is still wired because it sits
            // outside the try.
            imageListSize = getLifecycleActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getLifecycleActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Resets the shared selection so a path or name from an earlier pick is not carried
            // into this screen.
            PdfSelectActivity.selectedPdf = PdfSelectActivity.selectedPdfName = "";
            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            recyclerView = view.findViewById(R.id.recycler_view_pdf);
            // The adapter is handed pdfList itself, not a copy, so clearing or refilling pdfList
            // changes what it shows once notified.
            mAdapter = new PdfListAdapter(pdfList, this);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(),
                    DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(),
                    recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // Does nothing unless a network connection is present, because the conversion
                    // that follows needs the remote API.
                    if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        PdfDirModel model = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = model.getFilePath();
                            if (isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // Only a trailing, lower-case ".docx" is stripped: "report.docx"
                                // becomes "report", while "report.DOCX" is kept whole.
                                PdfSelectActivity.selectedPdfName = model.getFileName().replaceAll("\\.docx$", "");
                            }
                            // For a file named "report.docx" this gives
                            // <filesDir>/PdfFiles/report.pdf, which DownloadFilesTask writes on
                            // success.
                            String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            // The dialog is stored in ScanActivity's static field so the
                            // ScanActivity.hideLoader calls at the end of each outcome can close
                            // it.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();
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
        choosePdfBtn.setText(getResources().getString(R.string.get_from_docs));
        choosePdfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {
            try {
                if (null == data)
                    return;
                Uri uri = data.getData();
                // Fallback built from the URI path. It is used only if FileUtil.from throws
                // IOException, and is then checked with exists() below.
                File myFile = new File(uri.getPath());
                try {
                    myFile = FileUtil.from(getLifecycleActivity(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (myFile != null && myFile.exists()) {
                    String filePath = myFile.getAbsolutePath();
                    String fileName = myFile.getName();
                    // Unlike the row click, this path checks for null, so a missing extra falls
                    // through to naming the output after the picked file.
                    if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                        PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                    } else {
                        PdfSelectActivity.selectedPdfName = fileName.replaceAll("\\.docx$", "");
                    }
                    PdfSelectActivity.selectedPdf = filePath;

                    ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                    ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                    ScanActivity.mProgressDialog.show();

                    String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                    new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();
                } else {
                    // An unreadable pick closes the whole hosting activity, not just the fragment.
                    getLifecycleActivity().finish();
                    Toast.makeText(getLifecycleActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openFile() {

        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Limits the picker to Word .docx documents, matching the extension walkdir looks for.
            intent.setType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no app can handle the intent, this throws, and the catch shows a toast.
            startActivityForResult(intent, PICK_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("No Activity Found to handle this task!");
        }
    }

    @Override
    public void onClick(View v) {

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

    public void goToMainPage() {
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        // The query and the names are both lower-cased, so the match ignores case. An empty query
        // matches every file because every string contains "".
        final String lowerCaseQuery = query.toLowerCase();
        final List<PdfDirModel> filteredModelList = new ArrayList<>();
        for (PdfDirModel model : models) {
            final String text = model.getFileName().toLowerCase();
            // Substring match on the file name only: "Rep" matches "report.docx" and
            // "my_report.docx".
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Restores the complete scan result into the displayed list. It runs on the main thread from
     * MyAsyncTask.onPostExecute after the scan has finished.
     */
    private void showScannedFiles() {
        pdfList.clear();
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteFile(int position) {
    }

    @Override
    public void extractFileContent(int position) {
    }

    /**
     * Runs the DOCX-to-PDF conversion off the main thread. It takes no execute parameters; the
     * input and output paths come from the constructor.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath = "";
        String outputPath = "";

        public DownloadFilesTask(String filePath, String outputPath) {
            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        @Override
        protected Long doInBackground(Long... params) {
            return callApi();
        }

        // Converts the DOCX file to PDF, switching to the next API key when the current one is exhausted
        private Long callApi() {
            try {
                // The key is set on the default client's "Apikey" authentication before every
                // attempt, so a retry through callApi picks up the key chosen from the updated
                // flags.
                ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
                // The first raised flag, checked in order 1, 2, 3, selects key 2, 3 or 4. With no
                // flag raised, key 1 is used.
                if(ScrollableTabsActivity.conversionKeyExhausted1) {
                    Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key2));
                }else if(ScrollableTabsActivity.conversionKeyExhausted2) {
                    Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key3));
                }else if(ScrollableTabsActivity.conversionKeyExhausted3) {
                    Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key4));
                }else {
                    Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key1));
                }

                ConvertDocumentApi apiInstance = new ConvertDocumentApi();

                File inputFile = new File(filePath); //  | Input file to perform the operation on.
                byte[] result = apiInstance.convertDocumentDocxToPdf(inputFile);
                System.out.println(result);
                // try-with-resources closes the stream even if write fails. An IOException here is
                // caught below and reported as 1L.
                try (DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(outputPath))) {
                    outputStream.write(result);
                    outputStream.flush();
                }
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // Key rotation happens only when the error text contains this exact phrase. Any
                // other ApiException is printed and the method returns 1L.
                if(e.toString().contains("Invalid API key or exceeded limits")) {
                    // Reaching this branch with flag 1 already raised means the retry on key 2
                    // also failed. The flag is cleared and the boolean named by conversionKey1 is
                    // stored as true in "settingPref".
                    if(ScrollableTabsActivity.conversionKeyExhausted1) {
                        ScrollableTabsActivity.conversionKeyExhausted1 = false;
                        SharedPreferences preferences = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey1, true);
                        editor.apply();
                    }else if(ScrollableTabsActivity.conversionKeyExhausted2) {
                        ScrollableTabsActivity.conversionKeyExhausted2 = false;
                        SharedPreferences preferences = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey2, true);
                        editor.apply();
                    }else if(ScrollableTabsActivity.conversionKeyExhausted3) {
                        ScrollableTabsActivity.conversionKeyExhausted3 = false;
                        SharedPreferences preferences = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey3, true);
                        editor.apply();
                    }else {
                        // The first failure on key 1 raises flag 1, so the retry below switches to
                        // key 2.
                        ScrollableTabsActivity.conversionKeyExhausted1 = true;
                    }
                    // This retries by calling the method again, so the retry reads the flags just
                    // updated above, and returns its result. Only a newly raised flag 1 retries
                    // (once, with key 2); a cleared flag ends the rotation with 1L.
                    if(ScrollableTabsActivity.conversionKeyExhausted1) {
                        return callApi();
                    }
                }
                return 1L;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return 1L;
            }
            // Reached only after the PDF bytes have been written to outputPath.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            // callApi returns 1L when the conversion or the write failed, and 0L once the PDF is
            // written.
            if (result == 1L) {
                showToast("Error in Reading File, Please try Again!");
                ScanActivity.hideLoader();
            } else {
                // This must run before MyProgressUpdateTask starts, because that task reads
                // selectedPdf to find the file to count pages in.
                PdfSelectActivity.selectedPdf = outputPath;

                new MyProgressUpdateTask(0).execute();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing from a conversion, so it does not outlive the
        // fragment.
        ScanActivity.hideLoader();
    }

    /**
     * Depth-first search that appends each file ending in ".docx" to the pdfFileList field.
     * Recursive calls ignore their return value because they add to the same field. Files appear
     * in the order listFiles returns them, with no sorting here.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        String extension = ".docx";
        Utils mUtils = new Utils(getLifecycleActivity());
        File listFile[] = dir.listFiles();

        // listFiles returns null for unreadable paths or non-directories, and such entries are
        // skipped.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(extension)) {
                        PdfDirModel aRecord = new PdfDirModel();
                        aRecord.setFilePath(listFile[i].getAbsolutePath());
                        aRecord.setFileName(listFile[i].getName());
                        aRecord.setFileSize(Utils.fileSize(listFile[i]));
                        // Date.toString gives the default text form, which Utils.splitDate reduces
                        // to the creation-date label. The raw millisecond value is also kept in
                        // setDate.
                        String dateStr = new Date(listFile[i].lastModified()).toString();
                        aRecord.setDateOfCreation(Utils.splitDate(dateStr));
                        aRecord.setSize(listFile[i].length());
                        aRecord.setDate(listFile[i].lastModified());

                        pdfFileList.add(aRecord);
                    }
                }
            }
        }
        return pdfFileList;
    }

    /**
     * Scans the files directory in the background, then shows the results and hides the loader on
     * the main thread.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... ints) {
            walkdir(getLifecycleActivity().getFilesDir());
            return "OK";
        }

        @Override
        protected void onPostExecute(String status) {
            showScannedFiles();
            ScanActivity.hideLoader();
        }
    }

    /**
     * Counts the pages of the converted PDF in the background to decide whether it can go on to
     * AllDocsProgressFragment.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            // The value passed in, 0 at the only call here, stays as the result if counting fails.
            this.totalPages = totalPages;
        }

        @Override
        protected Integer doInBackground(Integer... ints) {
            try {
                PdfUtils utils = new PdfUtils(getLifecycleActivity());
                // By this time selectedPdf holds the converted PDF's path, set in
                // DownloadFilesTask.onPostExecute.
                File inputFile = new File(PdfSelectActivity.selectedPdf);
                totalPages = utils.efficientPDFPageCount(inputFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A page count of zero is treated as an empty or unreadable file. This also covers
                // the case where efficientPDFPageCount threw, because totalPages then keeps the 0
                // passed to the constructor.
                if (result > 0) {
                    FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                    // AllDocsProgressFragment is shown as a dialog on the activity's fragment
                    // manager. The loader is hidden only after that call.
                    AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                    alertDialog.show(fm, "fragment_alert");
                    ScanActivity.hideLoader();
                } else {
                    ScanActivity.hideLoader();
                    // cancelable(false) means the OK button is the only way to dismiss this error
                    // dialog.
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
                            }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
    }
}
