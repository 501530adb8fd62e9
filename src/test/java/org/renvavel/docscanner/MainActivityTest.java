/*
 * Tests the home screen. It covers the folder list with its sample folder, add tile, search, sort,
 * list view and empty state; each folder's popup menu; multi-select by long press with share and
 * delete; menu and drawer entries, including language change; the rating and exit dialogs on back;
 * the store fallback for upgrading; and the launcher shortcuts. The helpers lay the list out at a
 * fixed size so view holders exist, open a folder's overflow popup and fire one item, send touches
 * to select folders, and choose an entry in the latest list dialog. The screen's state is read
 * from static fields of MainActivity such as directoryList, albumList, adapter and mActionMode.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.litekite.inappbilling.view.activity.HomeActivity;
import com.litekite.inappbilling.view.activity.ViewPurchasesActivity;
import com.scanlibrary.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.fragment.ShareBottomSheetDialog;
import org.renvavel.docscanner.helper.CreatePdfAndPreview;
import org.renvavel.docscanner.pdfExtract.AppRateDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context ctx;
    private File root;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Folders on the home screen are the subfolders of files/PdfConverter.
        root = new File(ctx.getFilesDir(), "PdfConverter");
        // commit writes the flag at once, so the activity sees the main-page info turned off when
        // it starts.
        ctx.getSharedPreferences("settingPref", 0).edit().putBoolean("show_info_main_page", false).commit();
        // SHOW_ADS is static and one test sets it to false, so setUp resets it before each test.
        Constants.SHOW_ADS = true;
    }

    @Test
    public void homeListShowsFoldersSampleSearchSortViewAndNoData() throws Exception {
        MainActivity a = PageEditingTest.start(MainActivity.class);
        // The first start creates "Sample Doc" with two files; its first file must have a fixed
        // size.
        File[] sample = new File(root, "Sample Doc").listFiles();
        assertEquals(2, sample.length);
        assertEquals(6504, sample[0].length());
        assertEquals("2 Page(s)", ((TextView) item(a, 0).findViewById(R.id.album_count)).getText().toString());
        // A folder's thumbnail is the path of its first page in directoryList.
        assertEquals(MainActivity.directoryList.get("Sample Doc").get(0), MainActivity.albumList.get(0).getThumbnail());
        // The last entry is the add tile, stored under the name "alpha_add_view_icon", so tapping
        // position 1 opens the new-folder dialog.
        assertEquals("alpha_add_view_icon", MainActivity.albumList.get(1).getName());

        item(a, 1).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.folderNameEt);
        name.setText("Alpha");
        ShadowDialog.getLatestDialog().findViewById(R.id.btBetaSignIn).performClick();
        assertTrue(new File(root, "Alpha").isDirectory());
        // The new folder joins the list in name order, "Alpha" before "Sample Doc", and the add
        // tile stays last.
        assertArrayEquals(new String[]{"Alpha", "Sample Doc", "alpha_add_view_icon"}, names());

        ((SearchView) a.findViewById(R.id.searchView)).setQuery("SAMP", false);
        assertArrayEquals(new String[]{"Sample Doc"}, names());
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("", false);

        shadowOf(a).clickMenuItem(R.id.action_sort);
        // The second sort option reverses the two folders here, keeps the add tile last and is
        // saved as folder_sort_order 1.
        pick(1);
        assertArrayEquals(new String[]{"Sample Doc", "Alpha", "alpha_add_view_icon"}, names());
        assertEquals(1, ctx.getSharedPreferences("settingPref", 0).getInt("folder_sort_order", 0));

        deleteAll(new File(root, "Sample Doc"));
        deleteAll(new File(root, "Alpha"));
        // With both folders deleted straight from disk, onResume reloads the list and shows the
        // no-data view.
        a.onResume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noDataRl).getVisibility());

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbarMainActivity)).getMenu();
        // The list-view action is found by its title text and clicked by its id.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(a.getString(R.string.action_list_view))) {
                shadowOf(a).clickMenuItem(menu.getItem(i).getItemId());
            }
        }
        // Switching to list view saves ListViewStatus as true and sets the static
        // mainListViewStyle to false.
        assertTrue(ctx.getSharedPreferences("settingPref", 0).getBoolean("ListViewStatus", false));
        assertFalse(MainActivity.mainListViewStyle);
    }

    @Test
    public void folderItemMenuOpensCreatesRenamesMovesDeletesSavesPrintsShares() throws Exception {
        DocumentsListActivityTest.makeFolder("Doc A", "IMG_1.jpg", "IMG_2.jpg");
        DocumentsListActivityTest.makeFolder("Doc B", "IMG_1.jpg");
        MainActivity a = PageEditingTest.start(MainActivity.class);

        // "Open" starts the folder's page list, with the folder name in "key", as
        // DocumentsListActivityTest.openFolder does.
        itemMenu(a, 0, R.id.album_open);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DocumentsListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Doc A", open.getStringExtra("key"));

        // Renaming Doc B to Doc C renames the folder on disk; the old name no longer exists.
        itemMenu(a, 1, R.id.album_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folderNameEt)).setText("Doc C");
        ShadowDialog.getLatestDialog().findViewById(R.id.btBetaSignIn).performClick();
        assertTrue(new File(root, "Doc C").isDirectory());
        assertFalse(new File(root, "Doc B").exists());

        itemMenu(a, 0, R.id.album_move);
        // Choosing the first target moves Doc A's two pages into Doc C, which ends with 1 + 2 = 3
        // pages, and leaves Doc A empty.
        pick(0);
        assertEquals(0, new File(root, "Doc A").list().length);
        assertEquals(3, MainActivity.directoryList.get("Doc C").size());

        itemMenu(a, 1, R.id.album_save_pdf);
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File picked = new File(ctx.getCacheDir(), "picked.pdf");
        // The test answers the save-document request with a file URI of its own; the PDF bytes
        // written there must equal the PDF at savePdfToPhoneFilePath.
        shadowOf(a).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(Files.readAllBytes(new File(CreatePdfAndPreview.savePdfToPhoneFilePath).toPath()),
                Files.readAllBytes(picked.toPath()));

        // The PDF is deleted first, so its presence after "print" shows that printing built it
        // again.
        new File(ctx.getFilesDir(), "PdfFiles/Doc C.pdf").delete();
        itemMenu(a, 1, R.id.album_print);
        assertTrue(new File(ctx.getFilesDir(), "PdfFiles/Doc C.pdf").exists());

        itemMenu(a, 1, R.id.album_share);
        assertTrue(a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareBottomSheetDialog));

        // "Delete" only asks; the folder stays until the positive button is pressed and the looper
        // runs.
        itemMenu(a, 0, R.id.album_delete);
        assertTrue(new File(root, "Doc A").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(root, "Doc A").exists());
    }

    @Test
    public void longPressSelectsFoldersToShareAsJpgZipPdfAndDelete() throws Exception {
        DocumentsListActivityTest.makeFolder("Doc A", "IMG_1.jpg", "IMG_2.jpg");
        DocumentsListActivityTest.makeFolder("Doc B", "IMG_1.jpg");
        MainActivity a = PageEditingTest.start(MainActivity.class);

        // After the long press on the first folder and a tap on the second, both are selected and
        // the action mode title counts them.
        select(a);
        assertEquals("2 selected", MainActivity.mActionMode.getTitle().toString());
        MainActivity.mActionMode.getMenu().performIdentifierAction(R.id.action_mode_share, 0);
        // The first share choice sends every page as an image: 2 + 1 = 3 streams in one
        // ACTION_SEND_MULTIPLE, wrapped under EXTRA_INTENT.
        pick(0);
        Intent jpg = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, jpg.getAction());
        assertEquals(3, jpg.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        select(a);
        MainActivity.mActionMode.getMenu().performIdentifierAction(R.id.action_mode_share, 0);
        // The second choice zips each folder: "Doc A.zip" holds its 2 pages, and the share carries
        // two attachments for the two folders.
        pick(1);
        assertEquals(2, new ZipFile(new File(ctx.getFilesDir(), "PdfFiles/Doc A.zip")).size());
        assertEquals(2, ((ArrayList<?>) shadowOf(a).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM)).size());

        select(a);
        MainActivity.mActionMode.getMenu().performIdentifierAction(R.id.action_mode_share, 0);
        // The third choice builds a PDF for each selected folder under files/PdfFiles.
        pick(2);
        assertTrue(new File(ctx.getFilesDir(), "PdfFiles/Doc B.pdf").exists());

        select(a);
        // Delete removes both selected folders and closes the action mode, which clears the static
        // field.
        MainActivity.mActionMode.getMenu().performIdentifierAction(R.id.action_mode_delete, 0);
        assertFalse(new File(root, "Doc A").exists());
        assertFalse(new File(root, "Doc B").exists());
        assertNull(MainActivity.mActionMode);
    }

    @Test
    public void menuAndDrawerOpenLanguageSettingsFeedbackPolicyShareRateUpgradeAndBackDialogs() throws Exception {
        MainActivity a = PageEditingTest.start(MainActivity.class);
        shadowOf(a).clickMenuItem(R.id.action_locale);
        // The fourth language entry saves "French". The activity finishes and starts itself again
        // with that locale.
        pick(3);
        assertEquals("French", ctx.getSharedPreferences("langPrefrence", 0).getString("language", ""));
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        // The new instance is built from the restart intent and must show the French
        // configuration.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("fr", b.getResources().getConfiguration().getLocales().get(0).getLanguage());

        shadowOf(b).clickMenuItem(R.id.action_settings);
        // flowType picks the mode of the common screen: 2 for settings from the menu or the
        // drawer, 1 for feedback from the send entry.
        assertEquals(2, next(b, CommonBaseActivity.class).getIntExtra("flowType", 0));
        drawer(b, R.id.nav_send);
        assertEquals(1, next(b, CommonBaseActivity.class).getIntExtra("flowType", 0));
        drawer(b, R.id.nav_settings);
        assertEquals(2, next(b, CommonBaseActivity.class).getIntExtra("flowType", 0));
        drawer(b, R.id.nav_privacy_policy);
        next(b, PrivacyPolicyActivity.class);
        drawer(b, R.id.nav_share);
        Intent share = shadowOf(b).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(b.getString(R.string.get_it_from_play_store), share.getStringExtra(Intent.EXTRA_TEXT));
        // The premium entry is clicked as an options-menu item, not through the drawer.
        shadowOf(b).clickMenuItem(R.id.nav_premium_bar);
        next(b, HomeActivity.class);
        // With SHOW_ADS off, the passes entry is expected to open the purchases screen.
        Constants.SHOW_ADS = false;
        drawer(b, R.id.nav_passes);
        next(b, ViewPurchasesActivity.class);
        drawer(b, R.id.nav_rate_us);
        assertTrue(b.getSupportFragmentManager().findFragmentByTag("fragment_alert") instanceof AppRateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        // Half a second past 10 keeps the whole-second count at 10 while the test runs. An even
        // count of at least 10 makes back show the rating dialog with its "do not ask again" box.
        MainActivity.startDateTime = new Date(System.currentTimeMillis() - 10_500);
        b.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.do_not_ask_again_cb));
        assertTrue(MainActivity.secDiff >= 10 && MainActivity.secDiff % 2 == 0);
        rate.dismiss();
        // One second more moves the count past the value that gave the rating dialog. Back then
        // shows a dialog whose positive button finishes the activity.
        MainActivity.startDateTime = new Date(System.currentTimeMillis() - 11_500);
        b.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void upgradeWithoutAStoreAppOpensTheStorePageInABrowser() throws Exception {
        MainActivity a = PageEditingTest.start(MainActivity.class);
        ComponentName browser = new ComponentName("com.browser", "com.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // Registers an activity that handles https VIEW intents, and turns on activity checks so
        // that only intents that resolve can start. With no store app installed, the upgrade is
        // expected to open the store page over https in that activity.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The upgrade handler is called directly, with a null argument.
        a.UpgradeToPremium(null);
        assertEquals("https://play.google.com/store/apps/details?id=org.signdoc.signature", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void launcherShortcutsAreDeclaredAndTheQrShortcutOpensTheScanner() throws Exception {
        ActivityInfo launcher = ctx.getPackageManager().getActivityInfo(
                new ComponentName(ctx, SplashActivity.class), PackageManager.GET_META_DATA);
        // The shortcut XML is found through the splash activity's "android.app.shortcuts"
        // meta-data, as a launcher finds it.
        XmlResourceParser xml = ctx.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        String ns = "http://schemas.android.com/apk/res/android";
        ArrayList<Intent> shortcuts = new ArrayList<>();
        // Each <intent> element becomes an Intent with its action and its target package and
        // class.
        for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlResourceParser.START_TAG && xml.getName().equals("intent")) {
                shortcuts.add(new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass")));
            }
        }
        assertEquals(4, shortcuts.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("action" + (i + 1), shortcuts.get(i).getAction());
        }
        // The first shortcut is started with the new-task and clear-task flags, as from a
        // launcher.
        Intent qr = shortcuts.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals(MainActivity.class.getName(), ctx.getPackageManager().resolveActivity(qr, 0).activityInfo.name);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, qr).setup();
        // The first shortcut's action makes the home screen start the barcode scanner with
        // flowType 0.
        assertEquals(0, next(home.get(), barcodescanner.MainActivity.class).getIntExtra("flowType", -1));
        home.recreate();
        idle();
        // After a recreate the scanner is not started again, so the shortcut action runs once
        // only.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deletes direct children only, then the folder. This suits the flat page folders here;
     * File.delete fails on a folder that is not empty.
     */
    private static void deleteAll(File dir) {
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    private static String[] names() {
        // The length follows the adapter's count, so it shows what the list displays; the names
        // are read from albumList by index.
        String[] names = new String[MainActivity.adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = MainActivity.albumList.get(i).getName();
        }
        return names;
    }

    private static View item(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recycler_view_directory_listing);
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void itemMenu(Activity a, int position, int id) {
        item(a, position).findViewById(R.id.album_overflow).performClick();
        // The popup's click listener is called directly with the chosen item, then the looper runs
        // so the action finishes.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /** Long-presses the first folder, then taps the second one. */
    private static void select(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view_directory_listing);
        for (int p = 0; p < 2; p++) {
            View v = item(a, p);
            // Touches go to the middle of each item, in the list's coordinates.
            float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            if (p == 0) {
                // Holding the first press for a second goes past the long-press timeout, which
                // starts selection; the second item gets a plain tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }

    /**
     * Picks an entry in the latest list dialog. The looper runs first so the list has its child
     * views to click. The positive button is pressed only when the dialog has one and is still
     * open, which covers both lists that close on a tap and lists that need confirming.
     */
    public static void pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        idle();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(index), index, index);
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    private static void drawer(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Takes the next started intent, checks that it targets the expected class and returns it
        // for more checks.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
