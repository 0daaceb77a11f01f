/*
 * Checks the helper rules the rows depend on against fixed expectations: friendly date text
 * relative to today, the drawable chosen for a weather condition id, the compass point in a wind
 * string, and how wind speed sets the mill's animation duration. Expected dates are built by the
 * utc helper because today comes from a normalized UTC date.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.widget.ImageView;

import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the rows rest on: friendly dates, condition art, wind and the mill.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void friendlyDateNamesTodayTomorrowWeekdaysThenDates() {
        long today = DateUtils.getNormalizedUtcDateForToday();
        long day = DateUtils.DAY_IN_MILLIS;

        assertEquals("Today", DateUtils.getFriendlyDateString(context, today, false));
        // The true flag appends the month and day after the day's name.
        assertEquals("Today, " + utc("MMMM d", today), DateUtils.getFriendlyDateString(context, today, true));
        assertEquals("Tomorrow", DateUtils.getFriendlyDateString(context, today + day, false));
        // Up to six days ahead only the weekday is named, and at seven days the abbreviated
        // weekday, month and day format takes over.
        assertEquals(utc("EEEE", today + 6 * day), DateUtils.getFriendlyDateString(context, today + 6 * day, false));
        assertEquals(utc("EEE, MMM d", today + 7 * day), DateUtils.getFriendlyDateString(context, today + 7 * day, false));
    }

    @Test
    public void artFollowsConditionGroups() {
        // One sample id per condition range, where 905 is expected to share the clouds art with
        // 804 and 801 gets the lighter clouds art.
        int[][] idToArt = {{211, R.drawable.art_storm}, {310, R.drawable.art_light_rain},
                {502, R.drawable.art_rain}, {611, R.drawable.art_snow}, {741, R.drawable.art_fog},
                {800, R.drawable.art_clear}, {801, R.drawable.art_light_clouds},
                {804, R.drawable.art_clouds}, {905, R.drawable.art_clouds}};
        for (int[] pair : idToArt) {
            assertEquals("weather id " + pair[0], pair[1], Utils.getSmallArtResourceIdForWeatherCondition(pair[0]));
        }
    }

    @Test
    public void windNamesCompassPointAroundNorth() {
        // 350° falls in the north sector and 30° in the northeast sector, and the speed is printed
        // with one decimal and m/s.
        assertEquals("3.0 m/s N", Utils.getFormattedWind(context, 3f, 350f));
        assertEquals("3.0 m/s NE", Utils.getFormattedWind(context, 3f, 30f));
    }

    @Test
    public void millTurnsFasterInMoreWindUpToStrongest() {
        ImageView calm = new ImageView(context);
        ImageView storm = new ImageView(context);
        ImageView hurricane = new ImageView(context);
        Utils.rotate(calm, Utils.normalize(1f), 90f);
        Utils.rotate(storm, Utils.normalize(20f), 90f);
        Utils.rotate(hurricane, Utils.normalize(60f), 90f);

        // A higher normalized speed gives a shorter rotation, and since 20 and 60 m/s give equal
        // durations the speed's effect is capped at or below 20.
        assertTrue(calm.getAnimation().getDuration() > storm.getAnimation().getDuration());
        assertEquals(storm.getAnimation().getDuration(), hurricane.getAnimation().getDuration());
    }

    private static String utc(String pattern, long millis) {
        // Formatting in UTC keeps the expected text on the same day as the normalized UTC millis.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }
}
