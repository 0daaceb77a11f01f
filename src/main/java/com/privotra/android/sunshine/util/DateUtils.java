package com.privotra.android.sunshine.util;

import android.content.Context;

import com.privotra.android.sunshine.City;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the forecast and the city's time. A forecast day is kept as the milliseconds of UTC
 * midnight of that day's date in the city (its normalized date).
 */
public class DateUtils {

    /**
     * 86,400,000 ms, so a week is 604,800,000 ms.
     */
    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
    /** Photo references stored longer ago than this are fetched anew. */
    private static final long PHOTO_REFS_MAX_AGE_MILLIS = 7 * DAY_IN_MILLIS;

    /** Today's date in the city, normalized to UTC midnight. */
    public static long getNormalizedUtcDateForToday() {
        // Shifting by the city's offset makes the remainder drop the city's time of day. For
        // example, 23:30 UTC at +2 h is 01:30 in the city, which normalizes to the next day's UTC
        // midnight.
        long cityNow = System.currentTimeMillis() + getCityOffsetMillis();
        return cityNow - cityNow % DAY_IN_MILLIS;
    }

    /**
     * "Today", "Tomorrow", the weekday's name for the rest of the week, then a short date. With
     * showFullDate the named days also get their date.
     */
    public static String getFriendlyDateString(Context context, long normalizedUtcMidnight,
                                               boolean showFullDate) {
        // Both values are UTC midnights, so the division is exact. A day 3 days ahead gives 3 and
        // is named by its weekday.
        long daysFromToday = (normalizedUtcMidnight - getNormalizedUtcDateForToday()) / DAY_IN_MILLIS;
        String dayName;
        if (daysFromToday == 0) {
            dayName = context.getString(R.string.today);
        } else if (daysFromToday == 1) {
            dayName = context.getString(R.string.tomorrow);
        } else if (daysFromToday < 7) {
            dayName = formatUtc("EEEE", normalizedUtcMidnight);
        } else {
            return formatUtc("EEE, MMM d", normalizedUtcMidnight);
        }
        return showFullDate ? dayName + ", " + formatUtc("MMMM d", normalizedUtcMidnight) : dayName;
    }

    private static String formatUtc(String pattern, long utcMillis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // UTC is used because the value is that date's UTC midnight. A device zone west of UTC
        // would show the day before.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(utcMillis);
    }

    /** Whether the stored city photo references are old enough to be fetched anew. */
    public static boolean oldPhotoRefs(Context context) {
        // A missing time reads as 0, so with nothing stored the references count as old.
        return System.currentTimeMillis() - Preferences.getTimeRefsPhotosGmap(context)
                > PHOTO_REFS_MAX_AGE_MILLIS;
    }

    /** The city's offset from UTC now, daylight saving included. */
    public static long getCityOffsetMillis() {
        return TimeZone.getTimeZone(City.TIME_ZONE).getOffset(System.currentTimeMillis());
    }

    /** The device's offset from UTC now, daylight saving included. */
    public static long getDeviceUTCoffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
