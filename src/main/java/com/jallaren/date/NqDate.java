/*
 * Formats the current moment in the device's default time zone as fixed-pattern text; Locale.US
 * keeps the digits ASCII.
 */
package com.jallaren.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NqDate {
    private NqDate() {
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
