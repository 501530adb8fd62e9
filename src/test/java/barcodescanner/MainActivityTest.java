/*
 * Robolectric end-to-end tests of the barcode scanner's MainActivity, started with a flowType
 * extra: 0 for the scanner, 1 for the generator and 3 for history, as these tests use them. The
 * helpers drive the UI the way a user would, with clicks, gallery picks, speed-dial buttons and
 * touches. Each helper runs the main looper afterwards, so posted fragment transactions and list
 * updates finish before assertions. Codes are encoded with ZXing's MultiFormatWriter and read back
 * with MultiFormatReader, so each test checks both the screens and the rows DatabaseHelper stores.
 */
package barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.itextpdf.text.pdf.PdfReader;
import com.leinardi.android.speeddial.FabWithLabelView;

import org.docsign.digitalSignature.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import barcodescanner.fragment.BottomSheetResultDialog;
import barcodescanner.fragment.GenerateBarcodeFragment;
import barcodescanner.fragment.QrCodeScannerFragment;
import barcodescanner.fragment.ScanResultFragment;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.RawResultModel;
import barcodescanner.utils.ImageUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The activity of the current test, set by start and read by the other helpers.
     */
    private MainActivity activity;

    /**
     * setup() takes the activity through create, start and resume, and idle lets the first
     * fragment commit.
     */
    private MainActivity start(int flowType) {
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("flowType", flowType)).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted work runs only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        // content_frame holds the fragment of the current screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Bitmap code(String text, BarcodeFormat format) throws Exception {
        // QR codes are 400×400; 1D codes are 400×160, since their height only sets bar length.
        return ImageUtil.toBitmap(new MultiFormatWriter().encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 160));
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are read row by row with a stride of w, and decode throws when no code is found.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }

    private RecyclerView historyList(int page) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; page 0 is
        // full history and page 1 favourites, as the assertions show.
        Fragment tab = current().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return tab.getView().findViewById(R.id.scanHistoryRecylerView);
    }

    private HistoryModel lastRow() {
        // Reads back the newest row by its id.
        return new DatabaseHelper(activity).getData(new DatabaseHelper(activity).getLastRowId());
    }

    @Test
    public void cameraScanOfALinkIsStoredAsWeblinkShownOpenedAndListed() throws Exception {
        // The decoded Result goes straight to handleResult, without using the camera.
        start(0);
        ((QrCodeScannerFragment) current()).handleResult(decode(code("https://example.com/a", BarcodeFormat.QR_CODE)));
        idle();
        View result = current().getView();
        assertTrue(current() instanceof ScanResultFragment);
        assertEquals("https://example.com/a", text(result, R.id.resultTextTv));
        // Only the start of the type label is checked.
        assertTrue(text(result, R.id.resultTypeTv).startsWith("Weblink"));
        assertNotNull(((ImageView) result.findViewById(R.id.codeImageIv)).getDrawable());
        click(R.id.openBtn);
        // openBtn sends ACTION_VIEW with the scanned link as data.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/a"), open.getData());

        // Back returns to the scanner, whose history icon opens the list.
        activity.onBackPressed();
        idle();
        click(R.id.history_option_iv);
        RecyclerView list = historyList(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Weblink", text(list.getChildAt(0), R.id.dataTypeTv));

        activity.onBackPressed();
        idle();
        // A second back from the scanner shows the dialog tagged exit_dialog, and OK finishes the
        // activity.
        activity.onBackPressed();
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("exit_dialog").getView().findViewById(R.id.okBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryImageIsDecodedAndAnImageWithoutCodeIsRefused() throws Exception {
        start(0);
        File image = new File(activity.getCacheDir(), "pick.png");
        File blank = new File(activity.getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(image); FileOutputStream out2 = new FileOutputStream(blank)) {
            code("ABC-123", BarcodeFormat.CODE_128).compress(Bitmap.CompressFormat.PNG, 100, out);
            // A blank 200×200 image that holds no code.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out2);
        }
        click(R.id.gallery_option_iv);
        pick(image);
        assertTrue(current() instanceof ScanResultFragment);
        assertEquals("ABC-123", text(current().getView(), R.id.resultTextTv));
        // A CODE_128 scan of plain text is stored with type "Text".
        assertEquals("Text", lastRow().getExtra());

        activity.onBackPressed();
        idle();
        click(R.id.gallery_option_iv);
        pick(blank);
        assertEquals("No QR code or barcode found in this image.", ShadowToast.getTextOfLatestToast());
        // A refused image shows a toast and leaves the scanner on screen.
        assertTrue(current() instanceof QrCodeScannerFragment);
    }

    private void pick(File file) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery request is a chooser whose EXTRA_INTENT is an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivers the picked file as if the picker had returned its file Uri.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void generatesEachQrTypeAndBarcodeFormatIntoHistoryAndRefusesBadInput() throws Exception {
        start(1);
        int[] tiles = {R.id.textQrBtn, R.id.urlBtn, R.id.emailBtn, R.id.phoneBtn, R.id.messageBtn, R.id.geoLocationBtn,
                R.id.calenderBtn, R.id.wifiQrBtn, R.id.contactBtn};
        // Expected stored types, paired with the tiles by index.
        String[] types = {"Text", "Weblink", "Email", "Phone", "SMS", "Geo", "Event", "WIFI", "Contact"};
        for (int i = 0; i < tiles.length; i++) {
            click(tiles[i]);
            // Each form must have all three fields, or setText on a null view throws.
            for (int id : new int[]{R.id.field1Et, R.id.field2Et, R.id.field3Et}) {
                ((EditText) activity.findViewById(id)).setText("x1");
            }
            assertEquals(types[i], generate().getExtra());
            activity.onBackPressed();
            idle();
        }
        click(R.id.barcodeBtn);
        int[] formats = {R.id.pdf417_Ll, R.id.Code128_Ll, R.id.Code39_Ll, R.id.UPC_A_Ll, R.id.ITF_Ll, R.id.Upc_eLl, R.id.ean_8Ll, R.id.Ean_13Ll};
        // Data valid for each format by index: UPC-A 11 digits, EAN-13 12 and EAN-8 7, each
        // completed with a check digit; UPC-E a leading 0 plus six digits; ITF an even digit
        // count.
        String[] data = {"PDF 417 data", "Code-128", "CODE39", "12345678901", "123456", "0123456", "1234567", "123456789012"};
        for (int i = 0; i < formats.length; i++) {
            int tile = formats[i];
            click(tile);
            ((EditText) activity.findViewById(R.id.field1Et)).setText(data[i]);
            // Every barcode format is stored as "Product".
            assertEquals("Product", generate().getExtra());
            activity.onBackPressed();
            idle();
        }
        click(R.id.ean_8Ll);
        ((EditText) activity.findViewById(R.id.field1Et)).setText("1234567");
        click(R.id.generateBtn);
        // EAN-8 check digit: 1,2,3,4,5,6,7 weighted 3,1,3,1,3,1,3 sum to 60, so the check digit is
        // 0 and the code reads 12345670.
        assertEquals("12345670", decode(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.generatedCodeIv)).getDrawable()).getBitmap()).getText());
        ((EditText) activity.findViewById(R.id.field1Et)).setText("ABCDEFG");
        click(R.id.generateBtn);
        // Letters are refused for EAN-8 with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid data for EAN-8"));
        // 9 QR codes plus 8 barcodes plus one EAN-8 make 18 rows; the refused input adds none.
        assertEquals(18, new DatabaseHelper(activity).getAllData().size());
    }

    @Test
    public void historyListsSearchesExportsFavouritesAndDeletes() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Two rows with images are inserted before start, so history lists them on opening.
        for (String text : new String[]{"alpha one", "beta two"}) {
            RawResultModel row = new RawResultModel(text, BarcodeFormat.QR_CODE);
            row.setImageData(ImageUtil.convert(code(text, BarcodeFormat.QR_CODE)));
            db.insertData(new Gson().toJson(row), "2024-01-02 10:00", "Text", "0");
        }
        start(3);
        RecyclerView history = historyList(0);
        assertEquals(2, history.getAdapter().getItemCount());
        SearchView search = ((View) history.getParent()).findViewById(R.id.searchView);
        // The query filters the list, leaving one row for "beta", and clearing it restores both.
        search.setQuery("beta", false);
        assertEquals(1, history.getAdapter().getItemCount());
        search.setQuery("", false);

        speedDial(R.id.fab_pdf);
        // The PDF export has one page per row; sent() unwraps the chooser to check the type.
        assertEquals(2, new PdfReader(new File(activity.getFilesDir(), "PdfFiles/QrScanFiles.pdf").getPath()).getNumberOfPages());
        assertEquals("application/pdf", sent().getType());
        speedDial(R.id.fab_images);
        // The image share carries one stream per row.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        speedDial(R.id.fab_images_zip);
        assertTrue(new File(activity.getFilesDir(), "PdfFiles/QrScanFiles.zip").length() > 0);
        assertEquals("application/zip", sent().getType());

        speedDial(R.id.fab_genrate_qr);
        // Going to the generator and back rebuilds the history, so the list is looked up again.
        activity.onBackPressed();
        idle();
        // Position 0 is "beta two", the newer row, and a tap opens BottomSheetResultDialog, which
        // is the second fragment after the screen fragment.
        touch(historyList(0), 0, false);
        BottomSheetResultDialog sheet = (BottomSheetResultDialog) activity.getSupportFragmentManager().getFragments().get(1);
        View details = sheet.getChildFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("beta two", text(details, R.id.resultTextTv));
        details.findViewById(R.id.favouriteBtn).performClick();
        idle();
        // Marking a favourite puts one row in the favourites page.
        assertEquals(1, historyList(1).getAdapter().getItemCount());
        sheet.dismiss();
        idle();

        // A long press on position 1 ("alpha one") asks for confirmation, and the positive button
        // deletes it.
        touch(historyList(0), 1, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, historyList(0).getAdapter().getItemCount());
        assertEquals("beta two", new Gson().fromJson(db.getAllData().get(0).getScanData(), RawResultModel.class).getText());

        speedDial(R.id.fab_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, historyList(0).getAdapter().getItemCount());
        // An empty list shows noDataTv.
        assertEquals(View.VISIBLE, ((View) historyList(0).getParent()).findViewById(R.id.noDataTv).getVisibility());
    }

    @Test
    public void historyRowWithoutTextIsListed() {
        // A row whose JSON has no text field must still be listed.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertData("{\"format\":\"QR_CODE\"}", "2024-01-02 10:00", "Text", "0");
        start(3);
        assertEquals(1, historyList(0).getChildCount());
    }

    private void speedDial(int id) {
        ((FabWithLabelView) activity.findViewById(R.id.speedDial).findViewById(id)).getFab().performClick();
        idle();
    }

    private Intent sent() {
        // Share intents are wrapped in a chooser; this returns the inner intent.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void touch(RecyclerView list, int position, boolean longPress) {
        View row = list.getChildAt(position);
        // The centre of the row in the list's coordinates, which dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Advances the clock one second, past the long-press timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The UP event keeps the same down time, so it completes the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Clicks Generate and checks the drawn code decodes to the stored text (plus any check digit); returns the stored row.
     */
    private HistoryModel generate() throws Exception {
        click(R.id.generateBtn);
        // Generating stays on the generate screen.
        assertTrue(current() instanceof GenerateBarcodeFragment);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.generatedCodeIv)).getDrawable()).getBitmap();
        HistoryModel row = lastRow();
        // startsWith allows an added check digit, as 1234567 decoding to 12345670.
        assertTrue(decode(drawn).getText().startsWith(new Gson().fromJson(row.getScanData(), RawResultModel.class).getText()));
        return row;
    }
}
