package org.renvavel.docscanner.pdfExtract;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class PdfSelectActivity extends AppCompatActivity {

    public static String selectedPdf;
    public static String selectedPdfName;
    public static int imageListSize;

    public void returnToImagePreviewPage(String folderName) {
        setResult(RESULT_OK, new Intent().putExtra("NEW_DIR", folderName));
        finish();
    }
}
