package org.renvavel.docscanner;

import android.content.Intent;
import android.text.Html;
import android.util.Patterns;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;

import org.renvavel.docscanner.pdfExtract.OutsidePdfExtractEditFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;

/**
 * A shared web link: the page's text is written to a PDF (files/PdfFiles/<host>.pdf), whose pages
 * then become a folder through OutsidePdfExtractEditFragment.
 */
public class GetOutsideWebpageIntoPdf extends GetOutsideIntentActivity {

    @Override
    protected void onShared(Intent intent) {
        Matcher matcher = Patterns.WEB_URL.matcher(String.valueOf(intent.getStringExtra(Intent.EXTRA_TEXT)));
        String link = matcher.find() ? matcher.group() : "";
        new Thread(() -> {
            try {
                URL url = new URL(link.contains("://") ? link : "https://" + link);
                ByteArrayOutputStream html = new ByteArrayOutputStream();
                try (InputStream in = url.openStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        html.write(buffer, 0, n);
                    }
                }
                String text = Html.fromHtml(html.toString("UTF-8").replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")).toString();
                File pdf = new File(getFilesDir(), "PdfFiles/" + url.getHost() + ".pdf");
                pdf.getParentFile().mkdirs();
                Document document = new Document();
                PdfWriter.getInstance(document, new FileOutputStream(pdf));
                document.open();
                document.add(new Paragraph(url.toString()));
                for (String line : text.split("\n")) {
                    document.add(new Paragraph(line));
                }
                document.close();
                PdfSelectActivity.selectedPdf = pdf.getAbsolutePath();
                PdfSelectActivity.selectedPdfName = url.getHost();
                runOnUiThread(() -> OutsidePdfExtractEditFragment.newInstance("").show(getSupportFragmentManager(), "fragment_alert"));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(this, "Failed to load the web page!", Toast.LENGTH_SHORT).show();
                    returnToImageListingPage("");
                });
            }
        }).start();
    }
}
