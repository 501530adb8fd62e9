package org.renvavel.docscanner.model;

/**
 * One folder (document) of the home list: its name, page count and the path of its first page
 * ("" when it has none).
 */
public class Album {
    private String name;
    private int numOfImages;
    private String thumbnail;

    public Album(String name, int numOfImages, String thumbnail) {
        this.name = name;
        this.numOfImages = numOfImages;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public int getNumOfImages() {
        return numOfImages;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
