/*
 * Robolectric tests that launch MainActivity through AppRun against the local ApiServer answers
 * and the storage files in stubs/, then check the adapter rows at position 1 (city photo), 5 (map)
 * and 9 (animal). The photo tests seed or wait on the references in Preferences. The sound tests
 * drive the adapter's MediaPlayer through the play icon and the activity lifecycle. After each
 * test AppRun.stop stops the server, clears the system properties and tears Glide down, so neither
 * the server nor those properties carry into the next test.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privotra.android.sunshine.data.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city photo, map and animal rows, with the stand-ins of stubs/ for Places and storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRowsTest {

    /**
     * The references listed by the Places answer in stubs/answers; a fetch counts as done once
     * exactly this set is stored.
     */
    private static final Set<String> STAND_IN_REFS = Set.of("stand-in-photo-1", "stand-in-photo-2");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() {
        AppRun.stop();
    }

    @Test
    public void photoRowFetchesReferencesThenShowsPhotoFourSecondsLater() throws Exception {
        MainActivity activity = AppRun.launchLoaded();
        AppRun.waitUntil(() -> STAND_IN_REFS.equals(Preferences.getRefsPhotosGmap(activity)));

        // Advances the main looper's clock so tasks posted with a four-second delay run.
        idle(Duration.ofSeconds(4));
        Adapter.ViewHolderPhotoCity photo = (Adapter.ViewHolderPhotoCity) AppRun.holder(activity, 1);
        assertTrue(AppRun.glideLoaded(photo.imageViewCity));
        // Keeps only the photoreference value: maxwidth=480&photoreference=abc&key=k gives abc.
        String ref = photo.url.getQuery().replaceAll(".*photoreference=([^&]*).*", "$1");
        assertTrue(ref, STAND_IN_REFS.contains(ref));
    }

    @Test
    public void photoRowFetchesOldReferencesAnew() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setRefsPhotosGmap(context, Set.of("old-1", "old-2"), 0, 0);
        // Backdates the stored time by eight days (691200000 ms), past the seven-day limit of
        // DateUtils, so the launch must fetch again; commit writes it before the launch reads it.
        context.getSharedPreferences("sunshine", Context.MODE_PRIVATE).edit()
                .putLong("photo_refs_time", System.currentTimeMillis() - 8 * 86400000L).commit();

        AppRun.launchLoaded();
        AppRun.waitUntil(() -> STAND_IN_REFS.equals(Preferences.getRefsPhotosGmap(context)));
    }

    @Test
    public void photoRowShowsTheOneStoredReference() throws Exception {
        // Stored just now, so this reference counts as fresh.
        Preferences.setRefsPhotosGmap(RuntimeEnvironment.getApplication(), Set.of("stand-in-photo-1"), 0, 0);

        Adapter.ViewHolderPhotoCity photo = (Adapter.ViewHolderPhotoCity) AppRun.holder(AppRun.launchLoaded(), 1);
        // The trailing & checks the whole value, not a prefix of a longer reference.
        assertTrue(photo.url.getQuery(), photo.url.getQuery().contains("photoreference=stand-in-photo-1&"));
    }

    @Test
    public void mapRowShowsPlaceAndItsShortcutOpensMapApp() throws Exception {
        MainActivity activity = AppRun.launchLoaded();
        Adapter.ViewHolderMap map = (Adapter.ViewHolderMap) AppRun.holder(activity, 5);

        // 44.32,23.8 differ from City's constants, so the map centres on the coordinates stored
        // from the weather answer.
        assertTrue(map.mapUrl, map.mapUrl.contains("center=44.32,23.8&zoom=12&size=360x160&key="));
        // The map image is expected to fail to load, after which its view is gone.
        assertFalse(AppRun.glideLoaded(map.mapImageView));
        assertEquals(View.GONE, map.mapImageView.getVisibility());

        // Tapping the map reveals the shortcut, and a tap on the shortcut reaches
        // MainActivity.onClick.
        map.mapImageView.performClick();
        assertEquals(View.VISIBLE, map.iconShortcutMap.getVisibility());
        map.iconShortcutMap.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:44.32,23.8", intent.getDataString());
    }

    @Test
    public void animalRowPlaysAndPausesItsSound() throws Exception {
        MainActivity activity = AppRun.launchLoaded();
        Adapter.ViewHolderPhotoAnimals animal = animalShown(activity);
        MediaPlayer player = player(activity);

        animal.iconPlay.performClick();
        assertTrue(player.isPlaying());
        // Lets the sound play 300 ms before the second tap pauses it and rewinds it to 0.
        idle(Duration.ofMillis(300));
        animal.iconPlay.performClick();
        // Runs tasks already queued on the main looper without moving its clock.
        idle(Duration.ZERO);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        // played to its end, the sound rewinds and the player stays ready for the next tap
        animal.iconPlay.performClick();
        // Two seconds pass the 1000 ms length that AppRun.launch registers for each sound.
        idle(Duration.ofSeconds(2));
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(player).getState());
        assertEquals(0, player.getCurrentPosition());
        animal.iconPlay.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void animalRowWithoutSoundHidesPlay() throws Exception {
        File commons = folder.newFolder("COMMONS");
        for (String name : City.ANIMALS) {
            Files.copy(new File(AppRun.STORAGE, "COMMONS/" + name + ".jpg").toPath(),
                    new File(commons, name + ".jpg").toPath());
        }
        // Storage now holds only the pictures, so no animal has a sound there.
        System.setProperty("sunshine.storage", folder.getRoot().getPath());
        Adapter.ViewHolderPhotoAnimals animal =
                (Adapter.ViewHolderPhotoAnimals) AppRun.holder(AppRun.launchLoaded(), 9);

        assertTrue(AppRun.glideLoaded(animal.imageViewAnimal));
        // sunshine_Adapter is the tag that makeLogTag gives Adapter.
        AppRun.waitUntil(() -> ShadowLog.getLogsForTag("sunshine_Adapter").toString().contains("no sound"));
        assertEquals(View.GONE, animal.iconPlay.getVisibility());
    }

    @Test
    public void soundPausesAndStopsWithActivity() throws Exception {
        // Keeps the controller so the test can drive pause, resume and stop.
        ActivityController<MainActivity> controller = AppRun.launch(AppRun.ANSWERS);
        Adapter.ViewHolderPhotoAnimals animal = animalShown(AppRun.waitLoaded(controller.get()));
        MediaPlayer player = player(controller.get());

        animal.iconPlay.performClick();
        idle(Duration.ofMillis(300));
        // Pausing the activity reaches Adapter.onPause, which must stop and rewind the sound.
        controller.pause();
        idle(Duration.ZERO);
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        controller.resume();
        animal.iconPlay.performClick();
        // Stopping reaches Adapter.onStop, which must leave the player STOPPED.
        controller.stop();
        assertEquals(State.STOPPED, shadowOf(player).getState());
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits until the animal's picture is shown and its sound prepared. */
    private static Adapter.ViewHolderPhotoAnimals animalShown(MainActivity activity) throws Exception {
        Adapter.ViewHolderPhotoAnimals animal = (Adapter.ViewHolderPhotoAnimals) AppRun.holder(activity, 9);
        assertTrue(AppRun.glideLoaded(animal.imageViewAnimal));
        AppRun.waitUntil(() -> animal.iconPlay.getVisibility() == View.VISIBLE);
        return animal;
    }

    /** The adapter's one media player. */
    private static MediaPlayer player(MainActivity activity) throws Exception {
        // Reads Adapter's private mediaPlayer field by reflection; renaming that field breaks
        // these tests.
        Field field = Adapter.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        return (MediaPlayer) field.get(list.getAdapter());
    }
}
