package barcodescanner.utils;

import android.app.Activity;
import android.content.Context;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.util.ArrayList;

import barcodescanner.model.HistoryModel;

/**
 * Writes the history images (one per row) as dirPath/folderName.pdf and hands it on for the mode
 * (1 shares it), through the app's PDF helper.
 */
public class CreatePdfAndPreview extends org.renvavel.docscanner.helper.CreatePdfAndPreview {

    public CreatePdfAndPreview(Context context, Activity activity) {
        super(context, activity);
    }

    /**
     * Pages come from images; the helper is always called with true as its last argument.
     */
    public void createPdf(ArrayList<HistoryModel> rows, String dirPath, int mode, ArrayList<String> images, String folderName)
            throws IOException, DocumentException {
        createPdf(dirPath, mode, images, folderName, true);
    }
}
