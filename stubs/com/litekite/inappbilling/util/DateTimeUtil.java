// Stand-in for the in-app billing library's date helper: computes for real (purchase expiry checks depend on it).
package com.litekite.inappbilling.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static final long ONE_DAY_IN_MILLIS = 24L * 60 * 60 * 1000;
    public static final long THIRTY_DAYS_IN_MILLIS = 30 * ONE_DAY_IN_MILLIS;

    private DateTimeUtil() {
    }

    public static String getDateTime(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static boolean isDateTimePast(long millis) {
        return System.currentTimeMillis() > millis;
    }
}
