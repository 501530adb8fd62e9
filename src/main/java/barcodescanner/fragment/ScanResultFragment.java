/*
 * Displays one stored history row, loaded with its image by MainActivity.rowId, and acts on it.
 * The row's JSON is parsed into a ScanDataModel for the text, format and image, while its extra
 * column decides the type label and what Open launches. Favourite and delete write through
 * DatabaseHelper and then ask MainActivity to refresh the history tabs. Whether a parent fragment
 * exists decides if it sets the action bar and how it closes itself.
 */
package barcodescanner.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.app.SearchManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.scanlibrary.common.BaseFragment;

import org.docsign.digitalSignature.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.ImageUtil;

/**
 * The stored row MainActivity.rowId: code image, type, date and text, with open, copy, share,
 * favourite and delete. Shown after a scan, and inside BottomSheetResultDialog for a history row.
 */
public class ScanResultFragment extends BaseFragment {

    private DatabaseHelper databaseHelper;
    /**
     * Re-read after each favourite toggle so the button label follows the stored value.
     */
    private HistoryModel model;
    /**
     * The decoded content, used by open, copy, share and field parsing.
     */
    private String text;
    private Button favouriteBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_result_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        databaseHelper = new DatabaseHelper(getLifecycleActivity());
        // getData returns null when the row is gone, so rowId must name an existing row before
        // this screen opens.
        model = databaseHelper.getData(MainActivity.rowId);
        ScanDataModel scanData = new Gson().fromJson(model.getScanData(), ScanDataModel.class);
        text = scanData.getText();
        // A row stored without an image leaves the image view as the layout defines it.
        if (scanData.getImageData() != null) {
            ((ImageView) view.findViewById(R.id.codeImageIv)).setImageBitmap(ImageUtil.convert(scanData.getImageData()));
        }
        ((TextView) view.findViewById(R.id.resultTypeTv)).setText(type() + "  (" + scanData.getFormat() + ")");
        ((TextView) view.findViewById(R.id.resultDateTv)).setText(model.getDate());
        ((TextView) view.findViewById(R.id.resultTextTv)).setText(text);
        favouriteBtn = view.findViewById(R.id.favouriteBtn);
        favouriteBtn.setText("1".equals(model.getFavourite()) ? "Unfavourite" : "Favourite");
        for (int id : new int[]{R.id.openBtn, R.id.copyBtn, R.id.shareBtn, R.id.favouriteBtn, R.id.deleteBtn}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void setupActionbar() {
        // Only as a top-level screen; inside the bottom sheet the activity's action bar is left as
        // it is.
        if (getParentFragment() == null) {
            getBaseActivity().getmActionBar().setTitle("Scan Result");
            ((MainActivity) getLifecycleActivity()).enableBackButton();
        }
    }

    private String type() {
        // An empty extra counts as Product, which falls through to the web search in openIntent.
        return model.getExtra().equals("") ? "Product" : model.getExtra();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openBtn:
                try {
                    startActivity(openIntent());
                } catch (ActivityNotFoundException e) {
                    showToast("No app found to open this.");
                }
                break;
            case R.id.copyBtn:
                ((ClipboardManager) getLifecycleActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Scan", text));
                showToast("Copied to clipboard.");
                break;
            case R.id.shareBtn:
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share"));
                break;
            case R.id.favouriteBtn:
                // Flips between "1" and "0", then reloads the row instead of flipping locally, so
                // the label shows what the database holds.
                databaseHelper.setFavourite(model.getId(), "1".equals(model.getFavourite()) ? "0" : "1");
                model = databaseHelper.getData(model.getId());
                favouriteBtn.setText("1".equals(model.getFavourite()) ? "Unfavourite" : "Favourite");
                ((MainActivity) getLifecycleActivity()).refreshHistoryPage();
                break;
            case R.id.deleteBtn:
                databaseHelper.deleteData(model.getId());
                showToast("Item deleted successfully.");
                // Inside the bottom sheet the whole sheet is dismissed; as a full screen, the
                // result is popped off the back stack.
                if (getParentFragment() instanceof DialogFragment) {
                    ((DialogFragment) getParentFragment()).dismiss();
                } else {
                    getParentFragmentManager().popBackStack();
                }
                ((MainActivity) getLifecycleActivity()).refreshHistoryPage();
                break;
        }
    }

    /**
     * What "Open" does for each type: a link, dialler, e-mail, message, map, new event or contact,
     * Wi-Fi settings, or a web search for text and products.
     */
    private Intent openIntent() {
        // The cases match the extra strings GenerateBarcodeFragment stores; any other value,
        // including Product and Text, opens a web search.
        switch (type()) {
            case "Weblink":
            case "Geo":
                // Geo content is already a geo: URI and a weblink a web address, so both open with
                // ACTION_VIEW.
                return new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            case "Phone":
                return new Intent(Intent.ACTION_DIAL, Uri.parse(text));
            case "Email":
                return new Intent(Intent.ACTION_SENDTO, Uri.parse(text));
            case "SMS":
                String[] sms = text.split(":", 3);
                // For example, smsto:5551234:Hi splits into smsto, 5551234 and Hi; the limit of 3
                // keeps any colons inside the message together.
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms[1])).putExtra("sms_body", sms.length > 2 ? sms[2] : "");
            case "Event":
                return new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.Events.TITLE, field("SUMMARY")).putExtra(CalendarContract.Events.EVENT_LOCATION, field("LOCATION"));
            case "Contact":
                return new Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
                        .putExtra(ContactsContract.Intents.Insert.NAME, field("N")).putExtra(ContactsContract.Intents.Insert.PHONE, field("TEL"))
                        .putExtra(ContactsContract.Intents.Insert.EMAIL, field("EMAIL"));
            case "WIFI":
                return new Intent(Settings.ACTION_WIFI_SETTINGS);
            default:
                return new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text);
        }
    }

    private String field(String key) {
        // Finds KEY: at the start or after ;, : or a newline, and captures up to the next ; or
        // line end. For example, in MECARD:N:Jo;TEL:123;; field("TEL") gives 123, and a missing
        // key gives empty text.
        Matcher m = Pattern.compile("(?:^|[;:\\n])" + key + ":([^;\\r\\n]*)").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    @Override
    public void setTAG(String tag) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
