/*
 * Runs a camera barcode scanner and saves each scan to the local database. onViewCreated builds
 * the scanner view and stores it in the static MainActivity.mScannerView field; onResume and
 * onPause start and stop the camera through that same field, so the view must exist before the
 * camera can start. A decoded Result arrives in handleResult, which picks a category from the
 * barcode format and the text. insertIntoDb then draws a fresh barcode bitmap for the same text
 * and stores it as JSON with the category and a timestamp, after which the fragment opens the
 * result screen for the new row. The icons in the layout switch the torch, open the gallery picker
 * or open the history tabs.
 */
package barcodescanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.RawResultModel;
import barcodescanner.utils.ImageUtil;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.scanlibrary.common.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.docsign.digitalSignature.R;

public class QrCodeScannerFragment extends BaseFragment implements me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler  {

    /**
     * context and activity both hold the host activity. They are set in initLayout, so they stay
     * null until the view has been created.
     */
    Context context;
    Activity activity;
    DatabaseHelper databaseHelper;
    ImageView flash_option_iv;
    ImageView gallery_option_iv;
    ImageView history_option_iv;

    /**
     * Inflates the layout that holds the scanner frame and the three option icons.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_members_layout, container, false);
    }


    /**
     * Shows the action bar titled "Scan" with an up arrow. Any exception, for example a host that
     * is not a MainActivity, is caught and only printed, so setup stops silently at the step that
     * failed.
     */
    @Override
    protected void setupActionbar() {
        super.setupActionbar();
        try {
            getBaseActivity().getmActionBar().show();
            getBaseActivity().getmActionBar().setTitle("Scan");
            getBaseActivity().getmActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getLifecycleActivity()).showActionBar(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the preview and releases the camera so the fragment does not hold it while paused. It
     * also dismisses the "scan_results" and "format_selector" dialogs if they are showing. A null
     * scanner view skips the camera calls but still closes the dialogs.
     */
    @Override
    public void onPause() {
        try {
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.stopCameraPreview();
                MainActivity.mScannerView.stopCamera();
            }
            closeMessageDialog();
            closeFormatsDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Releases the camera again when the view is torn down, which also covers paths where onPause
     * did not stop it.
     */
    @Override
    public void onDestroyView() {
        try {
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.stopCameraPreview();
                MainActivity.mScannerView.stopCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * The result handler is registered before startCamera, so the first decoded frame already
     * reaches handleResult. mCameraId picks the camera that MainActivity has chosen.
     */
    @Override
    public void onResume() {
        try {
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.setResultHandler(this);
                MainActivity.mScannerView.startCamera(MainActivity.mCameraId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void setTAG(String TAG) {

    }


    /**
     * onViewCreated runs before onResume, so the scanner view created here is already in the
     * static field when onResume starts the camera. A view created earlier is replaced by this
     * one. setupFormats is called after the new view is assigned and before it is added to
     * content_frame_qr_scanner.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            ((MainActivity) getLifecycleActivity()).enableBackButton();
            initLayout(view);
            ViewGroup contentFrame = view.findViewById(R.id.content_frame_qr_scanner);
            MainActivity.mScannerView = new ZXingScannerView(getLifecycleActivity());
            ((MainActivity) getLifecycleActivity()).setupFormats();
            contentFrame.addView(MainActivity.mScannerView);
            ((MainActivity) getLifecycleActivity()).changeActionBarColorToDefault();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * The three icons register this fragment as their click listener, so every tap goes to onClick
     * below.
     */
    private void initLayout(View view) {
        databaseHelper = new DatabaseHelper(getLifecycleActivity());
        context = getLifecycleActivity();
        activity = getLifecycleActivity();
        flash_option_iv = view.findViewById(R.id.flash_option_iv);
        flash_option_iv.setOnClickListener(this);
        gallery_option_iv = view.findViewById(R.id.gallery_option_iv);
        gallery_option_iv.setOnClickListener(this);
        history_option_iv = view.findViewById(R.id.history_option_iv);
        history_option_iv.setOnClickListener(this);

    }

    /**
     * The scanner delivers one result and then pauses its preview. For this reason every branch
     * that does not leave the screen calls resumeCameraPreview or startCamera, or the user could
     * not scan again.
     */
    @Override
    public void handleResult(Result rawResult) {
        try {
            if (rawResult != null) {
                Gson gson = new Gson();
                Log.i("(rawResult))", gson.toJson(rawResult).toString());
                String scanData = rawResult.getText().toString();
                // Empty text is treated as no usable scan, and the preview resumes without saving
                // anything.
                if (scanData.equals("")) {
                    MainActivity.mScannerView.resumeCameraPreview(this);
                } else {
                    // "Product" is the default and is kept when no branch below matches. For
                    // example, an EAN_13 code such as "4006381333931" fails every QR branch and
                    // the negated format list in the last test, so it stays "Product".
                    String qrCodeType = "Product";
                    try {
                        // The notification sound is best effort. Any failure, such as no default
                        // ringtone, is ignored so it cannot block the save.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone ringtone = RingtoneManager.getRingtone(getLifecycleActivity(), notification);
                        ringtone.play();
                    } catch (Exception e) {
                    }
                    if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("MECARD") || rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("VCARD")) {
                        qrCodeType = "Contact";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("http") && !scanData.contains("MECARD")) {
                        qrCodeType ="Weblink";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("mailto")) {
                        qrCodeType = "Email";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("tel") && !scanData.contains("MECARD") && !scanData.contains("VCARD")) {
                        qrCodeType = "Phone";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("BEGIN")) {
                        qrCodeType = "Event";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("geo")) {
                        qrCodeType = "Geo";
                    } else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("smsto") || rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("SMSTO")) {
                        qrCodeType = "SMS";
                    }else if (rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.contains("WIFI")){
                        qrCodeType = "WIFI";
                    } else if (
                            rawResult.getBarcodeFormat().toString().equals("QR_CODE") && scanData.matches(".*[A-Za-z].*") ||
                                    rawResult.getBarcodeFormat().toString().equals("DATA_MATRIX") ||
                                    rawResult.getBarcodeFormat().toString().equals("AZTEC") ||
                                    rawResult.getBarcodeFormat().toString().equals("CODABAR") ||
                                    rawResult.getBarcodeFormat().toString().equals("CODE_39") ||
                                    rawResult.getBarcodeFormat().toString().equals("CODE_93") ||
                                    rawResult.getBarcodeFormat().toString().equals("CODE_128") ||
                                    rawResult.getBarcodeFormat().toString().equals("MAXICODE") ||
                                    rawResult.getBarcodeFormat().toString().equals("PDF_417") ||
                                    rawResult.getBarcodeFormat().toString().equals("RSS_14") ||
                                    rawResult.getBarcodeFormat().toString().equals("RSS_EXPANDED") ||
                                    !rawResult.getBarcodeFormat().toString().equals("EAN_8") &&
                                    !rawResult.getBarcodeFormat().toString().equals("EAN_13") &&
                                    !rawResult.getBarcodeFormat().toString().equals("UPC_A") &&
                                    !rawResult.getBarcodeFormat().toString().equals("UPC_E") &&
                                    !rawResult.getBarcodeFormat().toString().equals("UPC_EAN_EXTENSION") &&
                                    !rawResult.getBarcodeFormat().equals("ITF") &&
                                    !scanData.matches(".*[0-9].*")
                    ) {
                        qrCodeType = "Text";
                    }
                    // The Result goes through a Gson round trip so it is stored as a
                    // RawResultModel. On a false return, or an exception, the preview that the
                    // scanner stopped before delivering the result resumes, so the user can scan again.
                    if (insertIntoDb(gson.fromJson(gson.toJson(rawResult).toString(), RawResultModel.class), qrCodeType, rawResult.getBarcodeFormat().toString())) {
                        // The id of the row just inserted is put in the static MainActivity.rowId
                        // before ScanResultFragment opens, so the new screen has the row to show.
                        MainActivity.rowId = databaseHelper.getLastRowId();
                        if (MainActivity.mScannerView != null) {
                            MainActivity.mScannerView.stopCamera();
                        }
                        getBaseActivity().replaceView(R.id.content_frame, new ScanResultFragment(), true, true);
                    } else {
                        showToast("Error!Please scan again.");
                        MainActivity.mScannerView.resumeCameraPreview(this);
                    }
                }
            } else {
                // A null result restarts the camera with the default camera rather than mCameraId.
                showToast("No QR Code Found.Please try again!");
                MainActivity.mScannerView.setResultHandler(this);
                MainActivity.mScannerView.startCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Error!Please scan again.");
            if (MainActivity.mScannerView != null) {
                MainActivity.mScannerView.resumeCameraPreview(this);
            }
        }
    }

    /**
     * Returns the result of DatabaseHelper.insertData. The stored JSON is the model with a
     * regenerated barcode image added, so history can show a picture without the camera frame. A
     * WriterException while drawing is only printed, and the row is still inserted without image
     * data.
     */
    public boolean insertIntoDb(RawResultModel rawResult, String qrCodeType, String barCodeType) {
        Bitmap bitmap = null;
        try {
            BitMatrix matrix = null;
            // The format name picks the writer. The listed linear and PDF_417 formats are drawn at
            // 512 by 200. Every other name, including DATA_MATRIX, AZTEC's neighbours such as
            // MAXICODE, and QR_CODE itself, falls through to a 512 by 512 QR code.
            if (barCodeType.equals("AZTEC")) {
                matrix = new AztecWriter().encode(rawResult.getText(), BarcodeFormat.AZTEC, 512, 200);
            } else if (barCodeType.equals("CODABAR")) {
                matrix = new CodaBarWriter().encode(rawResult.getText(), BarcodeFormat.CODABAR, 512, 200);
            } else if (barCodeType.equals("CODE_39")) {
                matrix = new Code39Writer().encode(rawResult.getText(), BarcodeFormat.CODE_39, 512, 200);
            } else if (barCodeType.equals("CODE_93")) {
                matrix = new Code93Writer().encode(rawResult.getText(), BarcodeFormat.CODE_93, 512, 200);
            } else if (barCodeType.equals("CODE_128")) {
                matrix = new Code128Writer().encode(rawResult.getText(), BarcodeFormat.CODE_128, 512, 200);
            } else if (barCodeType.equals("EAN_8")) {
                matrix = new EAN8Writer().encode(rawResult.getText(), BarcodeFormat.EAN_8, 512, 200);
            } else if (barCodeType.equals("EAN_13")) {
                matrix = new EAN13Writer().encode(rawResult.getText(), BarcodeFormat.EAN_13, 512, 200);
            } else if (barCodeType.equals("ITF")) {
                matrix = new ITFWriter().encode(rawResult.getText(), BarcodeFormat.ITF, 512, 200);
            } else if (barCodeType.equals("PDF_417")) {
                matrix = new PDF417Writer().encode(rawResult.getText(), BarcodeFormat.PDF_417, 512, 200);
            } else if (barCodeType.equals("UPC_A")) {
                matrix = new UPCAWriter().encode(rawResult.getText(), BarcodeFormat.UPC_A, 512, 200);
            } else if (barCodeType.equals("UPC_E")) {
                matrix = new UPCEWriter().encode(rawResult.getText(), BarcodeFormat.UPC_E, 512, 200);
            } else {
                matrix = new QRCodeWriter().encode(rawResult.getText(), BarcodeFormat.QR_CODE, 512, 512);
            }

            // The bitmap takes the matrix's own size rather than the size that was asked for. Each
            // module is then set black or white one pixel at a time, so a 512 by 512 matrix means
            // 262144 setPixel calls.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            rawResult.setImageData(ImageUtil.convert(bitmap));
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The timestamp is local time to the minute, in the form year-month-day hour:minute, so
        // two scans within the same minute share the same value.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strDate = sdf.format(cal.getTime());

        if (databaseHelper.insertData((new Gson()).toJson(rawResult), strDate, qrCodeType, "0")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon follows isFlashOn(), which is called after flashBtnClicked(), so it
            // shows the state after the toggle.
            case R.id.flash_option_iv:
                ((MainActivity) getLifecycleActivity()).flashBtnClicked();
                if (((MainActivity) getLifecycleActivity()).isFlashOn()) {
                    flash_option_iv.setImageResource(R.drawable.ic_flash_on);
                } else {
                    flash_option_iv.setImageResource(R.drawable.ic_flash_off);
                }
                break;
            // The gallery image is picked and handled by MainActivity. This fragment only starts
            // the request.
            case R.id.gallery_option_iv:
                ((MainActivity) getLifecycleActivity()).getImageFromGallery();
                break;
            // MainActivity is told about the history tap first, and then the tabbed history screen
            // replaces this one and is added to the back stack.
            case R.id.history_option_iv:
                ((MainActivity) getLifecycleActivity()).historyBtnClicked();
                getBaseActivity().replaceView(R.id.content_frame, new TabHistoryFavouriteFragment(), true, true);
                break;
        }
    }

    public void closeMessageDialog() {
        closeDialog("scan_results");
    }

    /**
     * Looks up a DialogFragment by its tag in the activity's fragment manager and dismisses it if
     * one is found. A missing tag does nothing, so this can be called when no dialog is open.
     */
    public void closeDialog(String dialogName) {
        DialogFragment fragment = (DialogFragment) getLifecycleActivity().getSupportFragmentManager().findFragmentByTag(dialogName);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void closeFormatsDialog() {
        closeDialog("format_selector");
    }
}
