/*
 * Checks that createPdf writes one PDF page per image and, when the static encryption flag is on,
 * encrypts the file with the static password.
 */
package org.renvavel.docscanner.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreatePdfAndPreviewTest {

    @Test
    public void writesOnePagePerImageAndEncryptsWithThePasswordWhenSet() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // PDFBox on Android needs its resource loader set up before any document is loaded.
        PDFBoxResourceLoader.init(ctx);
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File image = new File(ctx.getCacheDir(), "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                // Widths of 30, 50 and 70 at height 40 give three differently sized images.
                Bitmap.createBitmap(30 + i * 20, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(image.getPath());
        }
        String out = ctx.getFilesDir() + "/PdfFiles/";
        CreatePdfAndPreview writer = new CreatePdfAndPreview(ctx, null);
        // pdfEncryption and password are statics on MainActivity that createPdf reads. They
        // persist between calls, so the test sets them before each one.
        MainActivity.pdfEncryption = false;
        writer.createPdf(out, CreatePdfAndPreview.SAVE_TO_PHONE, images, "Doc", false);
        // SAVE_TO_PHONE records the written file's path, out plus the name plus .pdf, in a static.
        assertEquals(out + "Doc.pdf", CreatePdfAndPreview.savePdfToPhoneFilePath);
        try (PDDocument pdf = PDDocument.load(new File(out, "Doc.pdf"))) {
            assertEquals(3, pdf.getNumberOfPages());
        }

        MainActivity.pdfEncryption = true;
        MainActivity.password = "s3cret";
        writer.createPdf(out, CreatePdfAndPreview.SAVE_TO_PHONE, images, "Locked", false);
        // Loading without a password must throw InvalidPasswordException; reaching fail means the
        // file opened.
        try (PDDocument pdf = PDDocument.load(new File(out, "Locked.pdf"))) {
            fail("opened without the password");
        } catch (InvalidPasswordException expected) {
        }
        try (PDDocument pdf = PDDocument.load(new File(out, "Locked.pdf"), "s3cret")) {
            assertEquals(3, pdf.getNumberOfPages());
        }
    }
}
