/*
 * Shows the forecast list: onCreate builds the RecyclerView with an Adapter and starts
 * loadWeather, whose background thread fetches the daily forecast and then the current weather
 * from OpenWeatherMap, parses both into cursors and hands them to the adapter on the main thread.
 * Parsing the current weather also stores the answered coordinates, which onClick later reads to
 * open a map app. Pause and stop of the activity are passed on to the adapter. One static
 * interstitial ad is shared by every caller of loadOrShowInterstitial.
 */
package com.privotra.android.sunshine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.NetworkUtils;
import com.privotra.android.sunshine.util.OpenWeatherJsonUtils;

import org.json.JSONException;

import java.io.IOException;

import static com.privotra.android.sunshine.util.LogUtils.LOGE;

/**
 * The main screen: today's weather, the days ahead, the city photo, the map and an animal.
 */
public class MainActivity extends Activity implements Adapter.AdapterOnClickHandler {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);
    /**
     * Static, so one ad and its loaded state outlive any single activity instance.
     */
    private static InterstitialAd interstitialAd;
    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = findViewById(R.id.recyclerview_forecast);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Adapter(this, this);
        recyclerView.setAdapter(adapter);

        // Runs on every onCreate, so a recreated activity fetches again.
        loadWeather();
    }

    /**
     * Loads the current weather and the forecast in the background and hands them to the adapter.
     * A failed load leaves the list as it was.
     */
    private void loadWeather() {
        // The thread may outlive this activity, so it holds the application context instead.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Cursor forecast = OpenWeatherJsonUtils.getForecastCursor(
                            NetworkUtils.getResponseFromHttpUrl(NetworkUtils.buildForecastUrl(context)));
                    final Cursor now = OpenWeatherJsonUtils.getNowCursor(context,
                            NetworkUtils.getResponseFromHttpUrl(NetworkUtils.buildWeatherUrl(context)));
                    // Both answers must parse before either cursor is swapped in, and RecyclerView
                    // adapters may only be changed on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.swapCursor(forecast);
                            adapter.swapCursorNow(now);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Also catches answers other than 200 OK, which getResponseFromHttpUrl turns
                    // into IOException.
                    LOGE(TAG, "weather not loaded: " + e);
                }
            }
        }).start();
    }

    /** A tap on the map's shortcut opens the weather place in a map app. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mapShortcut) {
            // Coordinates {44.32, 23.8} give the URI geo:44.32,23.8.
            double[] coordinates = Preferences.getLocationCoordinatesOWM(this);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + coordinates[0] + "," + coordinates[1])));
        }
    }

    /** Shows the interstitial when one is loaded, else loads one. */
    static void loadOrShowInterstitial(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        }
        // The first call only starts loading; a later call shows the ad once it has loaded.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop();
    }
}
