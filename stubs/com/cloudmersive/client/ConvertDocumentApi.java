// Replacement for Cloudmersive's ConvertDocumentApi (the conversion server can't be reached): Apache POI reads the document, iText writes a PDF of its text.
package com.cloudmersive.client;

import com.cloudmersive.client.invoker.ApiException;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ConvertDocumentApi {

    public byte[] convertDocumentAutodetectToPdf(File inputFile) throws ApiException {
        return convert(inputFile);
    }

    public byte[] convertDocumentDocxToPdf(File inputFile) throws ApiException {
        return convert(inputFile);
    }

    public byte[] convertDocumentPptxToPdf(File inputFile) throws ApiException {
        return convert(inputFile);
    }

    public byte[] convertDocumentDocToPdf(File inputFile) throws ApiException {
        return convert(inputFile);
    }

    public byte[] convertDocumentXlsxToPdf(File inputFile) throws ApiException {
        return convert(inputFile);
    }

    public byte[] convertDocumentPptToPdf(File inputFile) throws ApiException {
        return convert(inputFile);
    }

    /**
     * Whichever format a method's name gives, this stub makes a PDF of the document's plain text
     * only, one paragraph per line, on the device. Cloudmersive's API converts the document with
     * its layout on its server.
     */
    private static byte[] convert(File inputFile) throws ApiException {
        try (POITextExtractor extractor = ExtractorFactory.createExtractor(inputFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            for (String line : extractor.getText().split("\n")) {
                document.add(new Paragraph(line));
            }
            document.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }
}
