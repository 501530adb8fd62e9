// Stand-in for Google Mobile Ads: nothing loads; listeners hear that loading failed.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
