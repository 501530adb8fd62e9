/*
 * Keeps the scan history in one SQLite table. On insert, each scan's JSON is split: the imageData
 * property goes into its own IMAGE column and the rest into SCAN_DATA. Every read goes through
 * read, which orders rows newest first by ID and, only for the image variants, merges IMAGE back
 * into the JSON before building a HistoryModel. Each public method opens the database and closes
 * it with try-with-resources, so no connection is held between calls.
 */
package barcodescanner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import barcodescanner.model.HistoryModel;

/**
 * The scan history. The code image of a row is kept apart from its scan data, so lists and the
 * search read only the scanned fields; the "WithImages" reads put it back into the JSON.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "scan_history";

    public DatabaseHelper(Context context) {
        // Schema version 1. Raising it runs onUpgrade, which drops and recreates the table, so all
        // stored history is lost.
        super(context, "qr_scanner.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // FAVOURITE holds text; the favourite reads match only the string "1".
        db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, SCAN_DATA TEXT, IMAGE TEXT, DATE TEXT, EXTRA TEXT, FAVOURITE TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean insertData(String scanData, String date, String extra, String favourite) {
        // scanData must be a JSON object. Anything else makes parsing or getAsJsonObject throw,
        // and nothing is inserted.
        JsonObject json = JsonParser.parseString(scanData).getAsJsonObject();
        // remove both strips the image from the stored JSON and returns it, or returns null when
        // there was none, which leaves IMAGE null.
        JsonElement image = json.remove("imageData");
        ContentValues values = new ContentValues();
        values.put("SCAN_DATA", json.toString());
        values.put("IMAGE", image == null ? null : image.getAsString());
        values.put("DATE", date);
        values.put("EXTRA", extra);
        values.put("FAVOURITE", favourite);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // insert returns -1 on failure, which becomes false here.
            return db.insert(TABLE, null, values) != -1;
        }
    }

    public String getLastRowId() {
        try (SQLiteDatabase db = getReadableDatabase(); Cursor cursor = db.rawQuery("SELECT MAX(ID) FROM " + TABLE, null)) {
            // MAX over an empty table still yields one row holding NULL, so the result is null
            // then. Otherwise it is the highest ID present, which right after an insert is that
            // row's ID.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public ArrayList<HistoryModel> getAllData() {
        return read(null, null, false);
    }

    public ArrayList<HistoryModel> getAllFavouriteData() {
        return read("FAVOURITE = ?", new String[]{"1"}, false);
    }

    public ArrayList<HistoryModel> getAllDataWithImages() {
        return read(null, null, true);
    }

    public ArrayList<HistoryModel> getAllFavouriteDataWithImages() {
        return read("FAVOURITE = ?", new String[]{"1"}, true);
    }

    /**
     * The row with its image, or null when it is gone.
     */
    public HistoryModel getData(String id) {
        // Reads with the image so the result page can draw the code; a missing ID gives an empty
        // list.
        ArrayList<HistoryModel> rows = read("ID = ?", new String[]{id}, true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean setFavourite(String id, String favourite) {
        ContentValues values = new ContentValues();
        values.put("FAVOURITE", favourite);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // True only if a row with that ID existed and was updated.
            return db.update(TABLE, values, "ID = ?", new String[]{id}) > 0;
        }
    }

    public int deleteData(String id) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Returns the count of removed rows, 0 or 1, since ID is the primary key.
            return db.delete(TABLE, "ID = ?", new String[]{id});
        }
    }

    public int deleteAllData() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // A null where clause deletes every row, favourites included, and returns their count.
            return db.delete(TABLE, null, null);
        }
    }

    private ArrayList<HistoryModel> read(String where, String[] args, boolean images) {
        ArrayList<HistoryModel> rows = new ArrayList<>();
        // Null columns selects all six; ID DESC puts the newest scan first.
        try (SQLiteDatabase db = getReadableDatabase(); Cursor c = db.query(TABLE, null, where, args, null, null, "ID DESC")) {
            while (c.moveToNext()) {
                String scanData = c.getString(c.getColumnIndexOrThrow("SCAN_DATA"));
                String image = c.getString(c.getColumnIndexOrThrow("IMAGE"));
                // Rows with no image keep their JSON text as stored, so readers must allow
                // imageData to be absent even from the image variants.
                if (images && image != null) {
                    JsonObject json = JsonParser.parseString(scanData).getAsJsonObject();
                    json.addProperty("imageData", image);
                    scanData = json.toString();
                }
                rows.add(new HistoryModel(c.getString(c.getColumnIndexOrThrow("ID")), scanData,
                        c.getString(c.getColumnIndexOrThrow("DATE")), c.getString(c.getColumnIndexOrThrow("EXTRA")),
                        c.getString(c.getColumnIndexOrThrow("FAVOURITE"))));
            }
        }
        return rows;
    }
}
