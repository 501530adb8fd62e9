package barcodescanner.model;

/**
 * A history row: id, scan data (JSON of a ScanDataModel), date, type ("extra") and favourite ("1"/"0").
 */
public class HistoryModel {
    /**
     * Values are kept as the strings read from the database; id is the row's ID as text.
     */
    private final String id, scanData, date, extra, favourite;

    public HistoryModel(String id, String scanData, String date, String extra, String favourite) {
        this.id = id;
        this.scanData = scanData;
        this.date = date;
        this.extra = extra;
        this.favourite = favourite;
    }

    public String getId() {
        return id;
    }

    public String getScanData() {
        return scanData;
    }

    public String getDate() {
        return date;
    }

    public String getExtra() {
        return extra;
    }

    public String getFavourite() {
        return favourite;
    }
}
