package org.renvavel.docscanner.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveImageUtils {

    private final Context context;

    public SaveImageUtils(Context context) {
        this.context = context;
    }

    // JPEG quality for Common.pdfQuality's index: Medium, High, Low.
    private static final int[] QUALITY = {80, 100, 50};

    /**
     * Writes the image at the given quality index as the file fullPath (fileName is its name).
     */
    public void saveMulitpleImage(Uri source, int quality, String fileName, String fullPath) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        File file = new File(fullPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY[quality], out);
        }
    }
}
