/*
 * Feeds a RecyclerView of weather rows from two cursors: a daily forecast cursor whose row 0 is
 * today, and a current-conditions cursor whose first row is read. Fixed extra rows are spliced in:
 * a city photo at position 1, a static map at 5 and an animal photo at 9. getItemViewType picks
 * the row kind, onCreateViewHolder inflates its layout, and onBindViewHolder routes to a bind
 * method; day rows first map list positions to cursor rows with getFakePosition. The animal row
 * loads an image from Firebase Storage, then a sound played through one adapter-wide MediaPlayer
 * that onPause and onStop halt.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.SyncUtils;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.GlideApp;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.NetworkUtils;
import com.privotra.android.sunshine.util.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import static com.privotra.android.sunshine.util.LogUtils.LOGD;
import static com.privotra.android.sunshine.util.LogUtils.LOGE;

/**
 * {@link Adapter} exposes a list of weather forecasts
 * from a {@link android.database.Cursor} to a {@link android.support.v7.widget.RecyclerView}.
 */
public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Milliseconds an inflated extra-details panel stays attached before a posted Runnable removes
     * it.
     */
    private static final long TIME_OF_EXTRA_DETAILS_VIEW = 5000L;
    private static final String TAG = LogUtils.makeLogTag(Adapter.class);
    /**
     * Receives every click from every holder kind before the holder does its own handling.
     */
    private final AdapterOnClickHandler clickHandler;
    private Context context;
    /**
     * Row kinds returned by getItemViewType and matched in both switches; any other value makes
     * onCreateViewHolder and onBindViewHolder throw IllegalArgumentException.
     */
    private static final int VIEW_TYPE_FUTURE_DAY = 2;
    private static final int VIEW_TYPE_MAP = 3;
    private static final int VIEW_TYPE_PHOTO_ANIMALS = 4;
    private static final int VIEW_TYPE_PHOTO_MAIN = 0;
    private static final int VIEW_TYPE_TODAY = 1;
    /**
     * Daily rows read by fixed column index: 0 date, 1 high, 2 low, 3 weather id, 5 wind speed, 6
     * wind direction, 7 humidity, 8 pressure. Row 0 feeds the today card, later rows the day
     * cards. While null, getItemCount reports 0.
     */
    private Cursor cursorForecast;
    /**
     * Current conditions read from row 0 by fixed index: 1 description, 2 icon code, 3
     * temperature, 4 pressure, 5 humidity, 6 wind speed, 7 wind direction, 9 sunrise, 10 sunset.
     * May be null; each reader checks it.
     */
    private Cursor cursorNow;

    /**
     * One player shared by all animal rows; null until a sound is prepared, and set back to null
     * whenever it is released after an error.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Download URL of the last sound found for an animal row; the play icon does nothing while it
     * is null.
     */
    private String soundUrl;

    Adapter(@NonNull Context context, AdapterOnClickHandler clickHandler){
        this.context = context;
        this.clickHandler = clickHandler;
    }

    /**
     * This method is used to set the weather forecast on a Adapter if we've already
     * created one. This is handy when we get new data from the web but don't want to create a
     * new Adapter to display it.
     *
     * @param newCursor the new cursor to use as Adapters dataSource
     */
    void swapCursor (Cursor newCursor) {
        // Every row depends on this cursor, both for the count and for today's high and low, so
        // the whole list is refreshed.
        cursorForecast = newCursor;
        notifyDataSetChanged();
    }

    /**
     * This method is used to set the current weather forecast on a Adapter if we've already
     * created one. This is handy when we get new data from the web but don't want to create a
     * new Adapter to display it.
     *
     * @param newCursorNow the new cursor to use as Adapter dataSource
     */
    void swapCursorNow(Cursor newCursorNow){
        // Only the today card at position 0 reads this cursor, so just that row is rebound.
        cursorNow = newCursorNow;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,
                                                       int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Holder constructors do real work, not just view lookups: the city photo holder reads
        // preferences and may start a fetch, and the map holder builds its URL. That work
        // therefore runs once per created holder, not on every bind.
        switch (viewType){
            case VIEW_TYPE_PHOTO_MAIN:{
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_photo_main, parent, false);

                // Every row kind is made focusable so it can be reached without touch.
                view.setFocusable(true);
                viewHolder = new ViewHolderPhotoCity(view);
                break;
            }
            case VIEW_TYPE_TODAY: {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_today, parent, false);

                view.setFocusable(true);
                viewHolder = new ViewHolderToday(view);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item, parent, false);

                view.setFocusable(true);
                viewHolder = new ViewHolderFutureDay(view);
                break;
            }
            case VIEW_TYPE_MAP:{
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_map, parent, false);

                view.setFocusable(true);
                viewHolder = new ViewHolderMap(view);
                break;
            }
            case VIEW_TYPE_PHOTO_ANIMALS:{
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.list_item_photo_animals, parent, false);

                view.setFocusable(true);
                viewHolder = new ViewHolderPhotoAnimals(view);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
        return viewHolder;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int position) {
        // The kind is recomputed from the position rather than read from the holder, so the cast
        // in each case relies on getItemViewType being the same function the holder was created
        // with.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_PHOTO_MAIN:{
                ViewHolderPhotoCity viewHolderPhotoCity = (ViewHolderPhotoCity) viewHolder;
                bindViewPhotoCity(viewHolderPhotoCity);
                break;
            }
            case VIEW_TYPE_TODAY: {
                ViewHolderToday viewHolderToday = (ViewHolderToday) viewHolder;
                bindToday(viewHolderToday);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                // Day rows skip the spliced-in rows, so the list position is shifted back to a
                // forecast cursor row before binding.
                int daysPosition = getFakePosition(position);

                ViewHolderFutureDay viewHolderFutureDay = (ViewHolderFutureDay) viewHolder;
                bindFutureDay(viewHolderFutureDay, daysPosition);
                break;
            }
            case VIEW_TYPE_MAP:{
                ViewHolderMap holderMap = (ViewHolderMap) viewHolder;
                bindMapView(holderMap);
                break;
            }
            case VIEW_TYPE_PHOTO_ANIMALS:{
                ViewHolderPhotoAnimals holder = (ViewHolderPhotoAnimals) viewHolder;
                bindViewAnimals(holder);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
    }

    /**
     * Maps a list position to a forecast cursor row by subtracting the extra rows above it: the
     * photo at 1, the map at 5 and the animals at 9. Positions 2 to 4 give rows 1 to 3, positions
     * 6 to 8 give rows 4 to 6, and position 10 gives row 7. Position 0 is returned unchanged, and
     * position 1 maps to row 0 but is never a day row.
     */
    private int getFakePosition(int position) {
        if (position >= 1){
            if (position >= 1 && position < 5){
                position--;
            } else if (position >= 5 && position < 9){
                position -= 2;
            } else {
                position -= 3;
            }
        }
        return position;
    }

    private void bindViewPhotoCity(final ViewHolderPhotoCity viewHolder) {
        // The URL was fixed when the holder was built, so a recycled holder shows the same photo
        // again.
        Glide.with(viewHolder.imageViewCity)
                .load(viewHolder.url)
                .into(viewHolder.imageViewCity);
    }

    private void bindToday (final ViewHolderToday holderToday) {
        // Today's high and low come from the first forecast row, while everything below comes from
        // the current-conditions cursor.
        if (cursorForecast.moveToPosition(0)) {
            /*****************************
             *     Read high temp
             ****************************/
            double highInCelsius = cursorForecast.getDouble(1);
            String highString = Utils.formatTemperature(context, highInCelsius);
            String highA11y = context.getString(R.string.a11y_high_temp, highString);

            holderToday.highTempView.setText(highString);
            holderToday.highTempView.setContentDescription(highA11y);

            /*****************************
             *     Read low temp
             ****************************/
            double lowInCelsius = cursorForecast.getDouble(2);
            String lowString = Utils.formatTemperature(context, lowInCelsius);
            String lowA11y = context.getString(R.string.a11y_low_temp, lowString);

            holderToday.lowTempView.setText(lowString);
            holderToday.lowTempView.setContentDescription(lowA11y);
        }
        /*****************************
         *     Read temp now
         ****************************/
        if (cursorNow != null && cursorNow.moveToPosition(0)){
            // Current temperature sits in column 3 of the conditions row.
            double tempNow = cursorNow.getDouble(3);
            String tempString = Utils.formatTemperature(context, tempNow);
            holderToday.textViewNow.setText(tempString);
            String tempA11y = context.getString(R.string.a11y_temp_now, tempString);
            holderToday.textViewNow.setContentDescription(tempA11y);

            /*****************************
             *   Rotate mill wheel
             ****************************/
            float windSpeed = cursorNow.getFloat(6);
            float windDirection = cursorNow.getFloat(7);
            // Wind speed is passed through Utils.normalize before it drives the wheel's rotation,
            // and direction is passed as read.
            Utils.rotate(holderToday.millView, Utils.normalize(windSpeed), windDirection);

            /*****************************
             *     Read description
             ****************************/
            final int DESCRIPTION_INDEX = 1;
            String description = cursorNow.getString(DESCRIPTION_INDEX);
            String descriptionA11y = context.getString(R.string.a11y_forecast, description);

            holderToday.descriptionView.setText(description);
            holderToday.descriptionView.setContentDescription(descriptionA11y);

            /*****************************
             *     Read forecast icon
             ****************************/
            String conditionIcon = cursorNow.getString(2);
            String url_OWM_icon = Utils.buildUrlIconsOWM(conditionIcon);

            Glide.with(holderToday.iconView)
                    .load(url_OWM_icon)
                    .into(holderToday.iconView);

            // The stored times are multiplied by 1000, treating them as seconds and turning them
            // into milliseconds so they compare with System.currentTimeMillis.
            final long sunriseMillsUTC = cursorNow.getLong(9) * 1000L;
            final long sunsetMillsUTC = cursorNow.getLong(10) * 1000L;

            /*****************************
             *     Show, hide sun
             ****************************/
            // 0 - night, 1 - day time, 2 - sunset completed
            int sunPosition = getSunRange(sunriseMillsUTC, sunsetMillsUTC);

            // The sun panel shows only in the day band of getSunRange; the night and after-sunset
            // states both hide it.
            if (sunPosition == 1){
                holderToday.sunriseLayout.setVisibility(View.VISIBLE);
                // The sun always uses the same fixed icon code, whatever the current weather icon
                // is.
                String sun_icon_owm = Utils.buildUrlIconsOWM("01d");
                Glide.with(holderToday.sun)
                        .load(sun_icon_owm)
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                // Positioning waits 1200 ms after the icon is ready before the sun
                                // view is moved and the sunrise and sunset labels are filled.
                                // Returning false lets Glide still put the drawable into the view.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        positionSunOnHorizont(sunriseMillsUTC, sunsetMillsUTC, holderToday);
                                    }
                                }, 1200);
                                return false;
                            }
                        })
                        .into(holderToday.sun);

            } else {
                holderToday.sunriseLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindFutureDay(final ViewHolderFutureDay holderFutureDay, int position) {
        // A missing row leaves the recycled holder showing whatever it held before.
        if (cursorForecast.moveToPosition(position)) {

            /*****************************
             *     Read date
             ****************************/

            long normalizedUtcMidnight = cursorForecast.getLong(0);
            String dateString = DateUtils.getFriendlyDateString(context,
                    normalizedUtcMidnight, false);

            holderFutureDay.dateView.setText(dateString);

            /*****************************
             *     Read high temp
             ****************************/
            double highInCelsius = cursorForecast.getDouble(1);
            String highString = Utils.formatTemperature(context, highInCelsius);
            String highA11y = context.getString(R.string.a11y_high_temp, highString);

            holderFutureDay.highTempView.setText(highString);
            holderFutureDay.highTempView.setContentDescription(highA11y);

            /*****************************
             *    Read forecast icon
             ****************************/
            int weatherId = cursorForecast.getInt(3);
            // Day rows use a local drawable chosen from the numeric weather id, unlike the today
            // card, which loads an icon from a URL.
            int weatherImageId = Utils.getSmallArtResourceIdForWeatherCondition(weatherId);

            holderFutureDay.iconView.setImageResource(weatherImageId);

            /*****************************
             *     Read low temp
             ****************************/
            double lowInCelsius = cursorForecast.getDouble(2);
            String lowString = Utils.formatTemperature(context, lowInCelsius);
            String lowA11y = context.getString(R.string.a11y_low_temp, lowString);

            holderFutureDay.lowTempView.setText(lowString);
            holderFutureDay.lowTempView.setContentDescription(lowA11y);
        }
    }

    private void bindMapView ( final ViewHolderMap holderMap){
        Glide.with(holderMap.mapImageView)
                .load(holderMap.mapUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        // On failure the map view is hidden so no empty frame remains. Returning
                        // false keeps Glide's own failure handling.
                        holderMap.mapImageView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holderMap.mapImageView);
    }

    private void bindViewAnimals(final ViewHolderPhotoAnimals holder) {
        // photoNo was drawn at holder creation within the bounds of City.ANIMALS, so it is always
        // a valid index.
        final String animal = City.ANIMALS[holder.photoNo];

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        // Images live under the COMMONS folder, named after the animal with a .jpg extension.
        StorageReference ref = storageRef.child("COMMONS").child(animal + ".jpg");
        LOGD(TAG, "ref animals " + ref);

        GlideApp.with(holder.imageViewAnimal)
                .load(ref)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        LOGD(TAG, "imageViewBackgr failed to load ");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // The sound lookup starts only after the image is ready, so a row whose
                        // image fails never gets a play button.
                        tryLoadSound(animal, holder);
                        return false;
                    }
                })
                .into(holder.imageViewAnimal);
    }

    // 0 - night, 1 - day time, 2 - sunset completed
    private int getSunRange ( final long sunriseMillsUTC, final long sunsetMillsUTC){
        // Returns 2 when now is more than one hour past sunset, else 1 when now is later than
        // three hours before sunrise, else 0. Sunrise 06:00 and sunset 20:00 give 0 at 02:00, 1 at
        // 04:00 and 2 at 21:30.
        long nowUtc = System.currentTimeMillis();
        // day time spans from 3 hours before sunrise until 1 hour after sunset
        return nowUtc > sunsetMillsUTC + 3600000L ?
                2 :
                nowUtc > sunriseMillsUTC - 10800000L ?
                        1 :
                        0;
    }

    /**
     * Places the sun icon on a parabola across the horizon image according to how much of the
     * daylight span has passed, then writes the city's sunrise and sunset times.
     */
    private void positionSunOnHorizont  ( final long sunriseMillsUTC,
                                          final long sunsetMillsUTC,
                                          ViewHolderToday holderToday){
        float horizontWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_horizont_width);
        int sunDim = context.getResources().getDimensionPixelSize(R.dimen.icon_sun_size);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.sunriseLayoutPadding);

        // Before sunrise the elapsed time is negative, and after sunset it exceeds dayLight. The
        // fraction then falls outside 0 to 1 and the sun sits beyond the horizon's ends.
        long dayLight = sunsetMillsUTC - sunriseMillsUTC;
        long curentTime = System.currentTimeMillis();
        long timeSinceSunrise = curentTime - sunriseMillsUTC;
        float passedDay = (float) timeSinceSunrise / dayLight;// partea parcursa din arcul cerului
        float x = passedDay * horizontWidth;
        // parabola y = (1.3 * (x - 0.5)) ^ 2 + 0.2
        float y = (float) ((Math.pow( 1.3f * (passedDay - 0.5f), 2) + 0.2f ) * horizontWidth);
        // The icon's top-left corner is shifted by half its size to center it on the curve. The
        // layout padding is added on x only.
        holderToday.sun.setX(x - (sunDim / 2) + padding);
        holderToday.sun.setY(y - (sunDim / 2));
        // sunrise hour
        String localFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "HH mm");

        // The city offset is added and the device UTC offset subtracted before formatting, because
        // SimpleDateFormat renders in the device's default zone.
        long citySunrise = DateUtils.getCityOffsetMillis() + sunriseMillsUTC  - DateUtils.getDeviceUTCoffset() ;
        long citySunset = DateUtils.getCityOffsetMillis() + sunsetMillsUTC  - DateUtils.getDeviceUTCoffset() ;

        String sunriseHour = new SimpleDateFormat(localFormat, Locale.getDefault()).format(citySunrise);
        String sunSetHour = new SimpleDateFormat(localFormat, Locale.getDefault()).format(citySunset);

        holderToday.textViewSunrise.setText(sunriseHour);
        holderToday.textViewSunset.setText(sunSetHour);
    }

    @Override
    public int getItemCount () {
        if (cursorForecast == null){
            return 0;
        }
        return cursorForecast.getCount();
    }

    @Override
    public int getItemViewType (int position) {
        // position 0: today
        // position 1: city photo
        // position 5: map
        // position 9: animals
        // other positions: later days
        return position == 0 ?
                VIEW_TYPE_TODAY :
                position == 1 ?
                        VIEW_TYPE_PHOTO_MAIN :
                        position == 5 ?
                                VIEW_TYPE_MAP :
                                position == 9 ?
                                        VIEW_TYPE_PHOTO_ANIMALS :
                                        VIEW_TYPE_FUTURE_DAY;

    }

    /**
     * Reads cursorNow at its current row, so callers must move it to row 0 first. It fills the
     * humidity, pressure and wind views of an already attached extra_details panel inside v.
     */
    private void bindTodayExtrasToUI (View v) {
        /*****************************
         *      Read humidity
         ****************************/
        float humidity = cursorNow.getFloat(5);
        // The float humidity is passed straight into a format string resource.
        String humidityString = context.getString(R.string.format_humidity, humidity);
        TextView humidityTextView = v.findViewById(R.id.humidity);

        TextView humidityLabel = v.findViewById(R.id.humidity_label);

        String humidityA11y = context.getString(R.string.a11y_humidity, humidityString);

        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        /*****************************
         *      Read pressure
         ****************************/
        float pressure = cursorNow.getFloat(4);
        String pressureString = context.getString(R.string.format_pressure, pressure);
        String pressureA11y = context.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);

        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        /*****************************
         *       Read wind
         ****************************/
        float windSpeed = cursorNow.getFloat(6);
        float windDirection = cursorNow.getFloat(7);
        // Wind speed and direction are combined into one display string.
        String windString = Utils.getFormattedWind(context, windSpeed, windDirection);
        String windA11y = context.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);
        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);

        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);
    }

    /**
     * Same job as bindTodayExtrasToUI, but from the forecast cursor's current row with its own
     * column order: humidity 7, pressure 8, wind 5 and 6. The caller must position the cursor
     * first.
     */
    private void bindExtrasToUI (View v) {
        /*****************************
         *      Read humidity
         ****************************/
        float humidity = cursorForecast.getFloat(7);
        String humidityString = context.getString(R.string.format_humidity, humidity);
        TextView humidityTextView = v.findViewById(R.id.humidity);

        TextView humidityLabel = v.findViewById(R.id.humidity_label);

        String humidityA11y = context.getString(R.string.a11y_humidity, humidityString);

        humidityTextView.setText(humidityString);
        humidityTextView.setContentDescription(humidityA11y);
        humidityLabel.setContentDescription(humidityA11y);

        /*****************************
        *      Read pressure
        ****************************/
        float pressure = cursorForecast.getFloat(8);
        String pressureString = context.getString(R.string.format_pressure, pressure);
        String pressureA11y = context.getString(R.string.a11y_pressure, pressureString);
        TextView pressureTextView = v.findViewById(R.id.pressure);
        TextView pressureLabel = v.findViewById(R.id.pressure_label);

        pressureTextView.setText(pressureString);
        pressureTextView.setContentDescription(pressureA11y);
        pressureLabel.setContentDescription(pressureA11y);

        /*****************************
        *       Read wind
        ****************************/
        float windSpeed = cursorForecast.getFloat(5);
        float windDirection = cursorForecast.getFloat(6);
        String windString = Utils.getFormattedWind(context, windSpeed, windDirection);
        String windA11y = context.getString(R.string.a11y_wind, windString);
        TextView windLabel = v.findViewById(R.id.wind_label);
        TextView windSpeedTextView = v.findViewById(R.id.wind_measurement);

        windSpeedTextView.setText(windString);
        windSpeedTextView.setContentDescription(windA11y);
        windLabel.setContentDescription(windA11y);
    }

    /**
     * Picks a photo reference by index in the set's iteration order and builds its URL. An empty
     * set yields null. photoNumber must be below the set's size, or the array access throws.
     */
    private URL getCityPhotoURL(final int photoNumber, Set<String> photosRefs){
        URL url = null;
        if (!photosRefs.isEmpty()){
            Object[] array = photosRefs.toArray();
            String ref = (String) array[photoNumber];
            url = NetworkUtils.buildPhotoGmapUrl(ref, context);
        }
        return url;
    }

    /**
     * An on-click handler to allow clicking on the ViewHolder item
     */
    interface AdapterOnClickHandler {
        /**
         * Receives the clicked view itself, not a position or data item.
         */
        void onClick (View v);
    }

    void onPause() {
        // Pausing plus seeking to 0 makes the next start play from the beginning.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    void onStop(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }

    /**
     * Holds the today card's views. A tap on the card's linear layout shows the current-conditions
     * details for a few seconds.
     */
    class ViewHolderToday extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView textViewNow;
        TextView textViewSunrise;
        TextView textViewSunset;
        TextView descriptionView;
        TextView highTempView;
        TextView lowTempView;

        ImageView sun;
        ImageView horizont;
        ImageView millView;
        View sunriseLayout;

        ViewHolderToday (View view) {
            super(view);

            iconView = view.findViewById(R.id.weather_icon);
            sun =  view.findViewById(R.id.icon_sun);
            horizont =  view.findViewById(R.id.horizont);
            millView =  view.findViewById(R.id.mill);

            sunriseLayout = view.findViewById(R.id.sunriseLayout);

            textViewNow = view.findViewById(R.id.tempNow);
            textViewSunrise = view.findViewById(R.id.sunriseTextView);
            textViewSunset = view.findViewById(R.id.sunsetTextView);
            descriptionView = view.findViewById(R.id.weather_description);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            // The click listener sits on linearLayoutToday, and onClick casts the clicked view to
            // LinearLayout, so that id must stay a LinearLayout.
            view.findViewById(R.id.linearLayoutToday).setOnClickListener(this);
        }

        @Override
        public void onClick (View v) {
            clickHandler.onClick(v);
            final LinearLayout linearLayout = (LinearLayout) v;
            // A panel that is already shown blocks a second one, so repeated taps within the five
            // seconds add nothing.
            if (linearLayout.findViewById(R.id.extra_details) == null) {
                    if (cursorNow != null && cursorNow.moveToPosition(0) ) {

                        final View details = LayoutInflater.from(linearLayout.getContext())
                                .inflate(R.layout.extra_details, linearLayout, false);
                        linearLayout.addView(details);
                        // This binds after moveToPosition(0) in the condition above, which
                        // bindTodayExtrasToUI depends on.
                        bindTodayExtrasToUI(linearLayout);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The panel is removed only if it is still found, in case it was
                                // detached meanwhile.
                                if (linearLayout.findViewById(R.id.extra_details) != null) {
                                    linearLayout.removeView(details);
                                }
                            }
                        }, TIME_OF_EXTRA_DETAILS_VIEW);
                    }
            }
        }
    }

    /**
     * Holds one forecast day's views. A tap shows that day's extra details for a few seconds.
     */
    class ViewHolderFutureDay extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView iconView;
        final TextView dateView;
        final TextView highTempView;
        final TextView lowTempView;
        LinearLayout linearLayout;

        ViewHolderFutureDay(final View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            dateView = view.findViewById(R.id.dateView);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);


            view.findViewById(R.id.linearLayoutFutureDay).setOnClickListener(this);
            linearLayout = view.findViewById(R.id.linearLayoutFutureDay);
        }

        @Override
        public void onClick (View v) {
            clickHandler.onClick(v);
            if (v.findViewById(R.id.extra_details) == null) {
                // The holder's current adapter position is mapped again here, so the panel
                // reflects the row the holder shows now, not the row it was first bound to.
                int fakePosition = getFakePosition(getAdapterPosition());
                if (cursorForecast.moveToPosition(fakePosition)) {
                    final LinearLayout linearLayout = (LinearLayout) v;
                    final View details = LayoutInflater.from(v.getContext())
                            .inflate(R.layout.extra_details, linearLayout, false);
                    linearLayout.addView(details);

                    bindExtrasToUI(v);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout.removeView(details);
                        }
                    }, TIME_OF_EXTRA_DETAILS_VIEW);
                }
            }
        }
    }

    /**
     * Holds the city photo. Its constructor chooses which stored photo reference to show and
     * starts fetching references when they are missing or outdated.
     */
    class ViewHolderPhotoCity extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageViewCity;
        URL url;
        int cityPhotoNo;

        ViewHolderPhotoCity ( View view) {
            super(view);
            imageViewCity = view.findViewById(R.id.imageViewCityMain);
            Set<String> photosRefs = Preferences.getRefsPhotosGmap(context);

            // With no stored references, a fetch for the fixed place id is started and the photo
            // is retried once after a delay. The click listener is attached only when that retry
            // finds references.
            if (photosRefs == null) {
                LOGE(TAG, "photoRefs == null");
                String googlePlaceID_Craiova = "ChIJk6rAHJkNIGARyzbbcxSRTrI";
                SyncUtils.startGettingPhotoRefs(context, googlePlaceID_Craiova);
                trySettingPhotoDelayed();
            } else {
                // restart service if updateTimes is old
                if (DateUtils.oldPhotoRefs(context)) {
                    String googlePlaceID_Craiova = "ChIJk6rAHJkNIGARyzbbcxSRTrI";
                    SyncUtils.startGettingPhotoRefs(context, googlePlaceID_Craiova);
                }

                Random random = new Random();
                // A random index within the set's size; for five references that is 0 to 4. An
                // empty set gives index 0, which getCityPhotoURL turns into a null URL.
                cityPhotoNo = photosRefs.isEmpty() ? 0 : random.nextInt(photosRefs.size());
                url = getCityPhotoURL(cityPhotoNo, photosRefs);
                imageViewCity.setOnClickListener(ViewHolderPhotoCity.this);

            }
        }

        @Override
        public void onClick(View view) {
            clickHandler.onClick(view);
        }

        /**
         * Logs the weather and photo coordinates and shows a long toast when the latitude or
         * longitude difference exceeds 0.2.
         */
        private void coordCheck(){
            double[] coordLocationOWM  = Preferences.getLocationCoordinatesOWM(context);
            double[] coordGmaps  = Preferences.getCoordinatesPlacePhotosGmaps(context);

            LOGD(TAG, "OWM place of weather: lat " + coordLocationOWM[0] + "  lng " + coordLocationOWM[1]);
            LOGD(TAG, "Gmaps place of photos: lat " + coordGmaps[0] + "  lng " + coordGmaps[1]);

            double difLat = coordLocationOWM[0] - coordGmaps[0];
            double difLng = coordLocationOWM[1] - coordGmaps[1];

            if (difLat > 0.2f || difLng > 0.2f){
                Toast.makeText(context, "PROBLEMA! Coordonatele nu se potrivesc" +
                                "\nOWM  lat " + coordLocationOWM[0] + "  lon " + coordLocationOWM[1] +
                                "\nGMap lat " + coordGmaps[0] + "  lon " + coordGmaps[1]
                        ,Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Retries setting the city photo once the photo references had time to be fetched.
         */
        private void trySettingPhotoDelayed () {
                // Runs once after 4000 ms. If references are still absent, it only logs, and the
                // photo stays unset for this holder.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Set<String> photosRefs = Preferences.getRefsPhotosGmap(context);
                        if (photosRefs != null) {
                            // The retry always uses the first reference rather than a random one.
                            url = getCityPhotoURL(0, photosRefs);
                            bindViewPhotoCity(ViewHolderPhotoCity.this);
                            imageViewCity.setOnClickListener(ViewHolderPhotoCity.this);
                        } else {
                            LOGE(TAG, "photoRefs == null");
                        }
                    }
                }, 4000);
        }
    }

    /**
     * Holds the static map row. Its image URL is built once in the constructor from the stored
     * weather coordinates.
     */
    class ViewHolderMap extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView mapImageView;
        String mapUrl;
        ImageView iconShortcutMap;
        ViewHolderMap( View view) {
            super(view);
            mapImageView = view.findViewById(R.id.imageViewMap);
            iconShortcutMap = view.findViewById(R.id.mapShortcut);

            // Element 0 is latitude and element 1 is longitude, as used for the map center.
            double[] locationCoordinatesOWM = Preferences.getLocationCoordinatesOWM(context);

            String mapWidth = String.valueOf(context.getResources().getDimensionPixelSize(R.dimen.map_width));
            String mapHeight = String.valueOf(context.getResources().getDimensionPixelSize(R.dimen.map_height));
            // Zoom and pixel size go into the Static Maps query alongside the center, for example
            // center=lat,lng&zoom=12&size=600x300.
            final int mapZoom = 12;

            mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center="  +
                    Double.toString(locationCoordinatesOWM[0])+ "," +
                    Double.toString(locationCoordinatesOWM[1])  + "&zoom=" +
                    String.valueOf(mapZoom) + "&size=" + mapWidth + "x" + mapHeight +
                    "&key=" + context.getString(R.string.google_maps_key);

            // the API key is left out of the log
            LOGD(TAG, "map url " + mapUrl.substring(0, mapUrl.indexOf("&key=")));
            mapImageView.setOnClickListener(this);
            iconShortcutMap.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickHandler.onClick(view);
            // The shortcut icon is revealed on the first tap on either the map or the icon.
            iconShortcutMap.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds the animal photo row and its play icon. The animal is chosen once, at random, when the
     * holder is created.
     */
    class ViewHolderPhotoAnimals extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageViewAnimal;
        ImageView iconPlay;
        int photoNo;

        ViewHolderPhotoAnimals( View view) {
            super(view);
            imageViewAnimal = view.findViewById(R.id.imageViewAnimals);
            iconPlay = view.findViewById(R.id.ic_action_play);

            photoNo = new Random().nextInt(City.ANIMALS.length);

            imageViewAnimal.setOnClickListener(this);
            iconPlay.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickHandler.onClick(v);
            switch (v.getId()){
                // An image tap does nothing beyond the shared click handler.
                case R.id.imageViewAnimals:{
                    break;
                }
                case R.id.ic_action_play:{
                    // soundUrl is adapter-wide, so this plays the most recently found sound.
                    if (soundUrl != null){
                        startStopMediaPlayer(soundUrl, iconPlay);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Resolves the animal's sound to a download URL. Success stores the URL and prepares the
     * player; failure hides the play icon and discards any existing player.
     */
    private void tryLoadSound(String soundName, final ViewHolderPhotoAnimals holder) {
        StorageReference storageReference = Utils.getSoundReference(soundName);

        // Both listeners run asynchronously, after this method has returned.
        storageReference.getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        soundUrl = uri.toString();
                         prepareMediaPlayer(soundUrl, holder.iconPlay);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LOGE(TAG, "no sound or download sound failed");
                        holder.iconPlay.setVisibility(View.GONE);

                        if (mediaPlayer != null){
                                mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
    }

    /**
     * Creates the shared player or resets the existing one, then prepares it asynchronously. The
     * play icon becomes visible only when preparation finishes. If the data source cannot be set,
     * the player is released and left null.
     */
    private void prepareMediaPlayer(String soundUrl, final ImageView iconPlay){
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        } else {
            // A reset is needed before a new data source can be set on a player that was used
            // before.
            mediaPlayer.reset();
        }

        try {
            mediaPlayer.setDataSource(soundUrl);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                iconPlay.setVisibility(View.VISIBLE);
            }
        });
        // The deprecated stream type is set first and then overridden by audio attributes marking
        // the sound as media music.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());

        // On completion the sound rewinds so the next start replays it, and
        // MainActivity.loadOrShowInterstitial is called.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
                MainActivity.loadOrShowInterstitial(context);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mediaPlayer.release();
                mediaPlayer = null;
                // Returning true marks the error handled, so the completion listener is not also
                // called. The field is nulled so the next play tap prepares a fresh player.
                return true;
            }
        });
        mediaPlayer.prepareAsync();
    }

    /**
     * Toggles playback from the play icon. With no player, the next tap only prepares one, so
     * playback needs another tap once the icon reappears. A playing sound is paused and rewound,
     * acting as stop.
     */
    private void startStopMediaPlayer(String soundUrl, final ImageView iconPlay) {
        if (mediaPlayer == null){
            prepareMediaPlayer(soundUrl, iconPlay);
        } else {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            } else {
                try {
                    mediaPlayer.start();
                }catch (IllegalStateException e){
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

}
