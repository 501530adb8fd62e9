package com.scanlibrary.common;

public class Constants {

    // Free build: ads are on until the splash screen finds a pass or subscription.
    public static boolean SHOW_ADS = true;

    /**
     * Public and mutable, so any code can change it at run time.
     */
    public static boolean IS_DEVICE_ROOTED_CHECK_REQUIRED = true;
}
