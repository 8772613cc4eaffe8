// Replacement for the app's outside date-formatting helper (no registry serves it): java.text.SimpleDateFormat.
package com.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /** Formats a time in milliseconds with the pattern, in the device time zone. */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Formats a time in milliseconds with the pattern, in the time zone with the given id (e.g. "Europe/Paris"). */
    public static String format(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZoneId != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(new Date(millis));
    }
}
