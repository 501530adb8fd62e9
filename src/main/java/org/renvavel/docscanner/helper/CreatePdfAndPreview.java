package org.renvavel.docscanner.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Makes a PDF of a folder's images (one image per page, fitted to the page size chosen in the
 * settings, with the footer text, page numbers and password of the settings) and hands it on:
 * mode 0 opens it, 1 shares it, 3 only writes it for the save-to-phone picker, 4 prints it,
 * 7 e-mails it.
 */
public class CreatePdfAndPreview {

    public static final int PREVIEW = 0, SHARE = 1, SAVE_TO_PHONE = 3, PRINT = 4, EMAIL = 7;
    // The PDF written last by mode 3; the host copies it to the place the user picks (request 220).
    public static String savePdfToPhoneFilePath;

    private static final Rectangle[] PAGE_SIZES = {PageSize.A3, PageSize.A4, PageSize.A5, PageSize.LEGAL,
            new Rectangle(252, 144), PageSize.POSTCARD, PageSize.LETTER};
    private static final float MARGIN = 20;

    private final Context context;
    private final Activity activity;

    public CreatePdfAndPreview(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Writes outDir/folderName.pdf from images and, when handOn is true, passes it to the app
     * for the mode (mode 3 is handed on by its caller).
     */
    public void createPdf(String outDir, int mode, ArrayList<String> images, String folderName, boolean handOn)
            throws DocumentException, IOException {
        File pdf = writePdf(outDir, images, folderName);
        if (mode == SAVE_TO_PHONE) {
            savePdfToPhoneFilePath = pdf.getAbsolutePath();
        }
        if (!handOn) {
            return;
        }
        if (mode == PRINT) {
            print(pdf, folderName);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), pdf);
        Intent intent;
        if (mode == PREVIEW) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_SUBJECT, folderName);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (mode == EMAIL) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MainActivity.userEmail});
            }
            intent = Intent.createChooser(intent, folderName);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.failed_to_open_pdf), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes one PDF per folder (images from baseDir/folder) and shares them together (mode 1).
     */
    public void createMultiplePdf(String outDir, int mode, ArrayList<String> folderNames, String baseDir)
            throws DocumentException, IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String folderName : folderNames) {
            ArrayList<String> images = Utils.listImages(new File(baseDir, folderName));
            if (images.isEmpty()) {
                continue;
            }
            File pdf = writePdf(outDir, images, folderName);
            uris.add(FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), pdf));
        }
        if (mode != SHARE || uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/pdf");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "PDF Share"));
    }

    private File writePdf(String outDir, ArrayList<String> images, final String folderName)
            throws DocumentException, IOException {
        if (images == null || images.isEmpty()) {
            throw new IOException("No pages in " + folderName);
        }
        new File(outDir).mkdirs();
        File pdf = new File(outDir, folderName + ".pdf");
        Rectangle pageSize = PAGE_SIZES[MainActivity.pdfFormat];
        Document document = new Document(pageSize, MARGIN, MARGIN, MARGIN, MARGIN);
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
        String password = MainActivity.password;
        if (Boolean.TRUE.equals(MainActivity.pdfEncryption) && password != null && !password.isEmpty()) {
            writer.setEncryption(password.getBytes(), password.getBytes(),
                    PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
        }
        final String footer = MainActivity.pdfFotter == null ? "" : MainActivity.pdfFotter;
        final boolean pageNumbers = Boolean.TRUE.equals(MainActivity.showPdfPageNo);
        writer.setPageEvent(new PdfPageEventHelper() {
            @Override
            public void onEndPage(PdfWriter writer, Document document) {
                Font font = new Font(Font.FontFamily.HELVETICA, 8);
                Rectangle page = document.getPageSize();
                if (!footer.isEmpty()) {
                    ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
                            new Phrase(footer, font), MARGIN, MARGIN / 2, 0);
                }
                if (pageNumbers) {
                    ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
                            new Phrase("Page " + writer.getPageNumber(), font), page.getWidth() - MARGIN, MARGIN / 2, 0);
                }
            }
        });
        document.open();
        float maxWidth = pageSize.getWidth() - 2 * MARGIN, maxHeight = pageSize.getHeight() - 2 * MARGIN;
        for (String path : images) {
            Image image = Image.getInstance(path);
            image.scaleToFit(maxWidth, maxHeight);
            image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                    (pageSize.getHeight() - image.getScaledHeight()) / 2);
            document.add(image);
            document.newPage();
        }
        document.close();
        return pdf;
    }

    private void print(final File pdf, String jobName) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(pdf.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                try (InputStream in = new FileInputStream(pdf);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }
}
