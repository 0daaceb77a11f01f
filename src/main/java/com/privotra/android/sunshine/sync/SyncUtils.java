/*
 * Fetches a Google Places place's details on a background thread and collects the place's photo
 * references. It stores them in Preferences with the place's location and the current time, and
 * DateUtils.oldPhotoRefs later compares that time against a seven-day limit.
 */
package com.privotra.android.sunshine.sync;

import android.content.Context;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import static com.privotra.android.sunshine.util.LogUtils.LOGE;

/**
 * Fetches in the background what the app keeps: the city photo references.
 */
public class SyncUtils {

    private static final String TAG = LogUtils.makeLogTag(SyncUtils.class);

    /**
     * Asks Google Places for the place's details and stores its photo references and location.
     * A failed answer stores nothing.
     */
    public static void startGettingPhotoRefs(Context context, final String placeId) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(NetworkUtils.getResponseFromHttpUrl(
                            NetworkUtils.buildPlaceDetailsUrl(placeId, appContext)))
                            .getJSONObject("result");
                    // A place with no photos, or an answer without result, throws JSONException,
                    // so nothing is stored.
                    JSONArray photos = result.getJSONArray("photos");
                    // A set, so a reference listed twice is kept once.
                    Set<String> refs = new HashSet<>();
                    for (int i = 0; i < photos.length(); i++) {
                        refs.add(photos.getJSONObject(i).getString("photo_reference"));
                    }
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    // All four values go in one edit, so references, coordinates and timestamp
                    // change together.
                    Preferences.setRefsPhotosGmap(appContext, refs,
                            location.getDouble("lat"), location.getDouble("lng"));
                } catch (IOException | JSONException e) {
                    // A failed fetch keeps any earlier references and their stored time.
                    LOGE(TAG, "photo references not fetched: " + e);
                }
            }
        }).start();
    }
}
