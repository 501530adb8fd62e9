package org.renvavel.docscanner.pdfExtract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.helper.FileUtil;

/**
 * Lets the user pick a PDF and turns its pages into images of a folder (DeleteItemFragment).
 */
public class PdfSelectActivity extends AppCompatActivity {

    private static final int PICK_PDF_FILE = 2;
    public static String selectedPdf;
    public static String selectedPdfName;
    public static int imageListSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageListSize = getIntent().getIntExtra("imageListSize", 0);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            startActivityForResult(intent, PICK_PDF_FILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PDF_FILE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        try {
            selectPdf(this, data.getData());
            if ("yes".equals(getIntent().getStringExtra("isFromDocumentActivity"))) {
                selectedPdfName = DocumentsListActivity.key;
            }
            DeleteItemFragment.newInstance(selectedPdfName).show(getSupportFragmentManager(), "fragment_alert");
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load the File!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Copies the PDF at uri and selects it, named after its file; a PDF without pages is refused.
     */
    public static void selectPdf(Context context, Uri uri) throws IOException {
        File file = FileUtil.from(context, uri);
        if (new PdfUtils(context).efficientPDFPageCount(file) == 0) {
            throw new IOException("Empty or broken PDF: " + file.getName());
        }
        selectedPdf = file.getAbsolutePath();
        selectedPdfName = file.getName().replace(".pdf", "");
    }

    public void returnToImagePreviewPage(String folderName) {
        setResult(RESULT_OK, new Intent().putExtra("NEW_DIR", folderName));
        finish();
    }
}
