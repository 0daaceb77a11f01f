package com.privotra.android.sunshine.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.privotra.android.sunshine.City;

import java.util.Set;

/**
 * What the app keeps between runs: the weather place's coordinates and the city photo references.
 */
public class Preferences {

    private static final String PREFERENCES = "sunshine";
    private static final String KEY_OWM_LAT = "owm_lat";
    private static final String KEY_OWM_LON = "owm_lon";
    private static final String KEY_GMAP_LAT = "gmap_lat";
    private static final String KEY_GMAP_LON = "gmap_lon";
    private static final String KEY_PHOTO_REFS = "photo_refs";
    private static final String KEY_PHOTO_REFS_TIME = "photo_refs_time";

    /**
     * Every value lives in one private file, "sunshine", which tests also write directly.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences has no double, so each coordinate is kept as the long of its bits, which
     * round-trips exactly. A missing key yields City's coordinate.
     */
    private static double[] getCoordinates(Context context, String keyLat, String keyLon) {
        SharedPreferences preferences = get(context);
        return new double[]{
                Double.longBitsToDouble(preferences.getLong(keyLat, Double.doubleToLongBits(City.LATITUDE))),
                Double.longBitsToDouble(preferences.getLong(keyLon, Double.doubleToLongBits(City.LONGITUDE)))};
    }

    /** The coordinates of the weather place that OpenWeatherMap answered for; the city's until then. */
    public static double[] getLocationCoordinatesOWM(Context context) {
        return getCoordinates(context, KEY_OWM_LAT, KEY_OWM_LON);
    }

    /**
     * Called from getNowCursor on the weather thread. apply updates memory at once and writes to
     * disk later.
     */
    public static void setLocationCoordinatesOWM(Context context, double lat, double lon) {
        get(context).edit()
                .putLong(KEY_OWM_LAT, Double.doubleToLongBits(lat))
                .putLong(KEY_OWM_LON, Double.doubleToLongBits(lon))
                .apply();
    }

    /** The coordinates of the place that the city photos are of; the city's until then. */
    public static double[] getCoordinatesPlacePhotosGmaps(Context context) {
        // Written only by setRefsPhotosGmap, in the same edit as the references.
        return getCoordinates(context, KEY_GMAP_LAT, KEY_GMAP_LON);
    }

    /** The stored Google Places photo references, or null while none are stored. */
    public static Set<String> getRefsPhotosGmap(Context context) {
        return get(context).getStringSet(KEY_PHOTO_REFS, null);
    }

    /**
     * The epoch milliseconds stamped when the references were stored. It is 0 when none were ever
     * stored, so oldPhotoRefs then finds them old.
     */
    public static long getTimeRefsPhotosGmap(Context context) {
        return get(context).getLong(KEY_PHOTO_REFS_TIME, 0L);
    }

    /** Stores the photo references with their place's coordinates and the time they were stored. */
    public static void setRefsPhotosGmap(Context context, Set<String> refs, double lat, double lng) {
        get(context).edit()
                .putStringSet(KEY_PHOTO_REFS, refs)
                .putLong(KEY_GMAP_LAT, Double.doubleToLongBits(lat))
                .putLong(KEY_GMAP_LON, Double.doubleToLongBits(lng))
                .putLong(KEY_PHOTO_REFS_TIME, System.currentTimeMillis())
                .apply();
    }
}
