/*
 * Puts a DisplayActivity on a news-detail intent beside a PlayerService started on a playlist,
 * with Robolectric's MediaPlayer reporting 60-second clips. It checks that the screen's full and
 * small player views, title, action bar and prev/next icons follow the service, and that taps and
 * drags on the screen reach it. A player button starts the service with an action intent, which
 * Robolectric only records, so click hands it to the running service by hand. The static flags
 * isPlaying, bigViewVisibility and playerControlVisibility are read right after each step.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.mitetra.activity.ChooseLanguageActivity;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.javaclasses.MyObservable;
import org.mitetra.service.PlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player screen follows the service and drives it. */
public class PlayerScreenTest extends AppTestBase {

    private DisplayActivity display;
    private PlayerService service;

    private void play(String... titlesAndUrls) {
        // Every source reports a 60 000 ms duration and no preparation delay, so the one second of
        // idling below readies playback without ending a clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        display = Robolectric.buildActivity(DisplayActivity.class, newsDetailIntent()).setup().get();
        // Start id 1 carries the playlist; later actions from click use start id 2.
        service = Robolectric.buildService(PlayerService.class, playlistIntent(titlesAndUrls)).create().startCommand(0, 1).get();
        idle(1000);
    }

    private static void idle(long millis) {
        // Runs the tasks posted to the main looper that fall due within the given time, such as
        // the player's posted state reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int visibility(int id) {
        return display.findViewById(id).getVisibility();
    }

    /**
     * The button reaches the player only through a started-service intent, so the recorded intent
     * is fed to onStartCommand before the views are checked.
     */
    private void click(int id) {
        display.findViewById(id).performClick();
        Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.onStartCommand(action, 0, 2);
        idle(10);
    }

    /**
     * Sends one gesture at x 100. The first y is ACTION_DOWN, the last ACTION_UP and any in
     * between ACTION_MOVE, each at event time i ms. So drag(300, 420, 420) moves 120 px down, and
     * drag(300, 300) is a tap with no movement.
     */
    private void drag(float... ys) {
        View big = display.findViewById(R.id.bigLayout);
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            big.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 100, ys[i], 0));
        }
        idle(1000);
    }

    /**
     * The resource id the drawable was created from tells the enabled and disabled prev/next icons
     * apart.
     */
    private int image(int id) {
        return shadowOf(((ImageView) display.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerViewsFollowAndDriveThePlayback() throws Exception {
        play("One", "audio/episode-1.wav");
        assertEquals(View.VISIBLE, visibility(R.id.bigLayout));
        assertEquals(View.GONE, visibility(R.id.playerControl));
        assertEquals("One", ((TextView) display.findViewById(R.id.titlePlaying)).getText().toString());
        assertFalse(display.getSupportActionBar().isShowing());

        click(R.id.pauseBig);
        assertFalse(PlayerService.isPlaying);
        assertEquals(View.VISIBLE, visibility(R.id.playBig));
        assertEquals(View.GONE, visibility(R.id.pauseBig));

        // The arrow is handled by the screen alone, so it uses performClick rather than click, and
        // nothing goes to the service.
        display.findViewById(R.id.arrowBig).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, visibility(R.id.playerControl));
        assertEquals(View.GONE, visibility(R.id.bigLayout));
        assertTrue(display.getSupportActionBar().isShowing());
        assertTrue(PlayerService.playerControlVisibility);
        assertFalse(PlayerService.bigViewVisibility);
        // Built fresh on the same intent, a second screen must also open collapsed, so the layout
        // choice outlives the first activity.
        DisplayActivity second = Robolectric.buildActivity(DisplayActivity.class, display.getIntent()).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.playerControl).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.bigLayout).getVisibility());

        click(R.id.play);
        assertTrue(PlayerService.isPlaying);
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        display.findViewById(R.id.arrow).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, visibility(R.id.bigLayout));
        assertFalse(display.getSupportActionBar().isShowing());

        // a drag down collapses; after expanding again, a plain tap does not
        drag(300, 420, 420);
        // Down at y 300 and up at 420 is a 120 px drag down, which collapses the full view.
        assertFalse(PlayerService.bigViewVisibility);
        display.findViewById(R.id.arrow).performClick();
        idle(1000);
        // Down and up at the same y is a tap with no movement, which must leave the expanded view
        // as it is.
        drag(300, 300);
        assertTrue(PlayerService.bigViewVisibility);
        assertEquals(View.VISIBLE, visibility(R.id.bigLayout));
    }

    @Test
    public void screenKeepsOneContentAndMenuAndLeavesNoObserver() {
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class, newsDetailIntent()).setup();
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.my_toolbar)).getMenu();
        // Called again after setup has built the menu; the menu must still hold one item, so
        // preparing it adds no duplicates.
        controller.get().onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());

        // Recreating destroys and rebuilds the activity. The frame must then hold one child and
        // MyObservable one observer, so the old instance leaves neither its content nor its
        // observer behind.
        controller.recreate();
        assertEquals(1, ((FrameLayout) controller.get().findViewById(R.id.frame)).getChildCount());
        assertEquals(1, MyObservable.getInstance().countObservers());
        // After destroy the count is zero, so the screen unregisters from the shared singleton
        // when it goes.
        controller.pause().stop().destroy();
        assertEquals(0, MyObservable.getInstance().countObservers());
    }

    @Test
    public void backOrderAndPlaylistEnds() throws Exception {
        play("One", "audio/episode-1.wav", "Two", "audio/episode-2.wav");
        // On the first of two items, previous is disabled and next is enabled; after next the two
        // swap.
        assertEquals(R.drawable.ic_previous_disabled, image(R.id.prevBig));
        assertEquals(R.drawable.ic_next, image(R.id.next));
        click(R.id.nextBig);
        assertEquals(R.drawable.ic_previous, image(R.id.prev));
        assertEquals(R.drawable.ic_next_disabled, image(R.id.nextBig));


        // back: first the error, then the full view, then the screen
        MyObservable.getInstance().changeMe("org.mitetra.error");
        // The error message shows the error view and hides the play button as INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, visibility(R.id.error));
        assertEquals(View.INVISIBLE, visibility(R.id.playBig));
        // Each back press undoes one layer. This one hides the error and leaves the full view
        // collapsed. After the arrow expands it again, the next press only collapses it, and only
        // the third press finishes the activity.
        display.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.error));
        assertFalse(PlayerService.bigViewVisibility);
        display.findViewById(R.id.arrow).performClick();
        display.onBackPressed();
        assertFalse(PlayerService.bigViewVisibility);
        assertFalse(display.isFinishing());
        display.onBackPressed();
        assertTrue(display.isFinishing());

        DisplayActivity other = Robolectric.buildActivity(DisplayActivity.class, display.getIntent()).setup().get();
        shadowOf(other).clickMenuItem(R.id.lang);
        assertEquals(ChooseLanguageActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
