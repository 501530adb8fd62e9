/*
 * Builds one QR code or barcode from up to three text fields and renders it with ZXing.
 * onViewCreated picks the mode from MainActivity's static selection and shows as many fields as
 * the type has hints. generate fills the type's template with the field values, encodes it, shows
 * the image, and stores it in the history as RawResultModel JSON with the image embedded. Share
 * and save reuse the last generated bitmap, so both need a successful generate first.
 */
package barcodescanner.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.scanlibrary.Utils;
import com.scanlibrary.common.BaseFragment;

import org.docsign.digitalSignature.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.RawResultModel;
import barcodescanner.utils.ImageUtil;

/**
 * Makes a QR code of MainActivity.selectedQrCodeType from its form fields, or a barcode of
 * MainActivity.selectedQrCodeName, shows it, stores it in the history, and shares or saves the image.
 */
public class GenerateBarcodeFragment extends BaseFragment {

    /**
     * TYPES, TEMPLATES and HINTS are parallel: the selected name's index in TYPES picks its
     * template and its field hints, so all three must keep the same order and length.
     */
    private static final String[] TYPES = {"Text", "Weblink", "Email", "Phone", "SMS", "Geo", "Event", "WIFI", "Contact"};
    /**
     * Each template has one %s per field of its type, and String.format ignores surplus arguments,
     * so passing all three values works for every type. For example, SMS with 5551234 and Hi gives
     * smsto:5551234:Hi.
     */
    private static final String[] TEMPLATES = {"%s", "%s", "mailto:%s?subject=%s&body=%s", "tel:%s", "smsto:%s:%s", "geo:%s,%s",
            "BEGIN:VEVENT\r\nSUMMARY:%s\r\nDTSTART:%s\r\nLOCATION:%s\r\nEND:VEVENT", "WIFI:S:%s;T:%s;P:%s;;", "MECARD:N:%s;TEL:%s;EMAIL:%s;;"};
    private static final String[][] HINTS = {{"Text"}, {"Website address"}, {"E-mail address", "Subject", "Message"}, {"Phone number"},
            {"Phone number", "Message"}, {"Latitude", "Longitude"}, {"Event title", "Start (yyyyMMddTHHmmss)", "Location"},
            {"Network name (SSID)", "Security (WPA, WEP or nopass)", "Password"}, {"Name", "Phone number", "E-mail address"}};
    /**
     * Parallel to BARCODE_FORMATS: a name's index here selects its ZXing format.
     */
    private static final String[] BARCODE_NAMES = {"PDF 417", "Code 128", "Code 39", "UPC-A", "ITF", "UPC-E", "EAN-8", "EAN-13"};
    private static final BarcodeFormat[] BARCODE_FORMATS = {BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.UPC_A, BarcodeFormat.ITF, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13};

    /**
     * Three views always. Those beyond the type's hint count are hidden but still read by
     * generate, giving empty strings.
     */
    private final EditText[] fields = new EditText[3];
    private String[] hints;
    private ImageView codeIv;
    /**
     * The last successfully generated code; it is null until then, which share and save check.
     */
    private Bitmap bitmap;
    private boolean barcode;
    private String name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.generate_barcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Barcode mode applies when the selected type is the literal "Barcode". Then the name is a
        // barcode format name and there is a single data field.
        barcode = "Barcode".equals(MainActivity.selectedQrCodeType);
        name = barcode ? MainActivity.selectedQrCodeName : MainActivity.selectedQrCodeType;
        // indexOf gives -1 for a name not in TYPES and HINTS[-1] throws, so a QR type must be one
        // of TYPES.
        hints = barcode ? new String[]{"Data for " + name} : HINTS[Arrays.asList(TYPES).indexOf(name)];
        int[] ids = {R.id.field1Et, R.id.field2Et, R.id.field3Et};
        for (int i = 0; i < 3; i++) {
            fields[i] = view.findViewById(ids[i]);
            fields[i].setVisibility(i < hints.length ? View.VISIBLE : View.GONE);
            fields[i].setHint(i < hints.length ? hints[i] : "");
        }
        ((TextView) view.findViewById(R.id.generateTitleTv)).setText((barcode ? "Barcode: " : "QR code: ") + name);
        codeIv = view.findViewById(R.id.generatedCodeIv);
        for (int id : new int[]{R.id.generateBtn, R.id.shareCodeBtn, R.id.saveCodeBtn}) {
            view.findViewById(id).setOnClickListener(this);
        }
        ((MainActivity) getLifecycleActivity()).enableBackButton();
    }

    @Override
    protected void setupActionbar() {
        getBaseActivity().getmActionBar().setTitle("Generate " + name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generateBtn:
                generate();
                break;
            case R.id.shareCodeBtn:
                if (bitmap == null) {
                    showToast("Please generate a code first.");
                    break;
                }
                // Writes the bitmap to a file through the library helper and shares it as a
                // FileProvider content URI; the read grant lets the receiving app open it.
                File image = new File(Utils.bitmapToUriConverter(getLifecycleActivity(), "generated_code", bitmap, true).getPath());
                Uri uri = FileProvider.getUriForFile(getLifecycleActivity(), getString(R.string.content_provide_path), image);
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "Share"));
                break;
            case R.id.saveCodeBtn:
                if (bitmap == null) {
                    showToast("Please generate a code first.");
                    break;
                }
                File dir = getLifecycleActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Makes sure the app's Pictures directory exists before writing into it.
                dir.mkdirs();
                // A name such as Code 128 becomes Code_128_ followed by a yyyyMMdd_HHmmss
                // timestamp and .jpg, so saves made at different seconds don't overwrite each
                // other.
                String path = new File(dir, name.replace(' ', '_') + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg").getPath();
                org.renvavel.docscanner.helper.Utils.bitmapToUriConverter(getLifecycleActivity(), bitmap, 0, path);
                showToast("Saved to " + path);
                break;
        }
    }

    /**
     * Builds the content from the fields, draws it with ZXing (which refuses data the format can't
     * hold) and stores it in the history.
     */
    private void generate() {
        String[] values = new String[3];
        for (int i = 0; i < 3; i++) {
            values[i] = fields[i].getText().toString().trim();
        }
        // Only the first field is required; empty later fields fill their template slots with
        // empty text.
        if (values[0].isEmpty()) {
            showToast("Please enter " + hints[0]);
            return;
        }
        // Both lookups depend on name being in the matching list, since -1 would throw.
        BarcodeFormat format = barcode ? BARCODE_FORMATS[Arrays.asList(BARCODE_NAMES).indexOf(name)] : BarcodeFormat.QR_CODE;
        String content = barcode ? values[0] : String.format(TEMPLATES[Arrays.asList(TYPES).indexOf(name)], (Object[]) values);
        if (name.equals("Weblink") && !content.startsWith("http")) {
            content = "http://" + content;
        }
        try {
            // Barcodes are drawn 512 wide by 200 high and QR codes 512 square. ZXing throws
            // WriterException or IllegalArgumentException when the content doesn't suit the
            // format, such as letters for EAN-13.
            bitmap = ImageUtil.toBitmap(new MultiFormatWriter().encode(content, format, 512, barcode ? 200 : 512));
        } catch (WriterException | IllegalArgumentException e) {
            showToast("Invalid data for " + name + ": " + e.getMessage());
            return;
        }
        codeIv.setImageBitmap(bitmap);
        // Uses the same JSON shape as a scan, so the history and result page read generated and
        // scanned codes alike; insertData moves the image into its own column.
        RawResultModel model = new RawResultModel(content, format);
        model.setImageData(ImageUtil.convert(bitmap));
        // Extra records the type that the result page's Open action switches on. Every barcode is
        // recorded as Product, and favourite starts as "0".
        new DatabaseHelper(getLifecycleActivity()).insertData(new Gson().toJson(model),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), barcode ? "Product" : name, "0");
        showToast("Saved to history.");
    }

    @Override
    public void setTAG(String tag) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
