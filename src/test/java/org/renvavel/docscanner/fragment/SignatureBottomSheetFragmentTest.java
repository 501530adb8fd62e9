package org.renvavel.docscanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvavel.docscanner.PageEditingTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.scanlibrary.ScanActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import signature.fragments.OptionSignatureBottomSheet;

@RunWith(RobolectricTestRunner.class)
public class SignatureBottomSheetFragmentTest {

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static ViewGroup row(SignatureBottomSheetFragment sheet) {
        RecyclerView list = sheet.getView().findViewById(R.id.signature_list_recylerView);
        return (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void drawnSignatureIsSavedTransparentThenUsedRescannedAndDeleted() throws Exception {
        String page = page();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new SignatureBottomSheetFragment(false, "Preview", page).show(host.getSupportFragmentManager(), null);
        OptionSignatureBottomSheet option = shown(host, OptionSignatureBottomSheet.class);
        SignatureLayout pad = (SignatureLayout) ((ViewGroup) option.getView()).getChildAt(1);
        drag(pad, pad.getWidth(), pad.getHeight(), 40, 60, 120, 90, 200, 60);
        click(option.getView(), host.getString(R.string.save));

        File[] files = new File(host.getFilesDir(), "PdfConverter/Signatures").listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(Color.TRANSPARENT, saved.getPixel(0, 0));
        assertEquals(Color.BLACK, saved.getPixel(88, 38));
        assertEquals(saved.getWidth(), SignatureLayout.bitmapTransparent.getWidth());

        SignatureBottomSheetFragment sheet = shown(host, SignatureBottomSheetFragment.class);
        click(row(sheet), host.getString(R.string.rescan));
        ShadowActivity.IntentForResult rescan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), rescan.intent.getComponent().getClassName());
        assertEquals(files[0].getPath(), rescan.intent.getStringExtra("selectContent"));
        row(sheet).getChildAt(0).performClick();
        Intent use = shadowOf(host).getNextStartedActivity();
        assertEquals(SignatureDialogActivity.class.getName(), use.getComponent().getClassName());
        assertEquals(page, use.getStringExtra("path"));
        assertEquals(files[0].getPath(), use.getStringExtra("selectedSignature"));

        new SignatureBottomSheetFragment(false, "Preview", page).show(host.getSupportFragmentManager(), null);
        sheet = shown(host, SignatureBottomSheetFragment.class);
        click(row(sheet), host.getString(R.string.navigation_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[0].exists());
        assertEquals(0, sheet.signatureList.size());
    }

    @Test
    public void gallerySignatureIsCroppedIntoTheSignatureFolder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showBottomSheetSignaturaDialog();
        click(shown(main, OptionSignatureBottomSheet.class).getView(), main.getString(R.string.action_gallery));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(999, pick.requestCode);

        Bitmap photo = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        String image = write(photo, new File(main.getCacheDir(), "photo.jpg"));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image))));
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        click(crop.getWindow().getDecorView(), "Crop");
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals(1, shown(main, SignatureBottomSheetFragment.class).signatureList.size());
        assertEquals(90, BitmapFactory.decodeFile(shown(main, SignatureBottomSheetFragment.class).signatureList.get(0).getPath()).getWidth());
    }
}
