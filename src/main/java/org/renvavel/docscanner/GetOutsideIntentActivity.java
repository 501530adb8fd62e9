package org.renvavel.docscanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.scanlibrary.utils.Common;

import java.io.File;
import java.util.ArrayList;

import org.renvavel.docscanner.multiple_images.GetOutsideMulitpleImages;
import org.renvavel.docscanner.pdfExtract.OutsidePdfExtractFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;

/**
 * Images or a PDF shared from another app: the images go into a new "New Doc" folder, the PDF's
 * pages into a folder named after it; then the app opens that folder.
 */
public class GetOutsideIntentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PdfSelectActivity.imageListSize = 0;
        if (savedInstanceState == null) {
            onShared(getIntent());
        }
    }

    protected void onShared(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            uris.addAll(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else {
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        try {
            if (intent.getType().startsWith("image/")) {
                MainActivity.imagePathList.clear();
                MainActivity.imagePathList.addAll(uris);
                int n = 1;
                while (new File(getFilesDir(), "PdfConverter/New Doc " + n).exists()) {
                    n++;
                }
                Common.newDirectoryName = n + "";
                GetOutsideMulitpleImages.newInstance("").show(getSupportFragmentManager(), "fragment_alert");
            } else {
                PdfSelectActivity.selectPdf(this, uris.get(0));
                OutsidePdfExtractFragment.newInstance("").show(getSupportFragmentManager(), "fragment_alert");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load the File!", Toast.LENGTH_SHORT).show();
            returnToImageListingPage("");
        }
    }

    /**
     * Opens the home screen and there the folder; an empty name opens home only.
     */
    public void returnToImageListingPage(String folderName) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("folderName", folderName);
        startActivity(intent);
        finish();
    }
}
