// Replacement for Firebase ML Kit's on-device text recognizer: Tesseract (through tess4j) reads the bitmap's pixels.
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import net.sourceforge.tess4j.Tesseract;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseVisionTextRecognizer {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return Tasks.call(EXECUTOR, () -> {
            BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            buffered.setRGB(0, 0, width, height, pixels, 0, width);
            Tesseract tesseract = new Tesseract();
            tesseract.setDatapath(tessdata());
            // Only English data is loaded; ML Kit's on-device recognizer reads any Latin-script
            // text without a language setting.
            tesseract.setLanguage("eng");
            return new FirebaseVisionText(tesseract.doOCR(buffered));
        });
    }

    /** The folder with eng.traineddata: TESSDATA_PREFIX, else the one the tesseract-ocr package installed. */
    private static String tessdata() {
        String prefix = System.getenv("TESSDATA_PREFIX");
        if (prefix != null && new File(prefix, "eng.traineddata").exists()) {
            return prefix;
        }
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        if (versions != null) {
            for (File version : versions) {
                if (new File(version, "tessdata/eng.traineddata").exists()) {
                    return new File(version, "tessdata").getPath();
                }
            }
        }
        return "/usr/share/tessdata";
    }
}
