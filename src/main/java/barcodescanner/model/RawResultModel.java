package barcodescanner.model;

import com.google.zxing.BarcodeFormat;

/**
 * A ZXing Result copied through Gson (same field names), with the code image added before it is stored.
 */
public class RawResultModel extends ScanDataModel {

    /**
     * Lets Gson build an instance when reading JSON back.
     */
    public RawResultModel() {
    }

    public RawResultModel(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
