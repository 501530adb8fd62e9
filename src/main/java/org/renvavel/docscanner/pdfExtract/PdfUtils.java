package org.renvavel.docscanner.pdfExtract;

import android.content.Context;
import android.graphics.Bitmap;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads PDF pages with pdfbox-android and writes them as page images.
 */
public class PdfUtils {

    public PdfUtils(Context context) {
        // PDFBoxResourceLoader.init has to run before any PDDocument.load, so each PdfUtils call
        // below depends on this constructor.
        PDFBoxResourceLoader.init(context);
    }

    /**
     * The number of pages, or 0 for a missing, empty or broken file.
     */
    public int efficientPDFPageCount(File pdf) {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages();
        } catch (Exception e) {
            // Any failure, runtime exceptions included, becomes 0, so callers cannot tell a
            // zero-page file from an unreadable one.
            return 0;
        }
    }

    public Bitmap getBitmap(File pdf, int pageIndex) {
        try (PDDocument document = PDDocument.load(pdf)) {
            // pageIndex is zero-based; scale 2 renders at twice the page's point size, so a 612 x
            // 792 pt page gives a 1224 x 1584 bitmap.
            return new PDFRenderer(document).renderImage(pageIndex, 2, ImageType.RGB);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes page pageIndex as dir/IMG_n_ihhmmss.jpg, numbered after the PdfSelectActivity.imageListSize
     * pages the folder already has, with its index and the time, so that no page is written over.
     */
    public void createNewImage(Bitmap bitmap, int pageIndex, String dir) {
        // dir is joined without a separator, so it must end with one. Page index and time run
        // together: imageListSize 4, pageIndex 2 at 14:30:05 gives IMG_7_3143005.jpg.
        try (FileOutputStream out = new FileOutputStream(dir + "IMG_" + (PdfSelectActivity.imageListSize + pageIndex + 1) + "_" + (pageIndex + 1)
                + new SimpleDateFormat("HHmmss").format(new Date()) + ".jpg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
