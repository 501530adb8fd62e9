/*
 * Lists the .doc files found anywhere under the app's files directory, filters them by name as the
 * user types, and converts the one the user taps or picks in the system document picker into a PDF
 * through the Cloudmersive conversion API. MyAsyncTask scans the directory in the background into
 * pdfFileList, and showScannedFiles copies that into pdfList, the list the adapter shows. A chosen
 * file passes through two chained tasks: DownloadFilesTask converts it and writes the PDF under
 * PdfFiles, then MyProgressUpdateTask counts its pages and opens a progress or retry dialog. The
 * static PdfSelectActivity.selectedPdf and selectedPdfName carry the selection between these
 * steps.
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

public class FourFragment extends BaseFragment implements SearchView.OnQueryTextListener, PdfListAdapter.deleteSelected {
    SearchView searchView;
    String isFromDocumentListActivity;
    private PdfListAdapter mAdapter;
    private RecyclerView recyclerView;
    Button choosePdfBtn;
    boolean isInForeground;
    private static final int PICK_FILE = 2;
    /**
     * Holds every scanned file and is never filtered; search and showScannedFiles both start from
     * it.
     */
    public ArrayList<PdfDirModel> pdfFileList = new ArrayList<>();
    /**
     * The list handed to the adapter; it is refilled in place rather than replaced, so the adapter
     * keeps the same reference.
     */
    ArrayList<PdfDirModel> pdfList = new ArrayList<>();
    /**
     * Read from the launching intent's extras in initLayout; Bundle.getInt gives 0 when the key is
     * absent.
     */
    public static int imageListSize;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit action; filtering already happens
        // on every change in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty query refills pdfList with every scanned file, and filter then keeps all of
        // them as well, because every string contains the empty string.
        if (query.equals(""))
        {
            pdfList.clear();
            pdfList.addAll(pdfFileList);
        }
        // Filtering from the full scan rather than the shown list lets a shorter query widen the
        // results again, e.g. going from "repo" back to "re" brings back rows that "repo" had
        // dropped.
        final List<PdfDirModel> filteredModelList = filter(pdfFileList, query);
        mAdapter.animateTo(filteredModelList);
        // Jumps back to the top so the first match is visible after the rows change.
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.files_listing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout(view);
        // Emptied before the scan so that a re-created view starts from an empty list.
        pdfFileList.clear();
        // The scan runs off the main thread; its onPostExecute fills the list and hides the
        // loader.
        new MyAsyncTask().execute();
    }

    /**
     * Reads the launch extras, clears any earlier selection, and wires up the search box, list and
     * picker button. Everything up to the catch is one try block, so a failure there, such as
     * absent extras, skips the list setup, while the picker button after the catch is still set
     * up.
     */
    public void initLayout(View view)
    {
        try
        {
            Bundle bundle = getLifecycleActivity().getIntent().getExtras();
            imageListSize = bundle.getInt("imageListSize");
            isFromDocumentListActivity = bundle.getString("isFromDocumentActivity");

            // Clears the shared selection so a path from an earlier conversion is not picked up.
            PdfSelectActivity.selectedPdf = "";
            PdfSelectActivity.selectedPdfName = "";
            searchView = view.findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(this);
            recyclerView = view.findViewById(R.id.recycler_view_pdf);
            // The adapter gets pdfList itself, which showScannedFiles later refills before calling
            // notifyDataSetChanged.
            mAdapter = new PdfListAdapter(pdfList,this);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            // Passes VERTICAL, matching the vertical LinearLayoutManager, so dividers fall between
            // rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getLifecycleActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {

                    // Conversion calls a remote API, so a tap goes no further unless
                    // Utils.isNetworkConnected returns true.
                    if (Utils.isNetworkConnected(getLifecycleActivity(),true,R.style.AppCompatAlertDialogStyle))
                    {
                        // The position indexes pdfList, the list bound to the adapter.
                        PdfDirModel file = pdfList.get(position);
                        try {

                            PdfSelectActivity.selectedPdf = file.getFilePath();
                            // With the "yes" flag from the launching intent, the output is named
                            // by DocumentsListActivity.key instead of by the file.
                            if(isFromDocumentListActivity.equals("yes"))
                            {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            }else
                            {
                                // Only the ".doc" ending is stripped, so "a.doc.doc" becomes
                                // "a.doc".
                                PdfSelectActivity.selectedPdfName = file.getFileName().replaceAll("\\.doc$","");
                            }

                            /* Converted PDF goes to PdfFiles under the app's files directory */
                            String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/"+ PdfSelectActivity.selectedPdfName +".pdf";

                            // The progress dialog is kept in the shared
                            // ScanActivity.mProgressDialog field; MyProgressUpdateTask calls
                            // ScanActivity.hideLoader once the page count is known.
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            // Starts the chain, whose next task is started from this task's
                            // onPostExecute. Example: tapping report.doc writes its PDF to
                            // PdfFiles/report.pdf inside the files directory.
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        /* Button to select the Document Doc from Document folder */
        choosePdfBtn = view.findViewById(R.id.choosePdfBtn);
        choosePdfBtn.setText(getResources().getString(R.string.get_from_doc));
        choosePdfBtn.setOnClickListener(view2 -> {
            openFile();
        });

    }

    /**
     * Acts only on the PICK_FILE request with RESULT_OK; a cancelled pick or any other request
     * code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                try {
                    Uri uri = resultData.getData();
                    // Starts from a File built from the URI's path, which FileUtil.from's result
                    // replaces; the path-based File is kept only if that call throws IOException.
                    File file = new File(uri.getPath());
                    try {
                        file = FileUtil.from(this.getLifecycleActivity(), uri);
                    }catch (IOException ex)
                    {
                        ex.printStackTrace();
                    }
                    // A null or missing file closes the host activity and shows a toast instead of
                    // converting.
                    if(file == null || !file.exists())
                    {
                        getLifecycleActivity().finish();
                        Toast.makeText(getLifecycleActivity(),"Failed to load the File!",Toast.LENGTH_SHORT).show();
                    }else
                        {
                            // Names the output the same way as the tap handler, so picked and
                            // listed files get the same PdfFiles naming.
                            if(isFromDocumentListActivity.equals("yes"))
                            {
                                PdfSelectActivity.selectedPdfName = DocumentsListActivity.key;
                            }else
                                {
                                    PdfSelectActivity.selectedPdfName = file.getName().replaceAll("\\.doc$","");
                                }
                            // Unlike the tap path, the selection is the absolute path of the File
                            // that FileUtil.from returned.
                            PdfSelectActivity.selectedPdf = file.getAbsolutePath();
                            ScanActivity.mProgressDialog = new CustomProgressDialog(getLifecycleActivity());
                            ScanActivity.mProgressDialog.setTitle(R.string.checking_file_content);
                            ScanActivity.mProgressDialog.show();
                            String outputPath = getLifecycleActivity().getFilesDir() + "/PdfFiles/"+ PdfSelectActivity.selectedPdfName +".pdf";
                            new DownloadFilesTask(PdfSelectActivity.selectedPdf, outputPath).execute();
                        }

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the system picker for openable documents of type application/msword, the MIME type of
     * .doc files.
     */
    private void openFile()
    {
        try {

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/msword");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The result comes back to onActivityResult with requestCode PICK_FILE.
            startActivityForResult(intent,PICK_FILE);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Scans the files directory on a background thread, then refreshes the list on the main
     * thread.
     */
    public class MyAsyncTask extends AsyncTask<Integer, Void, String> {
        protected String doInBackground(Integer... params) {

            // walkdir appends to the pdfFileList field, so its return value, the same list, is not
            // needed here.
            walkdir(getLifecycleActivity().getFilesDir());
            return "OK";
        }

        protected void onPostExecute(String result) {

            // The task appends to pdfFileList, which is copied into pdfList, so running it twice
            // without clearing pdfFileList shows each file twice.
            showScannedFiles();
            ScanActivity.hideLoader();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { }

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

    /**
     * Keeps, in input order, the models whose file name contains the query, ignoring case.
     * Example: "Rep" becomes "rep" and keeps "Report.doc" and "old_rep.doc" but drops "notes.doc".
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
     * Left empty, so this adapter callback changes nothing in this fragment's lists.
     */
    @Override
    public void deleteFile(int position) {

    }

    @Override
    public void extractFileContent(int position) {

    }

    /**
     * Copies the full scan into the adapter's list in place and redraws every row; any text in the
     * search box is not applied again.
     */
    private void showScannedFiles() {
        pdfList.clear();
        pdfList.addAll(pdfFileList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTAG(String tag) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also calls ScanActivity.hideLoader when the fragment is destroyed, since the conversion
        // tasks that normally call it may not finish while this fragment exists.
        ScanActivity.hideLoader();
    }

    /**
     * Recursively walks the tree depth-first, appending each file whose name ends in ".doc" to
     * pdfFileList and returning that same list. The match is case-sensitive and exact, so "a.doc"
     * is listed but "a.DOC" and "a.docx" are not, and PDFs written under PdfFiles in the same tree
     * are skipped for the same reason. A directory that listFiles cannot read gives null and is
     * skipped.
     */
    public ArrayList<PdfDirModel> walkdir(File dir) {
        PdfDirModel pdfDirModel;
        new Utils(getLifecycleActivity());
        File listFile[] = dir.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // The recursive call's return value is ignored because it appends to the same
                    // field.
                    walkdir(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".doc")) {
                        pdfDirModel = new PdfDirModel();
                        pdfDirModel.setFilePath(listFile[i].getAbsolutePath());
                        pdfDirModel.setFileName(listFile[i].getName());
                        pdfDirModel.setFileSize(Utils.fileSize(listFile[i]));
                        // The modification time is stored twice: as text through Utils.splitDate
                        // and as raw milliseconds through setDate.
                        Date lastModified = new Date(listFile[i].lastModified());
                        String date = lastModified.toString();
                        date = Utils.splitDate(date);
                        pdfDirModel.setDateOfCreation(date);
                        // Size is stored twice as well: Utils.fileSize's value and the raw length
                        // in bytes.
                        pdfDirModel.setSize(listFile[i].length());
                        pdfDirModel.setDate(listFile[i].lastModified());
                        pdfFileList.add(pdfDirModel);
                    }
                }
            }
        }
        return pdfFileList;
    }

    /**
     * Converts the chosen .doc on a background thread and writes the returned PDF bytes to
     * outputPath; both paths are fixed when the task is built.
     */
    private class DownloadFilesTask extends AsyncTask<Long, Integer, Long>  {

        String filePath = "", outputPath= "";
        public DownloadFilesTask(String filePath, String outputPath) {

            this.filePath = filePath;
            this.outputPath = outputPath;
        }

        @Override
        protected Long doInBackground(Long... params) {

            try
            {
                // The key is set on the shared default API client before each conversion, and
                // ConvertDocumentApi built with no arguments uses that default client.
                ApiKeyAuth apiKey = (ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("Apikey");
                apiKey.setApiKey(getLifecycleActivity().getResources().getString(R.string.converion_doc_api_key5));
                ConvertDocumentApi apiInstance = new ConvertDocumentApi();
                File docfile = new File(this.filePath); // File | Input file to perform the operation on.
                // The whole document is sent, and the PDF comes back as one byte array held in
                // memory.
                byte[] result = apiInstance.convertDocumentDocToPdf(docfile);
                System.out.println(result);
                // Writing fails with IOException if the PdfFiles directory does not exist. The
                // stream is closed when write throws too.
                try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(this.outputPath))) {
                    stream.write(result);
                    stream.flush();
                }
            }
            catch (ApiException e) {
                System.err.println("Exception when calling ConvertDocumentApi#convertDocumentDocxToPdf");
                e.printStackTrace();
                return 1L;
            }
            catch (IOException io)
            {
                io.printStackTrace();
                return 1L;
            }

            // Returns 0L once the PDF is written, 1L when the conversion or the write failed.
            // onPostExecute continues either way, and failure is detected through the page count.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {

            // Points the selection at the converted PDF, which MyProgressUpdateTask then reads. A
            // failed conversion points it at no file, so an earlier PDF of the same name is not
            // counted and the retry dialog shows.
            PdfSelectActivity.selectedPdf = result == 0 ? this.outputPath : "";
            // The 0 passed in is only the starting count, which doInBackground overwrites.
            new MyProgressUpdateTask(0).execute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Counts the pages of PdfSelectActivity.selectedPdf in the background, then on the main thread
     * opens AllDocsProgressFragment for a PDF with pages or a retry dialog otherwise.
     */
    public class MyProgressUpdateTask extends AsyncTask<Integer, Integer, Integer> {

        int totalPages = 0;
        public MyProgressUpdateTask(int totalPages) {

            this.totalPages = totalPages;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected Integer doInBackground(Integer... params) {
            try
            {
                PdfUtils pdfUtils = new PdfUtils(getLifecycleActivity());
                File file = new File(PdfSelectActivity.selectedPdf);
                // If counting throws, the catch keeps the initial value of 0, so the retry dialog
                // is shown.
                totalPages = pdfUtils.efficientPDFPageCount(file);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return totalPages;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(Integer result) {

            try
            {
                // Any count of 1 or more is taken as a usable PDF; for example, a 3-page file
                // opens the progress fragment and 0 shows the retry dialog.
                if(result > 0)
                {
                    FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
                    AllDocsProgressFragment alertDialog = AllDocsProgressFragment.newInstance("Some title");
                    alertDialog.show(fm, "fragment_alert");
                    ScanActivity.hideLoader();

                }else
                {
                    ScanActivity.hideLoader();
                    // Built with cancelable(false), so back presses and outside taps do not close
                    // it, and only the OK button does.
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
            }catch (Exception ex)
            {
                // An error while showing either dialog is only logged, and no dialog appears.
                ex.printStackTrace();
            }
        }
    }

}
