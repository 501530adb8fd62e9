/*
 * Checks the page preview started from a folder's page list. preview() builds a folder, opens its
 * list, taps one page and builds PreviewImageActivity from the recorded intent;
 * ShareBottomSheetDialogTest and SignatureBottomSheetFragmentTest reuse it. The tests delete a
 * page through the confirm dialog and check that each bottom-bar item starts its screen on the
 * page currently visible.
 */
package org.renvavel.docscanner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.divyanshu.draw.activity.DrawingActivity;
import com.scanlibrary.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.CommonBaseActivity;
import org.renvavel.docscanner.DocumentsListActivity;
import org.renvavel.docscanner.DocumentsListActivityTest;
import org.renvavel.docscanner.EraseContentActivity;
import org.renvavel.docscanner.MainActivityTest;
import org.renvavel.docscanner.PreviewImageActivity;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.stickerview.NewImageEditStickerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {

    /** Opens the folder's list, taps page pos and builds the preview it starts. */
    public static PreviewImageActivity preview(String folder, int pos, String... pages) throws Exception {
        DocumentsListActivityTest.makeFolder(folder, pages);
        DocumentsListActivity list = DocumentsListActivityTest.openFolder(folder);
        // Written and committed before the tap, so the preview started next reads false for
        // show_info_preview_page.
        list.getSharedPreferences("settingPref", 0).edit().putBoolean("show_info_preview_page", false).commit();
        ((RecyclerView) list.findViewById(R.id.pagesRv)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Robolectric records the started intent without launching it, so the preview is built
        // from that intent by hand.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deleteRemovesTheFileAndThePage() throws Exception {
        PreviewImageActivity activity = preview("Doc", 2, "IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg");
        ViewPager pager = activity.findViewById(R.id.pager);
        TextView pageIndex = activity.findViewById(R.id.pageIndex);
        // Tapping position 2 opens the pager on that page; the label counts from 1 and shows
        // current over total.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3  /  3", pageIndex.getText().toString());

        // Delete asks first. Only the dialog's positive button removes the page, and idling lets
        // the pager and label refresh.
        activity.findViewById(R.id.navigation_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(activity.getFilesDir(), "PdfConverter/Doc/IMG_3.jpg").exists());
        // imagesList is static on DocumentsListActivity and shared with the preview, so the
        // removal shows there too.
        assertEquals(2, DocumentsListActivity.imagesList.size());
        assertEquals(2, pager.getAdapter().getCount());
        // With the last page gone, the pager moves onto the new last page, 2 of 2.
        assertEquals("2  /  2", pageIndex.getText().toString());
    }

    @Test
    public void barItemsStartTheirScreensOnTheVisiblePage() throws Exception {
        // The preview opens on page 0 and is then moved to page 1, so each item must take the
        // visible page, not the one first tapped.
        PreviewImageActivity activity = preview("Doc", 0, "IMG_1.jpg", "IMG_2.jpg");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        String page = activity.getFilesDir() + "/PdfConverter/Doc/IMG_2.jpg";
        // Parallel arrays: the item, the screen it starts, the extra key holding the page path,
        // and the flowType. A -1 is getIntExtra's default here, so it means no flowType extra.
        int[] items = {R.id.navigation_crop, R.id.navigation_edit, R.id.navigation_annotate, R.id.navigation_rotate, R.id.navigation_compress};
        Class<?>[] screens = {ScanActivity.class, NewImageEditStickerActivity.class, DrawingActivity.class, CommonBaseActivity.class, CommonBaseActivity.class};
        String[] pathExtra = {"selectContent", "selectContent", "path", "imagePath", "imagePath"};
        int[] flowType = {-1, -1, -1, 5, 6};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            // Each call takes the next recorded start, so the intents are read in the order the
            // items were tapped.
            Intent started = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(page, started.getStringExtra(pathExtra[i]));
            assertEquals(flowType[i], started.getIntExtra("flowType", -1));
        }
        // selectedPos is static on PreviewImageActivity and follows the visible page.
        assertEquals(1, PreviewImageActivity.selectedPos);

        // Erase starts nothing at once; EraseContentActivity starts only after option 0 is picked
        // with MainActivityTest.pick.
        activity.findViewById(R.id.navigation_erase).performClick();
        MainActivityTest.pick(0);
        Intent erase = shadow.getNextStartedActivity();
        assertEquals(EraseContentActivity.class.getName(), erase.getComponent().getClassName());
        assertEquals(page, erase.getStringExtra("selectContent"));
    }
}
