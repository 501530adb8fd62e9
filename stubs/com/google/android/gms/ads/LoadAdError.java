// Stand-in for Google Mobile Ads: nothing loads; listeners hear that loading failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
