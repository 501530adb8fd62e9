/*
 * Feeds decoded barcodes one by one to the scanner fragment hosted by the barcode MainActivity and
 * checks the category stored with each history row. Each case holds the decoded text, a ZXing
 * format name and the expected category, so the table also serves as the spec for classification.
 */
package barcodescanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.docsign.digitalSignature.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.HistoryModel;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScannerFragmentTest {

    @Test
    public void classifiesQrTextsByContentInOrderAndOtherFormatsAsTextOrProduct() {
        // The flowType 0 extra must bring up the scanner screen that the cast below relies on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flowType", 0)).setup().get();
        // Idling commits the pending fragment transaction, so the scanner is already in
        // content_frame when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeScannerFragment scanner = (QrCodeScannerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The MECARD case contains "URL:http" yet expects Contact, so contact detection has to win
        // over the weblink check; a URL under CODE_128 stays Text, and only QR texts get content
        // categories.
        String[][] cases = {
                {"MECARD:N:Ann;TEL:1;URL:http://a.b;;", "QR_CODE", "Contact"},
                {"BEGIN:VCARD\nTEL:1\nEND:VCARD", "QR_CODE", "Contact"},
                {"https://hotel.example", "QR_CODE", "Weblink"},
                {"mailto:a@b.c", "QR_CODE", "Email"},
                {"tel:+4912", "QR_CODE", "Phone"},
                {"BEGIN:VEVENT\r\nSUMMARY:x\r\nEND:VEVENT", "QR_CODE", "Event"},
                {"geo:1,2", "QR_CODE", "Geo"},
                {"SMSTO:12:hi", "QR_CODE", "SMS"},
                {"WIFI:S:n;T:WPA;P:p;;", "QR_CODE", "WIFI"},
                {"hello", "QR_CODE", "Text"},
                {"12345", "QR_CODE", "Product"},
                {"http://x.y", "CODE_128", "Text"},
                {"12345670", "EAN_8", "Product"}};
        for (String[] c : cases) {
            // Only the text and format are supplied; raw bytes and result points are null.
            scanner.handleResult(new Result(c[0], null, null, BarcodeFormat.valueOf(c[1])));
        }
        ArrayList<HistoryModel> rows = new DatabaseHelper(activity).getAllData();
        assertEquals(cases.length, rows.size());
        for (int i = 0; i < cases.length; i++) {
            // getAllData is expected to return rows newest first, so case i is row length−1−i: of
            // the 13 cases, the MECARD one is row 12. The raw text is the failure message, so a
            // failure names its case.
            assertEquals(cases[i][0], cases[i][2], rows.get(cases.length - 1 - i).getExtra());
        }
    }
}
