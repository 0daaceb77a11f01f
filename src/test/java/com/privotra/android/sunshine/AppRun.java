package com.privotra.android.sunshine;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.privotra.android.sunshine.util.NetworkUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do: MainActivity against the stand-ins of stubs/.
 */
class AppRun {

    /**
     * Paths are relative to the working directory of the test run.
     */
    static final File ANSWERS = new File("stubs/answers");
    static final File STORAGE = new File("stubs/storage");

    private static ApiServer server;

    /** Launches MainActivity asking the stand-in that answers from the given folder. */
    static ActivityController<MainActivity> launch(File answers) throws Exception {
        // Robolectric's media player, the device's here, is told of the sounds in storage
        for (String animal : City.ANIMALS) {
            // Robolectric's player plays only data sources it was told of. At 1000 ms long with no
            // preparation delay, a sound ends within the tests' 2 s idle.
            File sound = new File(STORAGE, "COMMONS/" + animal + ".mp3").getAbsoluteFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(sound).toString()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        server = new ApiServer(answers);
        // Set before the activity is built, since onCreate already asks for the weather.
        System.setProperty(NetworkUtils.STAND_IN_PROPERTY, server.url());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Launches against the sample answers and waits until the rows are on screen. */
    static MainActivity launchLoaded() throws Exception {
        return waitLoaded(launch(ANSWERS).get());
    }

    static MainActivity waitLoaded(MainActivity activity) throws Exception {
        waitUntil(() -> holder(activity, 0) != null);
        return activity;
    }

    static void stop() {
        // Both properties are cleared so the next test starts without them. Glide is torn down so
        // each test gets a fresh instance.
        server.stop();
        System.clearProperty(NetworkUtils.STAND_IN_PROPERTY);
        System.clearProperty("sunshine.storage");
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Limit of 15 s. Each pass runs posted main-thread work, such as the runOnUiThread
        // hand-over, and sleeps 20 ms for the background threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until Glide's request into the view has ended; true when it loaded. */
    static boolean glideLoaded(ImageView view) throws Exception {
        // Glide keeps its request as the view's tag. Waiting for failure as well makes a failed
        // load return false instead of timing out.
        waitUntil(() -> view.getTag() != null
                && (((Request) view.getTag()).isComplete() || ((Request) view.getTag()).isFailed()));
        return ((Request) view.getTag()).isComplete();
    }

    static RecyclerView.ViewHolder holder(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        // null until that row is laid out, which is why waitLoaded polls row 0.
        return list.findViewHolderForAdapterPosition(position);
    }
}
