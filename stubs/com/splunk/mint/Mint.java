// Stand-in for Splunk Mint crash reporting: records nothing.
package com.splunk.mint;

import android.app.Application;

public class Mint {

    private Mint() {
    }

    public static void disableNetworkMonitoring() {
    }

    public static void initAndStartSession(Application application, String apiKey) {
    }
}
