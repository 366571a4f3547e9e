/*
 * Walks the archives flow end to end. The radio page's archives button opens DisplayActivity with
 * the archives URL, and the list loads from the local server. A tap starts PlayerService with the
 * playlist positioned at the tapped recording, and the running service then updates the open
 * player screen.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.activity.TabActivity;
import org.mitetra.fragment.RadioFragment;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.Utility;
import org.mitetra.service.PlayerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The archives button lists the recordings, and a tap plays from that one. */
public class ArchivesTest extends AppTestBase {

    @Test
    public void archivesListAndPlayFromTheTappedRecording() throws Exception {
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("lang", "en");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        // The pager created the radio page first, so it is the first fragment the manager holds.
        RadioFragment radio = (RadioFragment) tab.getSupportFragmentManager().getFragments().get(0);
        radio.getView().findViewById(R.id.archives).performClick();
        Intent archives = shadowOf(tab).getNextStartedActivity();
        assertEquals(DisplayActivity.Target.ARCHIVES, archives.getSerializableExtra("target"));
        assertEquals(CONTENT + "en/archives.xml", archives.getStringExtra("url"));

        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, archives).setup().get();
        ListView list = display.findViewById(R.id.listView);
        // Four rows are expected: one header titled Archives plus three recordings.
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Archives", "Monday news hour", "Tuesday news hour", "Wednesday news hour"), texts(list));
        // Row 2 is the second recording, Tuesday.
        list.getChildAt(2).performClick();

        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ArrayList<PlaylistItem> playlist = (ArrayList<PlaylistItem>) play.getSerializableExtra("playlist");
        // The header row is left out of the playlist, so rows 1 to 3 become indices 0 to 2, and
        // the tapped row 2 becomes index 1.
        assertEquals(3, playlist.size());
        assertEquals(CONTENT + "audio/episode-1.wav", playlist.get(1).getUrl());
        assertEquals(1, play.getIntExtra("currentitem", -1));
        // The background shows the selected drawable, and starting playback records that same
        // object as the playing drawable.
        assertSame(Utility.selectedDrawable, ((ImageView) display.findViewById(R.id.backgroundImageView)).getDrawable());
        assertSame(Utility.selectedDrawable, Utility.playingDrawable);
        assertNotNull(Utility.playingDrawable);

        // Runs the start intent the tap produced; idling the looper then lets the service's
        // updates reach the screen.
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, display.findViewById(R.id.bigLayout).getVisibility());
        assertEquals("Tuesday news hour", ((TextView) display.findViewById(R.id.titlePlaying)).getText().toString());
    }
}
