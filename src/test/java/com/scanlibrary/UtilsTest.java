/*
 * Checks two Utils helpers: the readable size label of a file, and the network check when there is
 * no connection.
 */
package com.scanlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLength gives an exact size without writing data, and the temporary folder rule deletes
     * the files after each test.
     */
    private File fileOf(long length) throws Exception {
        File file = folder.newFile();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void fileSizeUsesTheLargestFittingUnit() throws Exception {
        // Sizes step by 1024: 1536 B is 1.5 KB and 3×1024×1024 B is 3.0 MB, shown with one decimal
        // above bytes, while 512 B stays in bytes.
        assertEquals("512 B", Utils.fileSize(fileOf(512)));
        assertEquals("1.5 KB", Utils.fileSize(fileOf(1536)));
        assertEquals("3.0 MB", Utils.fileSize(fileOf(3L * 1024 * 1024)));
    }

    @Test
    public void offlineCheckFailsAndShowsAnAlert() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for being offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        // With the alert flag true, the check returns false and shows a dialog in the given theme.
        assertFalse(Utils.isNetworkConnected(activity, true, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
