/*
 * Lists the .pptx files under the app's private files directory, lets the user filter them by name
 * or pick one with the system document picker, and converts the chosen file to PDF through the
 * ConvertDocumentApi client. When the view is created, MyAsyncTask walks the directory tree into
 * pdfFileList and then copies it into pdfList, which is the list the adapter shows. A tapped row
 * or a picked file sets the static PdfSelectActivity.selectedPdf and selectedPdfName, shows
 * ScanActivity's shared progress dialog and runs DownloadFilesTask, which writes the PDF into the
 * PdfFiles folder. After a successful conversion, MyProgressUpdateTask counts the PDF's pages and
 * opens AllDocsProgressFragment; otherwise a toast or dialog reports the failure and the loader is
 * hidden. Key choice and key-failure handling share static flags in ScrollableTabsActivity and the
 * settingPref preferences.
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

public class ThreeFragment extends BaseFragment implements androidx.appcompat.widget.SearchView.OnQueryTextListener,
        PdfListAdapter.deleteSelected {

    /**
     * Request code that onActivityResult matches to recognise the answer from the picker started
     * in openFile.
     */
    private static final int PICK_FILE = 2;
    /**
     * Static, so every instance shares it. It is set from the launching intent's "imageListSize"
     * extra, which getInt reads as 0 when the key is absent.
     */
    public static int imageListSize = 0;
    androidx.appcompat.widget.SearchView searchView;
    /**
     * Every .pptx file that walkdir found. Filtering starts from this full list, not from the
     * filtered one.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * The list handed to the adapter, so it holds what the rows show and what a row tap indexes.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    private RecyclerView recyclerView;
    private PdfListAdapter mAdapter;
    Button choosePdfBtn;
    /**
     * Holds the intent's "isFromDocumentActivity" extra. When it equals "yes", the output name
     * comes from DocumentsListActivity.key instead of the file name.
     */
    String isFromDocumentListActivity;

    @Override
    public boolean onQueryTextChange(String newText) {

        // An empty query restores the full list before filtering, so clearing the search shows
        // every file again. Other queries filter the full list too; the result becomes pdfList,
        // which onClick indexes by position.
        if (newText.equals("")) {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        List<PdfDirModel> filteredModelList = filter(pdfFileList, newText);
        mAdapter.animateTo(filteredModelList);
        // Jumps back to the first row so the top of the new result is visible.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return lInflater.inflate(R.layout.files_listing_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // The list is cleared after initLayout; the task started below refills it through
        // walkdir, so each view creation lists the files afresh.
        pdfFileList.clear();
        new MyAsyncTask().execute();
    }

    public void initLayout(View view) {
        // Initialize views and handle user interactions here
        try {
            // A failure here, such as a launching intent without extras, is caught below. That
            // skips the search view and list setup, but choosePdfBtn is still wired after the try.
            imageListSize = getLifecycleActivity().getIntent().getExtras().getInt("imageListSize");
            isFromDocumentListActivity = getLifecycleActivity().getIntent().getExtras().getString("isFromDocumentActivity");
            // Resets the static selection so a previous pick is not reused before the user chooses
            // again.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";
            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);

            recyclerView = view.findViewById(R.id.recycler_view_pdf);
            // The adapter is given pdfList itself, so changes to that list appear once the adapter
            // is notified.
            mAdapter = new PdfListAdapter(pdfList, this);

            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    // The conversion starts only when Utils.isNetworkConnected reports a
                    // connection, because the file is sent to a remote API.
                    if (Utils.isNetworkConnected(getLifecycleActivity(), true, R.style.AppCompatAlertDialogStyle)) {
                        // The position is looked up in pdfList, which animateTo rewrites in place
                        // to the list the adapter shows, so after a search the two still line up.
                        PdfDirModel model = pdfList.get(position);
                        try {
                            PdfSelectActivity.selectedPdf = model.getFilePath();
                            if (isFromDocumentListActivity != null && isFromDocumentListActivity.equals("yes")) {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            } else {
                                // Only the ".pptx" ending is removed, e.g. "a.pptx.pptx" becomes
                                // "a.pptx".
                                PdfSelectActivity.selectedPdfName = model.getFileName().replaceAll("\\.pptx$", "");
                            }
                            // For example, a selected name of "slides" gives
                            // <filesDir>/PdfFiles/slides.pdf.
                            String outputFile = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                            // The dialog is kept in a static ScanActivity field so
                            // ScanActivity.hideLoader can close it from the task callbacks and
                            // from onDestroy.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputFile).execute();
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
        choosePdfBtn.setText(getResources().getString(R.string.get_from_pptx));
        choosePdfBtn.setOnClickListener(v -> openFile());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result from openFile that carries a returned intent is handled;
        // a cancelled pick leaves the screen as it is.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && null != data) {
            try {
                Uri returnUri = data.getData();
                // A File built from the raw URI path is the fallback if FileUtil.from throws;
                // otherwise FileUtil.from's result, possibly null, replaces it.
                File file = new File(returnUri.getPath());
                try {
                    file = FileUtil.from(getLifecycleActivity(), returnUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null && file.exists()) {
                    // Same naming rule as the row tap, written with the constant first so that a
                    // null flag counts as not "yes".
                    if ("yes".equals(isFromDocumentListActivity)) {
                        PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                    } else {
                        PdfSelectActivity.selectedPdfName = file.getName().replaceAll("\\.pptx$", "");
                    }
                    PdfSelectActivity.selectedPdf = file.getAbsolutePath();
                    ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                    ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                    ScanActivity.mProgressDialog.show();
                    String outputFile = getLifecycleActivity().getFilesDir() + "/PdfFiles/" + PdfSelectActivity.selectedPdfName + ".pdf";
                    new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputFile).execute();
                } else {
                    // When no existing file results, the host activity is finished and a toast is
                    // shown.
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
            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to openable documents
            // of the .pptx MIME type set below.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setFlags replaces the flags that addFlags set above, leaving only the read
            // permission grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no app can handle the intent, the exception is caught below and a toast is shown.
            startActivityForResult(intent, PICK_FILE);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("No Activity Found to handle this task!");
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isInForeground is true only between onResume and onPause.
        isInForeground = false;
    }

    @Override
    public void setTAG(String tag) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;
    }

    boolean isInForeground;

    public void goToMainPage() {

    }


    /**
     * Case-insensitive substring match on the file name. For example, the query "REP" becomes
     * "rep" and matches "Quarterly_report.pptx", while an empty query matches every item.
     */
    private List<PdfDirModel> filter(List<PdfDirModel> allItems, String query) {
        query = query.toLowerCase();
        final List<PdfDirModel> filteredItemList = new ArrayList<>();
        for (PdfDirModel item : allItems) {
            final String text = item.getFileName().toLowerCase();
            if (text.contains(query)) {
                filteredItemList.add(item);
            }
        }
        return filteredItemList;
    }

    /**
     * Copies the whole scan result into the adapter's list and redraws it.
     * MyAsyncTask.onPostExecute calls this on the main thread after the walk finishes.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared progress dialog so it is not left open after the fragment is
        // destroyed.
        ScanActivity.hideLoader();
    }

    /**
     * Scans on a background thread and touches the adapter only in onPostExecute, which runs on
     * the main thread.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            // walkdir appends to pdfFileList from this background thread, before showScannedFiles
            // copies it.
            walkdir(getLifecycleActivity().getFilesDir());
            return "OK";
        }

        @Override
        protected void onPostExecute(String message) {
            showScannedFiles();
            ScanActivity.hideLoader();
        }
    }

    /**
     * Recursive depth-first walk: each subdirectory is descended into before the next entry. Every
     * file whose name ends in ".pptx" is appended to pdfFileList; the check is case-sensitive, so
     * "deck.PPTX" is skipped. The return value is that same shared list, which the recursive calls
     * ignore.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        // A Utils is built with the current activity ahead of the static Utils.fileSize and
        // Utils.splitDate calls below.
        new Utils(getLifecycleActivity());
        String extension = ".pptx";

        // listFiles returns null for a path that is not a readable directory, and the check below
        // turns that into an empty scan.
        File listFile[] = dir.listFiles();

        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(extension)) {

                        PdfDirModel model = new PdfDirModel();
                        model.setFilePath(listFile[i].getAbsolutePath());
                        model.setFileName(listFile[i].getName());
                        File file = listFile[i];
                        model.setFileSize(Utils.fileSize(file));
                        // The model stores both a display date, made by passing Date.toString to
                        // Utils.splitDate, and the raw millisecond timestamp and byte length.
                        Date lastModDate = new Date(file.lastModified());
                        String modDate = lastModDate.toString();
                        model.setDateOfCreation(Utils.splitDate(modDate));
                        model.setSize(file.length());
                        model.setDate(file.lastModified());
                        pdfFileList.add(model);
                    }
                }
            }
        }
        return pdfFileList;
    }

    /**
     * Counts the pages of the converted PDF named by PdfSelectActivity.selectedPdf and decides
     * what to show next.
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
        protected Integer doInBackground(Integer... params) {
            try {
                PdfUtils utils = new PdfUtils(getLifecycleActivity());
                File f = new File(PdfSelectActivity.selectedPdf);
                // If counting throws, totalPages keeps the value passed to the constructor.
                totalPages = utils.efficientPDFPageCount(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return totalPages;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A positive page count opens AllDocsProgressFragment. A count of zero or less shows a
            // dialog that cannot be cancelled and is dismissed only with its OK button.
            if (result > 0) {
                FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                alertDialog.show(fm, "fragment_alert");
                ScanActivity.hideLoader();
            } else {
                ScanActivity.hideLoader();
                new MaterialDialog.Builder(getLifecycleActivity()).
                        content("Please try Again!\nSelected File is Empty or Having some Error in File Reading.").positiveText(R.string.OK).
                        cancelable(false).
                        iconRes(R.drawable.ic_dialog_alert).
                        positiveColorRes(R.color.ytl_theme_blue_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        }

    }

    /**
     * Sends the input .pptx to the conversion API in the background and writes the returned bytes
     * to outputPath. The Long result is 0 for success and 1 for any failure.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long> {
        String filePath = "";
        String outputPath = "";

        public DownloadFilesTask(String filePath, String outputPath) {
            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        private Long callApi() {
            // The key is set on the library's shared default client, so it applies to every
            // ConvertDocumentApi created afterwards.
            ApiKeyAuth Apikey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");

            // Flags are checked in this order: flag 3 selects key 4, else flag 1 selects key 2,
            // else flag 2 selects key 3, else key 3 is used.
            if (ScrollableTabsActivity.conversionKeyExhausted3) {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key4));
            } else if (ScrollableTabsActivity.conversionKeyExhausted1) {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key2));
            } else if (ScrollableTabsActivity.conversionKeyExhausted2) {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key3));
            } else {
                Apikey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key3));
            }

            ConvertDocumentApi apiInstance = new ConvertDocumentApi();
            File inputFile = new File(filePath); // File | Input file to perform the operation on.
            try {
                byte[] result = apiInstance.convertDocumentPptxToPdf(inputFile);
                System.out.println(result);
                // If the PdfFiles folder does not exist, FileOutputStream throws, and the
                // IOException catch below returns 1. try-with-resources closes the stream whether
                // or not the write succeeds.
                try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(outputPath))) {
                    dos.write(result);
                    dos.flush();
                }
            } catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                // Only this message text counts as a key failure; any other ApiException returns
                // 1 below as well.
                if (e.toString().contains("Invalid API key or exceeded limits")) {
                    // On a key failure, the first set flag among 1, 2 and 3 is cleared and its
                    // preference key is stored as true in settingPref. With no flag set, flag 3 is
                    // raised, so the next call selects key 4.
                    if (ScrollableTabsActivity.conversionKeyExhausted1) {
                        ScrollableTabsActivity.conversionKeyExhausted1 = false;
                        SharedPreferences preferences = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey1,true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted2) {
                        ScrollableTabsActivity.conversionKeyExhausted2 = false;
                        SharedPreferences preferences = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey2,true);
                        editor.apply();
                    } else if (ScrollableTabsActivity.conversionKeyExhausted3) {
                        ScrollableTabsActivity.conversionKeyExhausted3 = false;
                        SharedPreferences preferences = getLifecycleActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(ScrollableTabsActivity.conversionKey3,true);
                        editor.apply();
                    } else {
                        ScrollableTabsActivity.conversionKeyExhausted3 = true;
                    }
                    return 1L;
                }
                return 1L;
            } catch (IOException e) {
                e.printStackTrace();
                return 1L;
            }
            // 0 is returned only after a written PDF.
            return 0L;
        }

        @Override
        protected Long doInBackground(Long... params) {
            // Runs on a background thread, so the network call and the file write stay off the
            // main thread.
            return callApi();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // On failure the loader is hidden here. On success it stays up until
            // MyProgressUpdateTask finishes.
            if (result == 1) {
                showToast("Error in Reading File, Please try Again!");
                ScanActivity.hideLoader();
            } else {
                // From here on, selectedPdf names the converted PDF rather than the .pptx, and
                // MyProgressUpdateTask reads it.
                PdfSelectActivity.selectedPdf = outputPath;
                // The 0 passed in is replaced in doInBackground by the real page count, or stays 0
                // if counting throws, which shows the retry dialog.
                new MyProgressUpdateTask(0).execute();
            }
        }
    }
}
