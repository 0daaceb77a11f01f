/*
 * Parses OpenWeatherMap JSON answers into in-memory MatrixCursors whose column orders are fixed by
 * FORECAST_COLUMNS and NOW_COLUMNS. Any missing key or wrong type throws JSONException out to the
 * caller. getNowCursor also writes the answer's coordinates to Preferences, and the map shortcut
 * reads them from there.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.privotra.android.sunshine.data.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns OpenWeatherMap's answers into the cursors that the Adapter reads.
 */
public class OpenWeatherJsonUtils {

    /**
     * Each row array built below must list its values in exactly this column order.
     */
    private static final String[] FORECAST_COLUMNS = {"date", "max", "min", "weather_id",
            "description", "wind_speed", "wind_degrees", "humidity", "pressure"};
    private static final String[] NOW_COLUMNS = {"time", "description", "icon", "temperature",
            "pressure", "humidity", "wind_speed", "wind_degrees", "weather_id", "sunrise", "sunset"};

    /** One row a day from today on, dated by the day's normalized UTC midnight. */
    public static Cursor getForecastCursor(String json) throws JSONException {
        JSONArray days = new JSONObject(json).getJSONArray("list");
        // Only a capacity hint; an empty list gives an empty cursor.
        MatrixCursor cursor = new MatrixCursor(FORECAST_COLUMNS, days.length());
        long today = DateUtils.getNormalizedUtcDateForToday();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONObject temp = day.getJSONObject("temp");
            // Only the first weather condition of a day is kept.
            JSONObject weather = day.getJSONArray("weather").getJSONObject(0);
            // Rows are dated by position from today's normalized date T, not by the answer's own
            // dates: the third entry (i = 2) gets T + 172800000.
            cursor.addRow(new Object[]{today + i * DateUtils.DAY_IN_MILLIS,
                    temp.getDouble("max"), temp.getDouble("min"), weather.getInt("id"),
                    weather.getString("description"), day.getDouble("speed"), day.getDouble("deg"),
                    day.getDouble("humidity"), day.getDouble("pressure")});
        }
        return cursor;
    }

    /** The current weather as one row; stores the coordinates of the place it is for. */
    public static Cursor getNowCursor(Context context, String json) throws JSONException {
        JSONObject now = new JSONObject(json);
        JSONObject main = now.getJSONObject("main");
        JSONObject weather = now.getJSONArray("weather").getJSONObject(0);
        JSONObject wind = now.getJSONObject("wind");
        JSONObject sys = now.getJSONObject("sys");
        MatrixCursor cursor = new MatrixCursor(NOW_COLUMNS, 1);
        cursor.addRow(new Object[]{now.getLong("dt"), weather.getString("description"),
                weather.getString("icon"), main.getDouble("temp"), main.getDouble("pressure"),
                main.getDouble("humidity"), wind.getDouble("speed"), wind.getDouble("deg"),
                weather.getInt("id"), sys.getLong("sunrise"), sys.getLong("sunset")});
        JSONObject coord = now.getJSONObject("coord");
        // Stored only after the row is built, so an answer that fails to parse leaves the stored
        // coordinates unchanged.
        Preferences.setLocationCoordinatesOWM(context, coord.getDouble("lat"), coord.getDouble("lon"));
        return cursor;
    }
}
