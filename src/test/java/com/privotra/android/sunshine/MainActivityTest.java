/*
 * Drives MainActivity under Robolectric and checks what its forecast list shows: the row count and
 * saved coordinates after a load, an empty list after a failed load, the readings of the today row
 * and of later day rows, the extra details a tap opens and closes after five seconds, and the
 * hours in which the sunrise strip appears. Each test launches through AppRun, and the @After
 * method calls AppRun.stop. Delayed work runs only when a test advances the main looper, so timed
 * effects are checked after idle or idleFor.
 */
package com.privotra.android.sunshine;

import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privotra.android.sunshine.data.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather rows as MainActivity loads them from the stand-in's sample answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void startLoadsForecastAndStoresCoordinates() throws Exception {
        MainActivity activity = AppRun.launchLoaded();

        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        // The count covers every row type in the list (photo, map and animal rows as well), not
        // only forecast days.
        assertEquals(14, list.getAdapter().getItemCount());
        // The load also saves the city's coordinates in Preferences, and both values are compared
        // with a tolerance of 1e-9.
        assertArrayEquals(new double[]{44.32, 23.8},
                Preferences.getLocationCoordinatesOWM(activity), 1e-9);
    }

    @Test
    public void failedLoadLogsAndLeavesListEmpty() throws Exception {
        // The folder given to launch is meant to hold no answers, so the forecast load is expected
        // to fail.
        MainActivity activity = AppRun.launch(new File("target/no-answers")).get();
        // A log entry under the activity's tag shows that the failure was handled, and idling the
        // main looper afterwards runs any work it posted before the count is read.
        AppRun.waitUntil(() -> !ShadowLog.getLogsForTag("sunshine_MainActivity").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void todayRowShowsNowAndForecast() throws Exception {
        Adapter.ViewHolderToday today = (Adapter.ViewHolderToday) AppRun.holder(AppRun.launchLoaded(), 0);

        // The now reading (6°) and the day's high (5°) are separate values, so the expected now
        // can lie above the high.
        assertEquals("6°", today.textViewNow.getText().toString());
        assertEquals("broken clouds", today.descriptionView.getText().toString());
        assertEquals("5°", today.highTempView.getText().toString());
        assertEquals("-2°", today.lowTempView.getText().toString());
        assertTrue(AppRun.glideLoaded(today.iconView));
        // The mill's animation must already have started once the row is bound.
        assertTrue(today.millView.getAnimation().hasStarted());
    }

    @Test
    public void tapOnTodayShowsNowExtrasForFiveSeconds() throws Exception {
        MainActivity activity = AppRun.launchLoaded();
        // In the today row the tap target is the linearLayoutToday view rather than the whole item
        // view.
        assertTapShowsExtrasForFiveSeconds(activity.findViewById(R.id.linearLayoutToday),
                "76 %", "1021 hPa", "3.6 m/s W");
    }

    @Test
    public void dayRowsShowDateTemperaturesAndArt() throws Exception {
        MainActivity activity = AppRun.launchLoaded();

        // The cast expects a future-day holder at position 2, and any other row type there makes
        // it throw ClassCastException.
        Adapter.ViewHolderFutureDay tomorrow = (Adapter.ViewHolderFutureDay) AppRun.holder(activity, 2);
        assertEquals("Tomorrow", tomorrow.dateView.getText().toString());
        assertEquals("6°", tomorrow.highTempView.getText().toString());
        assertEquals("-1°", tomorrow.lowTempView.getText().toString());
        // getCreatedFromResId gives the drawable resource the icon was built from, so this checks
        // the art chosen for the day's condition.
        assertEquals(R.drawable.art_rain, shadowOf(tomorrow.iconView.getDrawable()).getCreatedFromResId());

        // position 10 is forecast row 7, past the photo, map and animal rows
        Adapter.ViewHolderFutureDay week = (Adapter.ViewHolderFutureDay) AppRun.holder(activity, 10);
        assertEquals("11°", week.highTempView.getText().toString());
        assertEquals("3°", week.lowTempView.getText().toString());
    }

    @Test
    public void tapOnDayShowsThatDaysExtrasForFiveSeconds() throws Exception {
        // Day rows take the tap on their whole item view and show that day's own humidity,
        // pressure and wind.
        assertTapShowsExtrasForFiveSeconds(AppRun.holder(AppRun.launchLoaded(), 3).itemView,
                "64 %", "1017 hPa", "2.7 m/s E");
    }

    @Test
    public void sunStripShowsOnlyFromThreeHoursBeforeSunriseToAnHourAfterSunset() throws Exception {
        MainActivity activity = AppRun.launchLoaded();
        long nowSeconds = System.currentTimeMillis() / 1000;

        // Sunrise 2 h ago and sunset 6 h ahead put now inside the window, so the strip shows.
        Adapter.ViewHolderToday today = showNow(activity, nowSeconds - 2 * 3600, nowSeconds + 6 * 3600);
        assertEquals(View.VISIBLE, today.sunriseLayout.getVisibility());
        assertTrue(AppRun.glideLoaded(today.sun));
        // The sunrise text is read only after 1.2 s of main-looper time has passed, the delay the
        // test allows for it to be filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Expected times are formatted in City.TIME_ZONE, so the row must show sun times in the
        // city's zone whatever the device zone is.
        hours.setTimeZone(TimeZone.getTimeZone(City.TIME_ZONE));
        assertEquals(hours.format(new Date((nowSeconds - 2 * 3600) * 1000)),
                today.textViewSunrise.getText().toString());

        // Now is 2 h past sunset, an hour beyond the one-hour limit, so the strip is gone.
        today = showNow(activity, nowSeconds - 12 * 3600, nowSeconds - 2 * 3600);
        assertEquals(View.GONE, today.sunriseLayout.getVisibility());

        // Now is 4 h before sunrise, an hour earlier than the three-hour lead, so the strip is
        // gone.
        today = showNow(activity, nowSeconds + 4 * 3600, nowSeconds + 14 * 3600);
        assertEquals(View.GONE, today.sunriseLayout.getVisibility());
    }

    /** Hands the adapter a current weather with the given sun times; returns the rebound row. */
    private static Adapter.ViewHolderToday showNow(MainActivity activity, long sunrise, long sunset) {
        // These are the column names the adapter reads for the now row, and sunrise and sunset are
        // epoch seconds, as the callers pass values built from nowSeconds.
        MatrixCursor now = new MatrixCursor(new String[]{"time", "description", "icon", "temperature",
                "pressure", "humidity", "wind_speed", "wind_degrees", "weather_id", "sunrise", "sunset"});
        now.addRow(new Object[]{0, "clear sky", "01d", 10.0, 1000.0, 50.0, 1.0, 90.0, 800, sunrise, sunset});
        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        ((Adapter) list.getAdapter()).swapCursorNow(now);
        // Idling lets the rebind run, so holder 0 reflects the new cursor.
        shadowOf(Looper.getMainLooper()).idle();
        return (Adapter.ViewHolderToday) AppRun.holder(activity, 0);
    }

    private static void assertTapShowsExtrasForFiveSeconds(View row, String humidity,
                                                           String pressure, String wind) {
        // The extras are read right after the click with no idle, so they must appear
        // synchronously.
        row.performClick();
        assertEquals(humidity, ((TextView) row.findViewById(R.id.humidity)).getText().toString());
        assertEquals(pressure, ((TextView) row.findViewById(R.id.pressure)).getText().toString());
        assertEquals(wind, ((TextView) row.findViewById(R.id.wind_measurement)).getText().toString());

        // After five seconds of looper time the extra details view is removed from the row, not
        // just hidden, since findViewById returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(row.findViewById(R.id.extra_details));
    }
}
