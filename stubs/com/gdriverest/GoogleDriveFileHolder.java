// Replacement for the Drive REST helper's file entry: a file in the local "Drive" folder.
package com.gdriverest;

public class GoogleDriveFileHolder {

    private final String id;
    private final String name;
    private final String mimeType;

    GoogleDriveFileHolder(String id, String name, String mimeType) {
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }
}
