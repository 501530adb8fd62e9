package org.renvavel.docscanner.ads;

/**
 * App-open ad state. No app-open ad is loaded (the ad service is a stand-in), so none is ever
 * showing and the splash screen never waits for one.
 */
public class AppOpenManager {
    /**
     * Static: one flag for the whole process.
     */
    public static boolean isShowingAd = false;
}
