package com.privotra.android.sunshine.util;

import android.content.Context;
import android.net.Uri;

import com.privotra.android.sunshine.City;
import com.privotra.android.sunshine.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import static com.privotra.android.sunshine.util.LogUtils.LOGE;

/**
 * The URLs of OpenWeatherMap and Google Places that the app asks, and the asking.
 */
public class NetworkUtils {

    /**
     * JVM system property that points every URL the app builds at another server, such as the
     * stand-in in stubs/ (http://127.0.0.1:PORT). Unset, the real hosts are asked.
     */
    public static final String STAND_IN_PROPERTY = "sunshine.standin";

    private static final String TAG = LogUtils.makeLogTag(NetworkUtils.class);
    private static final String OWM_API = "https://api.openweathermap.org";
    private static final String GOOGLE_API = "https://maps.googleapis.com";
    /**
     * Sent as cnt, so the forecast answer holds this many days, one cursor row each.
     */
    private static final String FORECAST_DAYS = "14";

    /** host + path with the query's name, value pairs, or host replaced by the stand-in's. */
    static URL buildUrl(String host, String path, String... query) {
        Uri.Builder builder = Uri.parse(System.getProperty(STAND_IN_PROPERTY, host) + path).buildUpon();
        // query holds name, value pairs, so an odd count throws on the missing value. The builder
        // percent-encodes the values.
        for (int i = 0; i < query.length; i += 2) {
            builder.appendQueryParameter(query[i], query[i + 1]);
        }
        try {
            return new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            LOGE(TAG, "bad url " + e.getMessage());
            return null;
        }
    }

    /** The current weather at the city, in metric units. */
    public static URL buildWeatherUrl(Context context) {
        return buildUrl(OWM_API, "/data/2.5/weather", "lat", String.valueOf(City.LATITUDE),
                "lon", String.valueOf(City.LONGITUDE), "units", "metric",
                "appid", context.getString(R.string.owm_api_key));
    }

    /** The daily forecast at the city from today on, in metric units. */
    public static URL buildForecastUrl(Context context) {
        return buildUrl(OWM_API, "/data/2.5/forecast/daily", "lat", String.valueOf(City.LATITUDE),
                "lon", String.valueOf(City.LONGITUDE), "units", "metric", "cnt", FORECAST_DAYS,
                "appid", context.getString(R.string.owm_api_key));
    }

    /** The Google Places details of a place: its photos and location. */
    public static URL buildPlaceDetailsUrl(String placeId, Context context) {
        return buildUrl(GOOGLE_API, "/maps/api/place/details/json", "place_id", placeId,
                "fields", "photos,geometry", "key", context.getString(R.string.google_maps_key));
    }

    /** The Google Places photo of a reference, as wide as the screen. */
    public static URL buildPhotoGmapUrl(String ref, Context context) {
        // The display's width in pixels, so the photo is fetched no wider than the screen.
        return buildUrl(GOOGLE_API, "/maps/api/place/photo",
                "maxwidth", String.valueOf(context.getResources().getDisplayMetrics().widthPixels),
                "photoreference", ref, "key", context.getString(R.string.google_maps_key));
    }

    /** The whole answer as text; an answer other than 200 OK is an IOException. */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Checked before reading, since getInputStream throws on error codes. Any code other
            // than 200 fails, 204 included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url.getPath());
            }
            InputStream in = connection.getInputStream();
            // "\\A" matches only at the start of the input, so the one token is the whole body. An
            // empty body gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // Runs on success and on every throw, including the HTTP-code one.
            connection.disconnect();
        }
    }
}
