/*
 * Checks two behaviours: the activity counter stops playback only when the last activity is really
 * destroyed, and OnSwipeListner turns drags into directions. The first test adds a language
 * directly, so TabActivity can be created without MainActivity. It then builds up and tears down
 * activities while watching which services were started.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.activity.TabActivity;
import org.mitetra.javaclasses.Constants;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.OnSwipeListner;
import org.mitetra.javaclasses.OnSwipeListner.Direction;
import org.mitetra.javaclasses.Utility;
import org.mitetra.service.PlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Leaving the app stops playback; swipe directions. */
public class LeavingAndSwipeTest extends AppTestBase {

    @Test
    public void destroyingTheLastActivityStopsPlayback() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Utility);
        Utility.addLanguage(new Language("en", "English", "English", CONTENT + "en/archives.xml", CONTENT + "en/live.json",
                CONTENT + "en/news.json", CONTENT + "en/programmes.json", new String[] {"Radio", "Programmes", "News"},
                "Archives", "Listen live", "World Service English"));
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("lang", "en")).setup();
        // A second activity that lives and dies while TabActivity is alive brings the count back
        // to one, so no stop is sent.
        Robolectric.buildActivity(DisplayActivity.class, newsDetailIntent()).setup().pause().stop().destroy();
        Configuration landscape = new Configuration(tab.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Recreating the tab screen destroys the old instance while it is changing configurations,
        // so no stop is sent even if the count briefly reaches zero.
        tab.configurationChange(landscape);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        tab.get().finish();
        // This time the last activity is destroyed for good, so the stop action goes to
        // PlayerService.
        tab.pause().stop().destroy();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Constants.NOTIFY_STOP, stop.getAction());
        assertEquals(PlayerService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void dragsAreReportedByDirection() {
        final List<Direction> seen = new ArrayList<>();
        GestureDetector detector = new GestureDetector(RuntimeEnvironment.getApplication(), new OnSwipeListner() {
            @Override
            public boolean onSwipe(Direction direction, MotionEvent e1, MotionEvent e2) {
                seen.add(direction);
                return true;
            }
        });
        // Each pair is the finger's x and y offset; screen y grows downward, so a drag with
        // negative y is up.
        float[][] drags = {{200, 0}, {0, -200}, {-200, 0}, {0, 200}};
        for (float[] drag : drags) {
            // The down, move and up events are 10 ms apart, giving a quick 200-pixel drag from
            // (300, 300).
            detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
            detector.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + drag[0], 300 + drag[1], 0));
            detector.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300 + drag[0], 300 + drag[1], 0));
        }
        assertEquals(Arrays.asList(Direction.right, Direction.up, Direction.left, Direction.down), seen);
        // An angle of 45 is classed as up and 135 as left, which pins down where the boundaries
        // between directions fall.
        assertEquals(Direction.up, Direction.get(45));
        assertEquals(Direction.left, Direction.get(135));
    }
}
