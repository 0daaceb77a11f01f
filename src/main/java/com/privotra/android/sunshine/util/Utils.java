package com.privotra.android.sunshine.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.privotra.android.sunshine.R;

import static com.privotra.android.sunshine.util.LogUtils.LOGE;

/**
 * Formatting of the weather, the condition art, the mill and the animal sounds.
 */
public class Utils {

    private static final String TAG = LogUtils.makeLogTag(Utils.class);
    private static final String OWM_IMAGES = "https://openweathermap.org";
    /** Wind speed (m/s) from which the mill turns at its fastest. */
    private static final float MAX_WIND_SPEED = 20f;
    private static final long SLOWEST_TURN_MILLIS = 8000L;
    private static final long FASTEST_TURN_MILLIS = 500L;
    /**
     * Eight points 45° apart, starting at north and going clockwise.
     */
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static String formatTemperature(Context context, double celsius) {
        return context.getString(R.string.format_temperature, celsius);
    }

    /** The wind speed in m/s and the compass point that the wind blows from. */
    public static String getFormattedWind(Context context, float windSpeed, float degrees) {
        // Rounds to the nearest point, and the modulo folds 360° back onto N. For example, 100° →
        // 2.2 → 2 → "E", and 350° → 7.8 → 8 → 0 → "N".
        String direction = COMPASS[Math.round(degrees / 45f) % COMPASS.length];
        return context.getString(R.string.format_wind, windSpeed, direction);
    }

    /** The wind speed as a share of MAX_WIND_SPEED, from 0 to 1. */
    public static float normalize(float windSpeed) {
        // Capped at 1. For example, 10 m/s gives 0.5 and 30 m/s gives 1.
        return Math.min(windSpeed / MAX_WIND_SPEED, 1f);
    }

    /**
     * Keeps the mill turning, one turn in SLOWEST_TURN_MILLIS when calm down to FASTEST_TURN_MILLIS
     * in the strongest wind; clockwise for wind from the east half, else counterclockwise.
     */
    public static void rotate(ImageView mill, float normalizedWind, float windDirection) {
        // Positive degrees turn clockwise, about the image's centre. Each call starts a new
        // animation in place of the view's current one.
        RotateAnimation rotation = new RotateAnimation(0f, windDirection < 180f ? 360f : -360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Linear between the two limits. For example, a normalized wind of 0.5 gives 8000 − 0.5 ×
        // 7500 = 4250 ms per turn.
        rotation.setDuration((long) (SLOWEST_TURN_MILLIS
                - normalizedWind * (SLOWEST_TURN_MILLIS - FASTEST_TURN_MILLIS)));
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        mill.startAnimation(rotation);
    }

    /** The OpenWeatherMap image of an icon code such as 01d. */
    public static String buildUrlIconsOWM(String iconCode) {
        return NetworkUtils.buildUrl(OWM_IMAGES, "/img/w/" + iconCode + ".png").toString();
    }

    /** The art of an OpenWeatherMap condition id, by the id's group. */
    public static int getSmallArtResourceIdForWeatherCondition(int weatherId) {
        // The hundreds digit is the condition group. For example, 802 falls in group 8 and is
        // neither 800 nor 801, so it gets art_clouds.
        switch (weatherId / 100) {
            case 2:
                return R.drawable.art_storm;
            case 3:
                return R.drawable.art_light_rain;
            case 5:
                return R.drawable.art_rain;
            case 6:
                return R.drawable.art_snow;
            case 7:
                return R.drawable.art_fog;
            case 8:
                return weatherId == 800 ? R.drawable.art_clear
                        : weatherId == 801 ? R.drawable.art_light_clouds : R.drawable.art_clouds;
            default:
                // Groups without art, such as 4 or 9, are logged and drawn as clouds.
                LOGE(TAG, "unknown weather id " + weatherId);
                return R.drawable.art_clouds;
        }
    }

    /** The sound beside the animal's picture in storage. */
    public static StorageReference getSoundReference(String animal) {
        return FirebaseStorage.getInstance().getReference().child("COMMONS").child(animal + ".mp3");
    }
}
