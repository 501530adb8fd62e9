/*
 * Sends share intents from outside the app to two import screens. Each import should end by
 * opening the home screen with the name of a new folder that holds one file per page. A shared
 * image becomes a one-page folder under a generated name. A PDF becomes a folder named after the
 * file. A link inside shared text is fetched from a local HTTP server and saved as a PDF named
 * after the host, whose text keeps the body but not the style sheet. Two more tests cover a PDF
 * whose page tree counts a page that is not there, and a rotation of the web import screen while
 * its work runs, with a default uncaught-exception handler collecting crashes from any thread.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GetOutsideIntentActivityTest {

    /**
     * The Robolectric application context; files are read and written under its cache and files
     * folders.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sharedImagePdfAndWebLinkEachBecomeAFolderThatOpens() throws Exception {
        File jpg = new File(context.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        PageEditingTest.write(bitmap, jpg);
        // An image with no name of its own is expected to land in a folder called "New Doc 1",
        // with one page.
        share(GetOutsideIntentActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpg)), "New Doc 1", 1);

        // The page count passed here matches the three page files expected in the "Brochure"
        // folder.
        File pdf = PdfTestFiles.pdf(new File(context.getCacheDir(), "Brochure.pdf"), 3);
        share(GetOutsideIntentActivity.class, new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)), "Brochure", 3);

        // The style block holds "p{}", so the text check later can tell that style sheet content
        // was not copied into the PDF.
        HttpServer server = serve("<html><head><style>p{}</style></head><body><p>Hello from the web</p></body></html>");
        try {
            // The link comes after other words, so the screen has to find the URL inside the text.
            // The expected folder name is the host, 127.0.0.1.
            share(GetOutsideWebpageIntoPdf.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                    "Read this: http://127.0.0.1:" + server.getAddress().getPort() + "/news"), "127.0.0.1", 1);
        } finally {
            server.stop(0);
        }
        // The web page is also saved as a PDF under files/PdfFiles, named after the host.
        String text = PdfTestFiles.text(new File(context.getFilesDir(), "PdfFiles/127.0.0.1.pdf"));
        // Passing the text as the message shows what was extracted if the check fails.
        assertTrue(text, text.contains("Hello from the web") && !text.contains("p{}"));
    }

    @Test
    public void pdfWithAPageThatCannotBeReadSaysSoAndOpensHomeOnly() throws Exception {
        File pdf = PdfTestFiles.pdf(new File(context.getCacheDir(), "Torn.pdf"), 2);
        // its page tree counts a third page that is not there
        Files.write(pdf.toPath(), new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1)
                .replace("/Count 2", "/Count 3").getBytes(StandardCharsets.ISO_8859_1));
        // An empty folder name makes share count files in PdfConverter itself; with 0 expected, it
        // checks that the failed import left no loose page files there.
        share(GetOutsideIntentActivity.class, new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)), "", 0);
        assertEquals("Error! Please try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageImportOutlivesARotation() throws Exception {
        ArrayList<Throwable> crashes = new ArrayList<>();
        // The old handler is kept and restored in finally, so later tests get the normal crash
        // handling back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // 300 paragraphs give the screen a longer page to convert, so the rotation below happens
        // while the work is still running.
        HttpServer server = serve("<p>" + String.join("</p><p>", Collections.nCopies(300, "A line of news")) + "</p>");
        try {
            ActivityController<GetOutsideWebpageIntoPdf> controller = Robolectric.buildActivity(GetOutsideWebpageIntoPdf.class,
                    new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                            "http://127.0.0.1:" + server.getAddress().getPort() + "/news")).setup();
            // Waiting for the dialog tagged "fragment_alert" makes sure the rotation happens in
            // the middle of the import, not before it starts.
            PdfTestFiles.await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("fragment_alert") != null);
            controller.recreate();
            // After recreate, controller.get() returns the new instance; the import must carry on
            // and finish that one.
            PdfTestFiles.await(controller.get()::isFinishing);
        } finally {
            server.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing the list's text to "[]" makes a failure print every exception that was caught.
        assertEquals("[]", crashes.toString());
    }

    private static HttpServer serve(String html) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            // The declared length is the byte count of the body, so the client reads the whole
            // page and the exchange then closes.
            byte[] page = html.getBytes();
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    private void share(Class<? extends Activity> type, Intent intent, String folder, int pages) throws Exception {
        // setClass aims the share intent at the screen under test, in place of a chooser.
        Activity activity = Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get();
        // Each import finishes its own screen when done, so waiting for isFinishing waits for the
        // whole import.
        PdfTestFiles.await(activity::isFinishing);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(folder, home.getStringExtra("folderName"));
        // listFiles(File::isFile) counts only files, so page files count and any subfolders do
        // not.
        assertEquals(pages, new File(context.getFilesDir(), "PdfConverter/" + folder).listFiles(File::isFile).length);
    }
}
