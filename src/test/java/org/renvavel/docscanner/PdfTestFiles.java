/*
 * Test helpers: an iText PDF with one "Page n" paragraph per page, its text read back with PDFBox,
 * and a polling wait that lets the app's background work and main-thread callbacks finish before
 * assertions.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Test documents and waiting for the app's background tasks.
 */
public class PdfTestFiles {

    public static File pdf(File file, int pages) throws Exception {
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 1; i <= pages; i++) {
            document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return file;
    }

    public static String text(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 600 times with a 20 ms sleep, about 12 seconds, idling the main looper each
        // round so posted results get delivered. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
