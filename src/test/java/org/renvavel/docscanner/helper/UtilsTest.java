/*
 * Checks how displayDirectoryContents groups a folder tree into a page list per subfolder, and
 * that the target map's comparator sets the folder order.
 */
package org.renvavel.docscanner.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersWithImagesInPageOrderLeavingOutSignaturesAndSortsBothWays() throws Exception {
        File root = tmp.getRoot();
        // Page names out of string order, a PNG, a text file and a Signatures folder, plus the
        // empty folder a created next.
        for (String path : new String[]{"b/IMG_10.jpg", "b/IMG_2.jpg", "b/IMG_1.png", "b/notes.txt", "Signatures/s.jpg"}) {
            new File(root, path).getParentFile().mkdirs();
            new File(root, path).createNewFile();
        }
        new File(root, "a").mkdir();
        // displayDirectoryContents fills the static MainActivity.directoryList, so the comparator
        // of the map placed there sets folder order: DescOrder puts b before a.
        MainActivity.directoryList = new TreeMap<>(new Utils.DescOrder());
        new Utils(RuntimeEnvironment.getApplication()).displayDirectoryContents(root, false);
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(MainActivity.directoryList.keySet().toArray()));
        // Pages come in numeric order (1, 2, 10), not string order (1, 10, 2). The PNG counts,
        // while notes.txt and Signatures are left out.
        assertEquals(Arrays.asList(root + "/b/IMG_1.png", root + "/b/IMG_2.jpg", root + "/b/IMG_10.jpg"),
                MainActivity.directoryList.get("b"));
        assertEquals(0, MainActivity.directoryList.get("a").size());
        // A plain TreeMap sorts keys ascending.
        MainActivity.directoryList = new TreeMap<>();
        new Utils(RuntimeEnvironment.getApplication()).displayDirectoryContents(root, false);
        assertEquals("[a, b]", MainActivity.directoryList.keySet().toString());
    }
}
