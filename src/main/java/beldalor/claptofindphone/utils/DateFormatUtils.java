/*
 * Turns millisecond times into text with SimpleDateFormat patterns in the device locale. It also
 * builds the pattern picker's entries from the fixed PATTERNS list, each entry showing a live
 * sample above its pattern.
 */
package beldalor.claptofindphone.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Formats the time stamp and lists the date formats the user can pick from.
 */
public class DateFormatUtils {
    private static final String[] PATTERNS = {
            "MMM dd,yyyy hh:mm:ss a",
            "dd/MM/yyyy hh:mm a",
            "MM/dd/yyyy HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "dd MMM yyyy",
            "EEE, MMM d, yyyy h:mm a",
            "dd.MM.yy HH:mm",
            "hh:mm a"};

    public static String format(long millis, String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads; such instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatCurrentTime(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /** Each entry is "the current time in that pattern\npattern". */
    public List<String> getDateFormats() {
        List<String> formats = new ArrayList<>();
        for (String pattern : PATTERNS) {
            // For example, at 14:05 the pattern "hh:mm a" gives "02:05 PM\nhh:mm a" in an English
            // locale.
            formats.add(formatCurrentTime(pattern) + "\n" + pattern);
        }
        return formats;
    }
}
