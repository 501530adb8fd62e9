/*
 * Lists the .xlsx spreadsheets found anywhere under the app's private files directory, lets the
 * user filter them by name, and turns a tapped or newly picked spreadsheet into a PDF. On view
 * creation MyAsyncTask walks the directory into pdfFileList, then copies it into pdfList, the list
 * the adapter shows. A tap or a document-picker result sets the shared
 * PdfSelectActivity.selectedPdf and selectedPdfName, shows the shared ScanActivity progress dialog
 * and starts DownloadFilesTask, which sends the file through the conversion client and writes the
 * PDF. On success MyProgressUpdateTask counts the PDF's pages and opens AllDocsProgressFragment
 * when there is at least one, and both outcomes of that count hide the shared dialog.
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

/**
 * Acts as its own SearchView listener and implements the adapter's deleteSelected callbacks, which
 * here have empty bodies.
 */
public class FiveFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {

    private RecyclerView recyclerView;
    /**
     * Full, unfiltered scan result from walkdir; every search filters this list rather than
     * pdfList.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();

    Button choosePdfBtn;
    private PdfListAdapter mAdapter;
    SearchView searchView;
    /**
     * Static, so the value read from the intent extras is shared by every instance of this
     * fragment.
     */
    public static int imageListSize;

    /**
     * Request code passed to startActivityForResult in openFile and matched in onActivityResult.
     */
    private static final int PICK_FILE = 2;
    /**
     * Holds the "isFromDocumentActivity" extra; the value "yes" makes the output PDF take its name
     * from DocumentsListActivity.key.
     */
    String isFromDocumentListActivity;
    boolean isInForeground;
    /**
     * The list handed to PdfListAdapter; it is refilled from pdfFileList by showScannedFiles and
     * by an empty query.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query first resets the adapter's list to the full scan; since every name
        // contains "", the filter below also returns all entries.
        if (newText.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }

        // Filtering always starts from the full list, so narrowing and widening a query both work:
        // "rep" keeps "Report.xlsx" and drops "budget.xlsx".
        List<PdfDirModel> data = filter(pdfFileList, newText);
        mAdapter.animateTo(data);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; results already update on each
        // keystroke.
        return false;
    }

    @Override
    public void setTAG(String TAG) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // Cleared on the main thread before the background scan starts appending to it.
        pdfFileList.clear();
        new MyAsyncTask().execute();
    }

    public void initLayout(View view) {

        try {
            // If the intent carries no extras this throws, the catch at the end skips the search
            // and list setup, and only the button below is still wired.
            imageListSize = getLifecycleActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getLifecycleActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Resets the shared selection so a path or name left from an earlier choice is not
            // carried into this screen.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";

            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);

            recyclerView = view.findViewById(R.id.recycler_view_pdf);
            // The adapter is given pdfList, not pdfFileList, so the full scan stays intact while
            // the shown list changes.
            mAdapter = new PdfListAdapter(pdfList, this);
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(),
                    recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {

                    // Conversion needs the network; the tap does nothing unless this check returns
                    // true.
                    if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        // position indexes pdfList, the list the adapter displays.
                        PdfDirModel model = pdfList.get(position);
                        try {

                            PdfSelectActivity.selectedPdf = model.getFilePath();

                            // A value of "yes" names the output after DocumentsListActivity.key.
                            // Otherwise the file name is used with its ".xlsx" ending removed, for
                            // example "report.xlsx" becomes "report" and the output is
                            // filesDir/PdfFiles/report.pdf.
                            if (isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                PdfSelectActivity.selectedPdfName = model.getFileName().replaceAll("\\.xlsx$", "");
                            }

                            String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            // A new dialog is stored in the shared ScanActivity field before
                            // conversion starts; the tasks call ScanActivity.hideLoader when they
                            // finish.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            // Runs the conversion off the main thread; the click handler returns
                            // at once.
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf,outputPath).execute();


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
        choosePdfBtn.setText(getResources().getString(R.string.get_from_xlsx));
        choosePdfBtn.setOnClickListener(view1 -> openFile());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and results without data are ignored.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Get the Uri of the selected file
                Uri uri = data.getData();
                // Get the path
                File file = new File(uri.getPath());
                // FileUtil.from replaces the path-based File; if it throws IOException, file keeps
                // the File built from the Uri's path.
                try {
                    file = FileUtil.from(getLifecycleActivity(), uri);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // When no readable file results, the host activity is closed and a short toast
                // reports the failure.
                if (file == null || !file.exists()) {
                    getLifecycleActivity().finish();
                    Toast.makeText(getLifecycleActivity(), "Failed to load the File!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Same naming rule as a tap on a listed file: "yes" uses
                // DocumentsListActivity.key, otherwise the name without ".xlsx".
                if (isFromDocumentListActivity.equals("yes")) {
                    PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                } else {
                    PdfSelectActivity.selectedPdfName = file.getName().replaceAll("\\.xlsx$", "");
                }

                PdfSelectActivity.selectedPdf = file.getAbsolutePath();
                ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                ScanActivity.mProgressDialog.show();

                String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();



            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Converts the chosen .xlsx file to a PDF off the main thread. doInBackground returns 0 once
     * the PDF is written, and 1 when the conversion or the write failed.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath = "";
        String outputPath = "";

        public DownloadFilesTask(String filePath, String outputPath) {
            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        protected Long doInBackground(Long... params) {
            return callApi();
        }

        private Long callApi() {
            // The key is set on the authentication entry named "Apikey" of the client returned by
            // Configuration.getDefaultApiClient.
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
            // Checked in this order: flag 2 picks key 3, else flag 1 picks key 2, else flag 3
            // picks key 4, and with no flag set key 2 is used.
            if (ScrollableTabsActivity.conversionKeyExhausted2) {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key3));
            } else if (ScrollableTabsActivity.conversionKeyExhausted1) {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key2));
            } else if (ScrollableTabsActivity.conversionKeyExhausted3) {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key4));
            } else {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key2));
            }

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File InputFile = new File(filePath); // Input file to perform the operation on.
            try {

                // A blocking remote call, which is why it runs in doInBackground; the returned
                // bytes are the PDF.
                byte[] result = apiInstance.convertDocumentXlsxToPdf(InputFile);
                System.out.println(result);
                // The output is written to outputPath under filesDir/PdfFiles. An IOException here
                // returns 1.
                try (DataOutputStream outStream = new DataOutputStream(new FileOutputStream(outputPath))) {
                    outStream.write(result);
                    outStream.flush();
                }

            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // On this message the first set flag among 1, 2 and 3 is cleared and its
                // conversionKey entry in "settingPref" is saved as true; with none set, flag 2 is
                // set, so the next call picks key 3.
                if (e.toString().contains("Invalid API key or exceeded limits")) {
                    if (ScrollableTabsActivity.conversionKeyExhausted1) {
                        ScrollableTabsActivity.conversionKeyExhausted1 = false;
                        SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey1, true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted2) {
                        ScrollableTabsActivity.conversionKeyExhausted2 = false;
                        SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey2, true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted3) {
                        ScrollableTabsActivity.conversionKeyExhausted3 = false;
                        SharedPreferences.Editor editor = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey3, true);
                        editor.apply();
                    } else {
                        ScrollableTabsActivity.conversionKeyExhausted2 = true;
                    }
                    return 1L;
                }
                // Any other API error also ends the task with 1, showing the retry toast.
                return 1L;
            } catch (IOException e) {
                e.printStackTrace();
                return 1L;
            }
            return 0L;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Long result) {
            // On failure the user gets a toast, the shared dialog is hidden, and no page count
            // runs.
            if (result == 1L) {
                showToast("Error in Reading File, Please try Again!");
                ScanActivity.hideLoader();
            } else {
                // selectedPdf now points at the written PDF instead of the spreadsheet, and
                // MyProgressUpdateTask reads that path.
                PdfSelectActivity.selectedPdf = outputPath;
                // 0 is the fallback page count kept if counting throws.
                new MyProgressUpdateTask(0).execute();
            }

        }
    }

    private void openFile() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The spreadsheetml MIME type limits the picker to .xlsx documents.
            intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces the whole flag set, so the read grant is the only flag left on the
            // intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, PICK_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        super.onPause();
        this.isInForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isInForeground = true;
    }

    private List<PdfDirModel> filter(List<PdfDirModel> models, String query) {
        // Both the query and each name are lowercased in the default locale, making the substring
        // match case-insensitive.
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

    @Override
    public void extractFileContent(int position) {
    }

    @Override
    public void deleteFile(int position) {
    }

    private void showScannedFiles() {
        // The adapter's list is refilled from the full scan and the whole list is redrawn.
        pdfList.clear();
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks ScanActivity to hide the shared loader when the fragment goes away, including
        // during a conversion.
        ScanActivity.hideLoader();
    }

    /**
     * Counts the pages of the PDF at PdfSelectActivity.selectedPdf off the main thread and, on the
     * main thread, either opens the progress dialog or shows an error.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {
        int totalPages = 0;

        public MyProgressUpdateTask(int totalPages) {
            this.totalPages = totalPages;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                PdfUtils pdfUtils = new PdfUtils(getLifecycleActivity());
                // If counting throws, totalPages keeps the constructor value. With the 0 passed
                // from DownloadFilesTask, the retry dialog opens.
                totalPages = pdfUtils.efficientPDFPageCount(new File(PdfSelectActivity.selectedPdf));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer totalPages) {
            try {

                // A positive count opens AllDocsProgressFragment tagged "fragment_alert"; zero or
                // less shows a non-cancelable alert whose only button closes it.
                if (totalPages > 0) {
                    FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                    AllDocsProgressFragment allDocsProgressFragment = AllDocsProgressFragment.newInstance("Some title");
                    allDocsProgressFragment.show(fm, "fragment_alert");
                    ScanActivity.hideLoader();
                } else {
                    ScanActivity.hideLoader();
                    new MaterialDialog.Builder(getLifecycleActivity()).content("Please try Again!\nSelected File is Empty or Having some Error in File Reading.").positiveText(R.string.OK).cancelable(false).iconRes(R.drawable.ic_dialog_alert).positiveColorRes(R.color.ytl_theme_blue_color).onPositive((dialog, which) -> dialog.cancel()).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Scans the whole files directory, subfolders included, but only .xlsx files are
                // collected.
                walkdir(getLifecycleActivity().getFilesDir());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always reports "OK"; scan errors are only printed, so the list shows whatever was
            // found before the error.
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // The task adds to pdfFileList without clearing it first, and pdfList is refilled
            // from it, so running the task twice lists each file twice.
            showScannedFiles();
            ScanActivity.hideLoader();
        }
    }

    /**
     * Depth-first walk that appends a model to pdfFileList for each .xlsx file found in dir or any
     * subfolder below it.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        Utils utils = new Utils(getLifecycleActivity());
        // listFiles returns null for a non-directory or an unreadable folder, in which case that
        // folder adds nothing.
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    // The suffix test is case-sensitive, so "Sheet.XLSX" is skipped.
                    if (listFile[i].getName().endsWith(".xlsx")) {
                        PdfDirModel pdfDirModel = new PdfDirModel();
                        pdfDirModel.setFilePath(listFile[i].getAbsolutePath());
                        pdfDirModel.setFileName(listFile[i].getName());
                        pdfDirModel.setFileSize(utils.fileSize(listFile[i]));
                        pdfDirModel.setDateOfCreation(Utils.splitDate(new Date(listFile[i].lastModified()).toString()));
                        pdfDirModel.setSize(listFile[i].length());
                        pdfDirModel.setDate(listFile[i].lastModified());
                        // Appends to the field itself, which is why the return value of each
                        // recursive call is ignored.
                        this.pdfFileList.add(pdfDirModel);
                    }

                }
            }
        }
        // Returns the shared field, not a copy, holding everything gathered so far across all
        // calls.
        return this.pdfFileList;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

}
