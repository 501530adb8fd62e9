// Stand-in for Google Mobile Ads: nothing loads; listeners hear that loading failed.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
