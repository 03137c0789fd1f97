package se.su.it.commons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateAndTimeUtils {

    /**
     * Translate date/time to x208 method date format.
     *
     * @param date Date to translate.
     * @return String with x208 date.
     */
    public static String translateTox208(Date date) {
        // X.208 date format: four digit year, month, day, hour and minute,
        // followed by the terminating "Z" for UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm'Z'");

        // Set UTC time zone for it is a Z timezone.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Without this the JVM default zone would be used and the trailing Z would be wrong.
        // Seconds are dropped, so 14:05:59 UTC ends in "1405Z".
        formatter.setTimeZone(tz);
        return formatter.format(date);
    }
}
