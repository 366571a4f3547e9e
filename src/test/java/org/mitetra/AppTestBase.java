/*
 * Shared base for the Robolectric tests. It starts a local HTTP server over stubs/content, and
 * before each test it resets the static fields that app singletons and PlayerService keep, because
 * all test methods share those statics. Its helpers drive the app as a user would and pump the
 * main looper until asynchronous Volley work has been delivered.
 */
package org.mitetra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.activity.MainActivity;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.MyObservable;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.Utility;
import org.mitetra.service.PlayerService;
import org.mitetra.stubs.ContentServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the content stand-in, resets the app's process-wide state, and waits for Volley. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Base URL of the local server; playlistIntent and the test assertions build URLs by appending
     * paths to it.
     */
    protected static final String CONTENT = "http://localhost:18631/";

    @BeforeClass
    public static void startContentServer() throws Exception {
        try {
            // A BindException means the port is already held, which is taken to be the server from
            // an earlier test class; any other failure still fails the class.
            ContentServer.start(new File("stubs/content"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    @Before
    public void resetProcessState() throws Exception {
        // Empties the language list so that every test starts unfilled and launch() really
        // performs the fetch.
        Utility.getLanguages().clear();
        Utility.clear();
        Utility.selectedDrawable = null;
        Utility.playingDrawable = null;
        MyObservable.getInstance().deleteObservers();
        PlayerService.playList = null;
        PlayerService.currentPlayListItemPosition = -1;
        PlayerService.playerControlVisibility = false;
        PlayerService.bigViewVisibility = false;
        PlayerService.errorViewVisibility = false;
        PlayerService.isPlaying = false;
        // These two statics are private, so they are nulled through reflection; if left set, a
        // test would inherit the previous test's audio focus state.
        for (String name : new String[] {"audioManager", "onAudioFocusChangeListener"}) {
            Field field = PlayerService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Every media source reports a duration of 1000 ms and prepares without delay, so the
        // player can start on any test URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Polls for up to ten seconds. Each round idles the main looper so that Volley deliveries
     * posted to it run, then sleeps 10 ms so the network threads can progress. The final assert
     * checks the condition once more, so a success right at the deadline still passes.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the app as the launcher does, until the languages are loaded; returns the next screen's intent. */
    protected static Intent launch() throws InterruptedException {
        // setup() runs create, start and resume; that either starts the fetch or, when languages
        // are already loaded, routes at once.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the intent in place, so the following get can consume and return it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Matches the id in exact case, unlike the app's own lookups; an unknown id fails with that id
     * as the message.
     */
    protected static Language language(String id) throws InterruptedException {
        launch();
        for (Language language : Utility.getLanguages()) {
            if (language.getId().equals(id)) {
                return language;
            }
        }
        throw new AssertionError(id);
    }

    /** A start intent for PlayerService with a playlist of (title, path on the content stand-in) pairs. */
    protected static Intent playlistIntent(String... titlesAndUrls) {
        ArrayList<PlaylistItem> list = new ArrayList<>();
        // Takes the arguments in pairs: ("A", "a.wav", "B", "b.wav") gives two items with the URLs
        // CONTENT + "a.wav" and CONTENT + "b.wav". An odd count throws on the missing URL.
        for (int i = 0; i < titlesAndUrls.length; i += 2) {
            list.add(new PlaylistItem(titlesAndUrls[i], CONTENT + titlesAndUrls[i + 1]));
        }
        return new Intent(RuntimeEnvironment.getApplication(), PlayerService.class).setAction("org.mitetra.start")
                .putExtra("playlist", list).putExtra("currentitem", 0);
    }

    /** Opens the player screen over a one-line news story. */
    protected static Intent newsDetailIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra("target", DisplayActivity.Target.NEWS_DETAIL).putExtra("title", "T").putExtra("detail", "D");
    }

    /** The texts of a view tree's visible TextViews, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so GONE and INVISIBLE branches add
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Pre-order: a view's own text comes before its children's, which follow in child index
        // order.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
