package cn.thinkingdata.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Stand-in for the analytics library's date helpers (the library can't be had).
 */
public class TimeUtil {

    public static String formatDate(Date date, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Parses text in the zone given as an offset in hours. Unparseable text gives the epoch (0),
     * which callers treat as a failed conversion.
     */
    public static Date getFormatDate(String text, String pattern, double zoneOffset) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(new SimpleTimeZone((int) Math.round(zoneOffset * 3600000), "UTC"));
        try {
            return format.parse(text);
        } catch (ParseException | RuntimeException e) {
            return new Date(0);
        }
    }
}
