/*
 * Checks the share bottom sheet opened for a whole folder and for one previewed page. tap()
 * reopens the sheet through opener, clicks one of its buttons and returns the started intent, and
 * chosen() unwraps chooser intents. The folder test checks the PDF, image, zip, print, save and
 * settings outputs and that a recreated activity restores the sheet. The page test checks the
 * single-page outputs with ads on and saving the page image.
 */
package org.renvavel.docscanner.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.itextpdf.text.pdf.PdfReader;
import com.litekite.inappbilling.view.activity.HomeActivity;
import com.scanlibrary.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ShareBottomSheetDialogTest {

    /**
     * The screen hosting the sheet; the folder test swaps it for a recreated one near its end.
     */
    FragmentActivity activity;
    /**
     * Id of the view that opens the sheet, or 0 when the sheet is already shown and must not be
     * opened again.
     */
    int opener;

    /** Opens the sheet as the user does (folder Share button or page share item; opener 0: the sheet shown), taps id, returns the started intent. */
    Intent tap(int id) {
        // Reopening before each tap means no tap depends on the sheet still being up after the one
        // before.
        if (opener != 0) activity.findViewById(opener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = null;
        // The last ShareBottomSheetDialog in the fragment manager wins. With none, sheet stays
        // null and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareBottomSheetDialog) sheet = f.getView();
        }
        View button = sheet.findViewById(id);
        // A null result means either that the button is hidden or that the tap started no
        // activity; the tests don't tell these apart.
        if (button.getVisibility() != View.VISIBLE) return null;
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets work posted by the tap start its activity before the recorded start is
        // taken.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Share buttons wrap their intent in a chooser; this checks the wrapper and returns the inner
     * intent.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    File file(String path) {
        return new File(activity.getFilesDir(), path);
    }

    @Test
    public void folderSheetMakesEachFileAndIntent() throws Exception {
        // SHOW_ADS is static and shared across tests, so it is set here. With ads off, the image
        // share carries no promo text.
        Constants.SHOW_ADS = false;
        DocumentsListActivityTest.makeFolder("Doc", "IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        activity = DocumentsListActivityTest.openFolder("Doc");
        // An empty footer is committed before any PDF is built.
        activity.getSharedPreferences("settingPref", 0).edit().putString("pdfFooterText", "").commit();
        opener = R.id.shareBtn;
        // A made-up activity is registered for ACTION_SEND_MULTIPLE of image/jpeg in the default
        // category. With it present, the email image share's intent is read as started, not
        // through chosen.
        ComponentName mail = new ComponentName("mail.app", "mail.app.Send");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND_MULTIPLE, "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);

        // Previewing writes PdfFiles/Doc.pdf, with one page per folder image, before opening it.
        Intent view = tap(R.id.btnPreViewPdf);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(3, new PdfReader(file("PdfFiles/Doc.pdf").getPath()).getNumberOfPages());
        assertEquals("application/pdf", chosen(tap(R.id.pdf_share_btn)).getType());
        assertTrue(chosen(tap(R.id.email_share_btn)).hasExtra(Intent.EXTRA_EMAIL));
        assertNull(tap(R.id.save_to_phone_btn));
        assertNull(tap(R.id.btnUpgradeToPremium));

        Intent images = tap(R.id.image_share_btn);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        assertEquals(3, images.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(images.getStringExtra(Intent.EXTRA_TEXT));
        Intent email = tap(R.id.email_image_share_btn);
        assertEquals("image/jpeg", email.getType());
        assertEquals(3, email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Zip entries are sorted because ZipFile gives them in stored order; the folder's three
        // pages go in under their own names.
        assertEquals("application/zip", chosen(tap(R.id.zip_share_btn)).getType());
        ArrayList<String> entries = new ArrayList<>();
        new ZipFile(file("PdfFiles/Doc.zip")).stream().forEach(e -> entries.add(e.getName()));
        entries.sort(null);
        assertEquals("[IMG_1.jpg, IMG_2.jpg, IMG_3.jpg]", entries.toString());

        // Deleting the PDF first shows that printing builds it again.
        file("PdfFiles/Doc.pdf").delete();
        tap(R.id.print_btn);
        assertEquals(3, new PdfReader(file("PdfFiles/Doc.pdf").getPath()).getNumberOfPages());

        // The save asks for a destination through ACTION_CREATE_DOCUMENT. Feeding back a cache
        // file's URI must copy the PDF byte for byte.
        Intent save = tap(R.id.pdf_save_to_phone_btn);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File copy = new File(activity.getCacheDir(), "copy.pdf");
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        assertArrayEquals(Files.readAllBytes(file("PdfFiles/Doc.pdf").toPath()), Files.readAllBytes(copy.toPath()));

        Intent settings = tap(R.id.shareNoteTv);
        assertEquals(CommonBaseActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(2, settings.getIntExtra("flowType", 0));

        // The sheet is opened on a fresh activity, which is then recreated. Opener 0 makes tap use
        // the restored sheet, which still shares all three pages.
        ActivityController<DocumentsListActivity> rotated = Robolectric.buildActivity(DocumentsListActivity.class, activity.getIntent()).setup();
        rotated.get().findViewById(opener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity = rotated.recreate().get();
        opener = 0;
        assertEquals(3, tap(R.id.image_share_btn).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void pageSheetWithAdsSharesOneImageWithPromoAndSavesIt() throws Exception {
        // With ads on, the image share carries the store text, the upgrade button starts
        // HomeActivity, and the settings link yields no intent.
        Constants.SHOW_ADS = true;
        activity = PreviewFragmentTest.preview("Doc", 1, "IMG_1.jpg", "IMG_2.jpg");
        opener = R.id.navigation_share;
        // The page the preview was opened on, read from the static list before any tap.
        String page = DocumentsListActivity.imagesList.get(1);

        tap(R.id.btnPreViewPdf);
        // From a page, only that one page goes into the PDF and into the image share.
        assertEquals(1, new PdfReader(file("PdfFiles/Doc.pdf").getPath()).getNumberOfPages());
        Intent images = tap(R.id.image_share_btn);
        assertEquals(1, images.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(images.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.get_it_from_play_store)));
        assertEquals(HomeActivity.class.getName(), tap(R.id.btnUpgradeToPremium).getComponent().getClassName());
        assertNull(tap(R.id.shareNoteTv));

        // Saving the page asks for an image destination, and the returned URI receives the copy.
        // choosedImage, a static on the sheet, holds the page that was chosen.
        Intent save = tap(R.id.save_to_phone_btn);
        assertEquals("image/*", save.getType());
        File copy = new File(activity.getCacheDir(), "copy.jpg");
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
        assertEquals(page, ShareBottomSheetDialog.choosedImage);
        // The copy decodes as an image 60 pixels high, and the host is still the preview.
        assertEquals(60, BitmapFactory.decodeFile(copy.getPath()).getHeight());
        assertTrue(activity instanceof PreviewImageActivity);
    }
}
