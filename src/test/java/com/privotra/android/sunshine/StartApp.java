/*
 * Launches the app once, waits until the photo references are saved and the photo row's retry has
 * had time to run, then prints one line for each list position and draws the window into
 * target/screen.png. describe turns each holder into text by its row type, reading the same public
 * holder fields the tests read, and prints a position with no holder as not on screen. Native
 * graphics mode is set so that drawing the decor view produces real pixels.
 */
package com.privotra.android.sunshine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privotra.android.sunshine.data.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, against the stand-ins of stubs/,
 * prints what each row shows and saves the screen as target/screen.png. Not part of the tests:
 * run it with mvn -q test-compile exec:exec (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void start() throws Exception {
        final MainActivity activity = AppRun.launchLoaded();
        // Preferences holds the photo references only once they have been fetched, and waiting for
        // them keeps the photo row from being described before it can load.
        AppRun.waitUntil(() -> Preferences.getRefsPhotosGmap(RuntimeEnvironment.getApplication()) != null);
        // the photo row tries again 4 s after it asked for the photo references
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // holder is null for positions not laid out on screen, which describe reports instead
            // of failing.
            RecyclerView.ViewHolder holder = AppRun.holder(activity, position);
            System.out.println(position + ": " + describe(holder));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/screen.png");
    }

    private static String describe(RecyclerView.ViewHolder holder) throws Exception {
        if (holder == null) {
            return "not on screen";
        }
        if (holder instanceof Adapter.ViewHolderToday) {
            Adapter.ViewHolderToday today = (Adapter.ViewHolderToday) holder;
            return "today: now " + today.textViewNow.getText() + ", " + today.descriptionView.getText()
                    + ", high " + today.highTempView.getText() + ", low " + today.lowTempView.getText()
                    + ", icon " + loaded(AppRun.glideLoaded(today.iconView))
                    + (today.sunriseLayout.getVisibility() == View.VISIBLE
                    ? ", sunrise " + text(today.textViewSunrise) + ", sunset " + text(today.textViewSunset)
                    : ", sun strip hidden (not day time)");
        }
        if (holder instanceof Adapter.ViewHolderFutureDay) {
            Adapter.ViewHolderFutureDay day = (Adapter.ViewHolderFutureDay) holder;
            return day.dateView.getText() + ": high " + day.highTempView.getText()
                    + ", low " + day.lowTempView.getText();
        }
        if (holder instanceof Adapter.ViewHolderPhotoCity) {
            Adapter.ViewHolderPhotoCity photo = (Adapter.ViewHolderPhotoCity) holder;
            return "city photo " + loaded(AppRun.glideLoaded(photo.imageViewCity)) + " from " + photo.url
                    + ", references stored: " + Preferences.getRefsPhotosGmap(photo.imageViewCity.getContext());
        }
        if (holder instanceof Adapter.ViewHolderMap) {
            Adapter.ViewHolderMap map = (Adapter.ViewHolderMap) holder;
            return "map " + loaded(AppRun.glideLoaded(map.mapImageView))
                    + (map.mapImageView.getVisibility() == View.VISIBLE ? "" : ", hidden")
                    + " from " + map.mapUrl.substring(0, map.mapUrl.indexOf("&key="));
        }
        // Any holder that is none of the four types above is treated as an animal row, and any
        // other type throws ClassCastException here.
        final Adapter.ViewHolderPhotoAnimals animal = (Adapter.ViewHolderPhotoAnimals) holder;
        // photoNo indexes City.ANIMALS to name the animal shown.
        String picture = "animal " + City.ANIMALS[animal.photoNo] + " picture "
                + loaded(AppRun.glideLoaded(animal.imageViewAnimal));
        // Blocks until the play icon leaves GONE, so the returned line always reports it shown.
        AppRun.waitUntil(() -> animal.iconPlay.getVisibility() != View.GONE);
        return picture + ", play icon shown";
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String loaded(boolean loaded) {
        return loaded ? "loaded" : "failed to load";
    }
}
