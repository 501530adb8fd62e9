/*
 * Tests the document-conversion tabs screen. pick starts the screen, clicks a tab's choose button
 * and hands back a file Uri as the picker's result. A good file makes the screen finish with
 * RESULT_OK and NEW_DIR set to the file's base name. It also leaves PdfFiles/<name>.pdf holding
 * the document's text and a PdfConverter/<name> folder of page images. An empty file must keep the
 * screen open and report the failure, and the file tab must filter its list by a case-insensitive
 * search.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ScrollableTabsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void docxAndXlsBecomePdfsOfTheirTextThenPageImages() throws Exception {
        File docx = new File(context.getCacheDir(), "Letter.docx");
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            document.createParagraph().createRun().setText("Dear reader of this letter");
            document.write(out);
        }
        File xls = new File(context.getCacheDir(), "Sales.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
            workbook.createSheet("Q1").createRow(0).createCell(0).setCellValue("Total sales 42");
            workbook.write(out);
        }
        // Each row is tab position, input file, expected folder name and text the PDF must
        // contain; tab 1 takes DOCX and tab 0 takes XLS.
        for (Object[] job : new Object[][]{{1, docx, "Letter", "Dear reader of this letter"}, {0, xls, "Sales", "Total sales 42"}}) {
            ScrollableTabsActivity activity = pick((Integer) job[0], (File) job[1]);
            PdfTestFiles.await(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(job[2], shadowOf(activity).getResultIntent().getStringExtra("NEW_DIR"));
            assertTrue(PdfTestFiles.text(new File(context.getFilesDir(), "PdfFiles/" + job[2] + ".pdf")).contains((String) job[3]));
            // Only the first listed image name is checked: IMG_1_1 followed by six digits and
            // .jpg.
            assertTrue(new File(context.getFilesDir(), "PdfConverter/" + job[2]).list()[0].matches("IMG_1_1\\d{6}\\.jpg"));
        }
    }

    @Test
    public void emptyDocumentShowsTheRetryDialog() throws Exception {
        // A PDF of the same name from an earlier conversion is not taken for the failed one's.
        File stale = new File(context.getFilesDir(), "PdfFiles/Empty.pdf");
        stale.getParentFile().mkdirs();
        // A one-page PDF already under the failing document's name must not be mistaken for a
        // successful conversion.
        PdfTestFiles.pdf(stale, 1);
        File empty = new File(context.getCacheDir(), "Empty.xls");
        // A zero-byte file, so conversion fails.
        empty.createNewFile();
        ScrollableTabsActivity activity = pick(0, empty);
        PdfTestFiles.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Please try Again!"));
        assertFalse(activity.isFinishing());
        // A failed conversion creates no image folder.
        assertFalse(new File(context.getFilesDir(), "PdfConverter/Empty").exists());

        // The DOCX tab reports its failed conversion with its own message.
        File emptyDocx = new File(context.getCacheDir(), "Empty.docx");
        emptyDocx.createNewFile();
        ScrollableTabsActivity docxActivity = pick(1, emptyDocx);
        PdfTestFiles.await(() -> "Error in Reading File, Please try Again!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(docxActivity.isFinishing());
    }

    @Test
    public void tabListsItsFilesAndSearchFiltersThem() throws Exception {
        // Three .xls files, one in a subfolder, and one .docx; tab 0 is expected to list the three
        // .xls files, subfolders included.
        for (String name : new String[]{"Q1_Report.xls", "budget.xls", "old/report_2020.xls", "notes.docx"}) {
            File file = new File(context.getFilesDir(), name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        ScrollableTabsActivity activity = start();
        Fragment tab = tab(activity, 0);
        RecyclerView list = tab.requireView().findViewById(R.id.recycler_view_pdf);
        PdfTestFiles.await(() -> list.getAdapter().getItemCount() == 3);
        SearchView search = tab.requireView().findViewById(R.id.searchView);
        // "REP" matches Q1_Report and report_2020, so matching ignores case.
        search.setQuery("REP", false);
        assertEquals(2, list.getAdapter().getItemCount());
        search.setQuery("q1", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("rep", false);
        assertEquals(2, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());

        // Back on the tab after its view was dropped, the files are listed once.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        RecyclerView again = tab(activity, 0).requireView().findViewById(R.id.recycler_view_pdf);
        CountDownLatch scanned = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this marker has run, scan
        // tasks queued before it have finished; idling then delivers their results.
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::countDown);
        scanned.await();
        shadowOf(activity.getMainLooper()).idle();
        // Three rather than six: the second scan must not add to the entries already listed.
        assertEquals(3, again.getAdapter().getItemCount());
    }

    private ScrollableTabsActivity start() {
        Intent intent = new Intent(context, ScrollableTabsActivity.class)
                .putExtra("isFromDocumentActivity", "no").putExtra("imageListSize", 0);
        return Robolectric.buildActivity(ScrollableTabsActivity.class, intent).setup().get();
    }

    private static Fragment tab(ScrollableTabsActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        shadowOf(activity.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so the tab is looked up by that tag after idling.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private ScrollableTabsActivity pick(int position, File document) {
        ScrollableTabsActivity activity = start();
        tab(activity, position).requireView().findViewById(R.id.choosePdfBtn).performClick();
        // The picker intent is captured and its result is sent back through receiveResult, which
        // reaches the activity's onActivityResult with the original request code.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        return activity;
    }
}
