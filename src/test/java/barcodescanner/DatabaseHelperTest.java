/*
 * Robolectric test of DatabaseHelper's history table on a fresh database. It covers inserting,
 * newest-first order, leaving image data out of the plain lists, favourites, single-row lookup,
 * and deletes.
 */
package barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import barcodescanner.model.HistoryModel;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Joins row ids with spaces, such as "2 1", so order is part of the comparison.
     */
    private static String ids(ArrayList<HistoryModel> rows) {
        StringBuilder ids = new StringBuilder();
        for (HistoryModel row : rows) {
            ids.append(row.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void listsNewestFirstKeepImagesApartAndFilterFavourites() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // An empty table has no last row id.
        assertNull(db.getLastRowId());
        assertTrue(db.insertData("{\"text\":\"one\",\"imageData\":\"AAAA\"}", "2024-01-01 10:00", "Text", "0"));
        // The apostrophe checks that text with a quote is stored and read back intact.
        assertTrue(db.insertData("{\"text\":\"it's\"}", "2024-01-02 11:00", "", "1"));
        assertEquals("2", db.getLastRowId());
        // Newest first: id 2 comes before id 1.
        assertEquals("2 1", ids(db.getAllData()));
        // Plain lists leave imageData out of the scan JSON, while the WithImages variants keep it.
        assertFalse(db.getAllData().get(1).getScanData().contains("AAAA"));
        assertTrue(db.getAllDataWithImages().get(1).getScanData().contains("\"imageData\":\"AAAA\""));
        // The last insert argument is the favourite flag, and only row 2 was inserted with "1".
        assertEquals("2", ids(db.getAllFavouriteData()));

        assertTrue(db.setFavourite("1", "1"));
        assertEquals("2 1", ids(db.getAllFavouriteData()));
        assertTrue(db.getAllFavouriteDataWithImages().get(1).getScanData().contains("AAAA"));
        HistoryModel row = db.getData("2");
        assertEquals("{\"text\":\"it's\"}", row.getScanData());
        // Row 2's extra is empty, so its date runs straight into the space and the favourite flag.
        assertEquals("2024-01-02 11:00 1", row.getDate() + row.getExtra() + " " + row.getFavourite());

        // The id must match as a whole value: an id string with extra SQL text deletes nothing.
        assertEquals(0, db.deleteData("1 OR 1=1"));
        assertEquals(1, db.deleteData("2"));
        assertNull(db.getData("2"));
        // deleteAllData returns how many rows it removed; one was left.
        assertEquals(1, db.deleteAllData());
        assertTrue(db.getAllData().isEmpty());
    }
}
