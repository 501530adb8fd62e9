/*
 * Reads calendar fields from a Date using the default time zone's calendar.
 */
package com.scanlibrary.utils;

import java.util.Calendar;
import java.util.Date;

public class BitmapUtils {

    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
