/*
 * Checks the signature sheet: a signature drawn on the pad or cropped from a gallery image is
 * saved into PdfConverter/Signatures and listed, then used, rescanned or deleted from its row.
 * shown() finds a sheet after idling and row() its first list row, while gallerySignature() runs
 * the gallery pick and the crop through recorded result intents. Signatures are added from the
 * home screen and from a previewed page.
 */
package org.renvavel.docscanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import androidx.viewpager.widget.ViewPager;

import com.scanlibrary.CropView;
import com.scanlibrary.ScanActivity;
import com.scanlibrary.ScanActivityTest;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.MainActivity;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import signature.fragments.OptionSignatureBottomSheet;

@RunWith(RobolectricTestRunner.class)
public class SignatureBottomSheetFragmentTest {

    /**
     * Idles the main looper so pending fragment transactions commit, then returns the first added
     * fragment of the type, or fails.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * findViewHolderForAdapterPosition gives null when that row isn't laid out, which would throw
     * here.
     */
    private static ViewGroup row(SignatureBottomSheetFragment sheet) {
        RecyclerView list = sheet.getView().findViewById(R.id.signature_list_recylerView);
        return (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void drawnSignatureIsSavedTransparentThenUsedRescannedAndDeleted() throws Exception {
        String page = page();
        // A bare AppCompatActivity hosts the sheet; its controller is kept so the host can be
        // recreated later.
        ActivityController<AppCompatActivity> hosting = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = hosting.get();
        // Showing the sheet also brings up OptionSignatureBottomSheet on the host, and that
        // sheet's drawing pad is its child 1.
        new SignatureBottomSheetFragment(false, "Preview", page).show(host.getSupportFragmentManager(), null);
        OptionSignatureBottomSheet option = shown(host, OptionSignatureBottomSheet.class);
        SignatureLayout pad = (SignatureLayout) ((ViewGroup) option.getView()).getChildAt(1);
        // drag traces a stroke through the given points on the pad, and the save click writes the
        // drawing into PdfConverter/Signatures.
        drag(pad, pad.getWidth(), pad.getHeight(), 40, 60, 120, 90, 200, 60);
        click(option.getView(), host.getString(R.string.save));

        File[] files = new File(host.getFilesDir(), "PdfConverter/Signatures").listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // Untouched pixels stay transparent and the stroke is black. The file's width matches that
        // of the static SignatureLayout.bitmapTransparent.
        assertEquals(Color.TRANSPARENT, saved.getPixel(0, 0));
        assertEquals(Color.BLACK, saved.getPixel(88, 38));
        assertEquals(saved.getWidth(), SignatureLayout.bitmapTransparent.getWidth());

        // The sheet must be up before the host is recreated, so that the new host restores it with
        // the saved file in its list.
        shown(host, SignatureBottomSheetFragment.class);
        host = hosting.recreate().get();
        SignatureBottomSheetFragment sheet = shown(host, SignatureBottomSheetFragment.class);
        // Rescan starts ScanActivity for a result, on the signature file itself.
        click(row(sheet), host.getString(R.string.rescan));
        ShadowActivity.IntentForResult rescan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), rescan.intent.getComponent().getClassName());
        assertEquals(files[0].getPath(), rescan.intent.getStringExtra("selectContent"));
        // Tapping the row's first child uses the signature: SignatureDialogActivity gets the page
        // in path and the file in selectedSignature.
        row(sheet).getChildAt(0).performClick();
        Intent use = shadowOf(host).getNextStartedActivity();
        assertEquals(SignatureDialogActivity.class.getName(), use.getComponent().getClassName());
        assertEquals(page, use.getStringExtra("path"));
        assertEquals(files[0].getPath(), use.getStringExtra("selectedSignature"));

        // A new sheet is shown for the delete, which takes effect only after the confirm dialog's
        // positive button.
        new SignatureBottomSheetFragment(false, "Preview", page).show(host.getSupportFragmentManager(), null);
        sheet = shown(host, SignatureBottomSheetFragment.class);
        click(row(sheet), host.getString(R.string.navigation_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[0].exists());
        // signatureList is read straight off the sheet, so both the file and its list entry must
        // be gone.
        assertEquals(0, sheet.signatureList.size());
    }

    /**
     * In the add sheet shown on host: picks a 90x30 image from the gallery (request 999 to the host),
     * drags the crop's right corners to the middle and crops; returns the crop's output file.
     */
    private static File gallerySignature(FragmentActivity host) throws Exception {
        // Choosing the gallery starts ACTION_PICK for a result, requested by the host with code
        // 999.
        click(shown(host, OptionSignatureBottomSheet.class).getView(), host.getString(R.string.action_gallery));
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(999, pick.requestCode);

        // A white 90x30 JPEG written to the cache is returned as the picked image.
        Bitmap photo = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        String image = write(photo, new File(host.getCacheDir(), "photo.jpg"));
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image))));
        // Picking starts the crop activity for a result. It is built from that intent, and its
        // CropView is the first child of its content root's first child.
        Intent cropIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Moving the right corners to the middle halves the width, 90 to about 45, while the
        // height stays 30.
        ScanActivityTest.dragRightCornersToMiddle((CropView) screen.getChildAt(0));
        click(screen, "Crop");
        // The crop's result code and intent are passed back to the host under the crop intent, so
        // the host handles the output.
        shadowOf(host).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return new File(UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath());
    }

    @Test
    public void gallerySignatureIsCroppedIntoTheSignatureFolderFromHomeAndFromAPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showBottomSheetSignaturaDialog();
        File cropped = gallerySignature(main);
        SignatureBottomSheetFragment sheet = shown(main, SignatureBottomSheetFragment.class);
        // The cropped output is the only signature listed, so it landed in the folder the sheet
        // lists.
        assertEquals(Arrays.asList(cropped), sheet.signatureList);
        Bitmap signature = BitmapFactory.decodeFile(cropped.getPath());
        // Width allows 2 pixels of slack around the 45 the crop gives; height is unchanged.
        assertEquals(45, signature.getWidth(), 2);
        assertEquals(30, signature.getHeight());
        // Deleting it keeps the second run's list to its own new file, since both runs share the
        // app's files folder.
        cropped.delete();

        PreviewImageActivity preview = PreviewFragmentTest.preview("Doc", 0, "IMG_1.jpg", "IMG_2.jpg");
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        preview.findViewById(R.id.navigation_signature).performClick();
        cropped = gallerySignature(preview);
        sheet = shown(preview, SignatureBottomSheetFragment.class);
        assertEquals(Arrays.asList(cropped), sheet.signatureList);
        assertEquals(preview.getFilesDir() + "/PdfConverter/Doc/IMG_2.jpg", sheet.mainImagePath);
    }
}
