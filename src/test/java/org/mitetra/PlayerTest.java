/*
 * Tests RadioFragment's live-status tap and PlayerService against the SimpleExoPlayer on the test
 * classpath, which wraps an Android MediaPlayer. Reflection reaches the service's private
 * simpleExoPlayer and mMediaSession fields and the player's inner MediaPlayer, so the tests can
 * read the shadow's state and data source and send a pause through the session. A service starts
 * from a playlist intent; later actions go straight to onStartCommand, and the main looper is
 * idled so that the player's posted reports reach the service. An observer on MyObservable records
 * each message, and the last foreground notification's inflated views give its texts.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mitetra.activity.TabActivity;
import org.mitetra.fragment.RadioFragment;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.MyObservable;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.Utility;
import org.mitetra.service.PlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Live radio and the playback service, with their error paths. */
public class PlayerTest extends AppTestBase {

    /**
     * Filled by the observer that start registers. It is never emptied between starts, so the
     * playlist test clears it before the last track ends.
     */
    private final List<Object> messages = new ArrayList<>();
    private PlayerService service;

    private RadioFragment radio(String lang) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("lang", lang);
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        // Fragment 0 of the tab is the radio page.
        RadioFragment radio = (RadioFragment) tab.getSupportFragmentManager().getFragments().get(0);
        // The radio page has finished its live check once its progress container is GONE.
        waitFor(() -> radio.getView().findViewById(R.id.progress_container).getVisibility() == View.GONE);
        return radio;
    }

    private void start(Intent intent) {
        // Registered before the service is built, so its first messages, such as start, are
        // caught; the observer is never removed.
        MyObservable.getInstance().addObserver((o, arg) -> messages.add(arg));
        service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1).get();
        // Runs the reports the player posted to the main looper, so the service has handled them
        // before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void act(String action) {
        // Delivers an action as a started-service intent would, then idles so the player's posted
        // reports are handled.
        service.onStartCommand(new Intent(service, PlayerService.class).setAction(action), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in player's MediaPlayer, or null once released. */
    private ShadowMediaPlayer player() throws Exception {
        // Two reflective steps: first the service's player, then that player's own MediaPlayer,
        // whose shadow exposes the state and the data source. A null player field means the
        // service has released and cleared it, as the noisy broadcast test shows.
        Field field = PlayerService.class.getDeclaredField("simpleExoPlayer");
        field.setAccessible(true);
        Object exo = field.get(service);
        if (exo == null) {
            return null;
        }
        field = exo.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(exo));
    }

    private MediaSessionCompat session() throws Exception {
        Field field = PlayerService.class.getDeclaredField("mMediaSession");
        field.setAccessible(true);
        return (MediaSessionCompat) field.get(service);
    }

    /** A pause from a media controller, as the system hands it to the session. */
    private void sessionPause() throws Exception {
        Object session = session().getMediaSession();
        // The framework MediaSession's callback stub receives controller commands. Calling its
        // onPause with this package's name and two zeros makes the session pass the pause to the
        // service's callback, as a media controller's command would be.
        Field field = session.getClass().getDeclaredField("mCbStub");
        field.setAccessible(true);
        Object callback = field.get(session);
        Method pause = callback.getClass().getMethod("onPause", String.class, int.class, int.class);
        pause.setAccessible(true);
        pause.invoke(callback, service.getPackageName(), 0, 0);
        // Idling runs whatever the command posted before the player state is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataSource source(String path) {
        // Built from CONTENT plus the path, as the service's URL is, so it compares equal to the
        // source the player was given.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(CONTENT + path));
    }

    private List<String> notificationTexts() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so texts can
        // read the strings shown, in layout order.
        return texts(notification.contentView.apply(service, new FrameLayout(service)));
    }

    @Test
    public void tappingLiveStartsTheStation() throws Exception {
        launch();
        RadioFragment radio = radio("en");
        assertEquals(Arrays.asList("World Service English", "Listen live", "Archives"), texts(radio.getView()));
        radio.getView().findViewById(R.id.liveStatusTextView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("org.mitetra.start", intent.getAction());
        // Live radio is sent as a one-item playlist at index 0, whose URL is the live stream.
        assertEquals(0, intent.getIntExtra("currentitem", -1));
        ArrayList<PlaylistItem> list = (ArrayList<PlaylistItem>) intent.getSerializableExtra("playlist");
        assertEquals(1, list.size());
        assertEquals("World Service English", list.get(0).getTitle());
        assertEquals(CONTENT + "audio/live.wav", list.get(0).getUrl());

        start(intent);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(source("audio/live.wav"), player().getDataSource());
        assertTrue(messages.contains("org.mitetra.start"));
        // The title, the station line shared by these tests, and the button label, which reads
        // Pause while playing.
        assertEquals(Arrays.asList("World Service English", "All India Radio", "Pause"), notificationTexts());
    }

    @Test
    public void serviceControlsATwoItemPlaylist() throws Exception {
        start(playlistIntent("One", "audio/episode-1.wav", "Two", "audio/episode-2.wav"));
        act("org.mitetra.pause");
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        assertTrue(session().isActive());
        // When paused, the session stays active and the button label flips to Play.
        assertEquals(Arrays.asList("One", "All India Radio", "Play"), notificationTexts());
        act("org.mitetra.play");
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        act("org.mitetra.next");
        assertEquals(source("audio/episode-2.wav"), player().getDataSource());
        act("org.mitetra.previous");
        // Previous from item 1 returns to index 0, read from the service's static position.
        assertEquals(0, PlayerService.currentPlayListItemPosition);

        // losing audio focus pauses, regaining it resumes
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // This pause came from focus, so regaining focus resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // a pause from the session stays through another app's later loss and gain
        sessionPause();
        // After a pause from the session, a transient loss and then a gain leave the player
        // PAUSED, so a gain only resumes playback that focus itself paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        act("org.mitetra.play");

        // the first track's end starts the second, the second's end exhausts the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, PlayerService.currentPlayListItemPosition);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Cleared so that only the messages from the second clip's end are checked.
        messages.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(messages.contains("org.mitetra.exhausted"));

        // The becoming-noisy broadcast, as sent when headphones are unplugged, releases the
        // player, so the reflected field reads null.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player());
        act("org.mitetra.stop");
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void errorPathsShowTheirStates() throws Exception {
        // live check says false: its message, and a tap starts nothing
        launch();
        RadioFragment radio = radio("fr");
        // The French live check reports no broadcast, so the status shows this message and tapping
        // it starts no service.
        assertTrue(texts(radio.getView()).contains("Pas d'émission en direct pour le moment"));
        radio.getView().findViewById(R.id.liveStatusTextView).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // live check fails with an HTTP error
        Language en = Utility.getLanguages().get(0);
        // A third language whose live-check URL answers 404, so the radio page toasts the status
        // code.
        Utility.addLanguage(new Language("none", "None", "None", en.getArchives(), CONTENT + "none/live.json", en.getNews(),
                en.getProgramme(), en.getTabs(), "Archives", "Live", "Nowhere"));
        radio("none");
        assertEquals("Error Message: 404", ShadowToast.getTextOfLatestToast());

        // playback fails
        ShadowMediaPlayer.addException(source("audio/missing.wav"), new IOException("no such clip"));
        // ShadowMediaPlayer throws the registered IOException when this source is set. The
        // player's prepare catches it and posts an error, and the service then broadcasts error.
        start(playlistIntent("Missing", "audio/missing.wav"));
        assertTrue(messages.contains("org.mitetra.error"));
        // The notification for a failed item shows no play or pause label.
        assertEquals(Arrays.asList("Missing", "All India Radio"), notificationTexts());
    }
}
