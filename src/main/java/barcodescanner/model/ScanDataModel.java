package barcodescanner.model;

import com.google.zxing.BarcodeFormat;

/**
 * A stored scan, read back from its JSON: the fields of ZXing's Result that are kept, and the code
 * image (Base64 PNG).
 */
public class ScanDataModel {
    /**
     * Package-private so RawResultModel can fill them in; Gson matches them by field name.
     */
    String text;
    BarcodeFormat format;
    String imageData;

    public String getText() {
        return text;
    }

    public BarcodeFormat getFormat() {
        return format;
    }

    public String getImageData() {
        return imageData;
    }
}
