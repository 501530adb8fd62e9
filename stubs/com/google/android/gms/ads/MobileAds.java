// Stand-in for Google Mobile Ads: initialising completes at once; nothing loads afterwards.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called before initialize returns, unlike Google Mobile Ads, which calls back later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
