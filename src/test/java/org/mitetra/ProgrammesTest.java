/*
 * Opens TabActivity at its programme grid, waits for the expected number of cells, and taps one
 * once its thumbnail has loaded. The tap must put that cell's drawable in Utility.selectedDrawable
 * and start DisplayActivity with the PROGRAM_LIST target and the tapped Programme. The list screen
 * is then checked for headers followed by their entries and for the playlist a row click sends to
 * the service. The tests also cover a category whose feed fails, a reload after a back-stack
 * return, and programmes that are empty or dropped.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.activity.TabActivity;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.ProgCategory;
import org.mitetra.javaclasses.Programme;
import org.mitetra.javaclasses.Utility;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The programme grid and a programme's list, with the grid's error branches. */
public class ProgrammesTest extends AppTestBase {

    private TabActivity tab;

    private GridView grid(String lang, int cells) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("lang", lang);
        tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        // Fragment 1 of the tab holds the programme grid.
        GridView grid = tab.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.programGridView);
        waitFor(() -> grid.getChildCount() == cells);
        return grid;
    }

    /** Taps a grid cell once its thumbnail is in; returns the intent that the tap starts. */
    private Intent tap(GridView grid, int position) throws Exception {
        ImageView cell = (ImageView) grid.getChildAt(position);
        // A cell holds a BitmapDrawable only once its thumbnail has loaded, and the tap must pass
        // that same drawable object on, as assertSame checks.
        waitFor(() -> cell.getDrawable() instanceof BitmapDrawable);
        grid.performItemClick(cell, position, position);
        assertSame(cell.getDrawable(), Utility.selectedDrawable);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(DisplayActivity.Target.PROGRAM_LIST, intent.getSerializableExtra("target"));
        return intent;
    }

    private static ListView list(Intent intent) {
        return Robolectric.buildActivity(DisplayActivity.class, intent).setup().get().findViewById(R.id.listView);
    }

    @Test
    public void gridOpensTheTappedProgramme() throws Exception {
        Language en = language("en");
        Intent intent = tap(grid("en", 2), 1);
        // The English feed gives two programmes, and cell 1 is the second, Music Hour.
        assertEquals(2, en.getProgrammes().size());
        assertEquals("Music Hour", ((Programme) intent.getSerializableExtra("prog")).getName());
    }

    @Test
    public void programmeListShowsCategoriesInOrderAndPlaysTheEntries() throws Exception {
        language("en");
        ListView list = list(tap(grid("en", 2), 0));
        // Six rows: the Interviews header with two entries, then the Café culture header with
        // three.
        waitFor(() -> list.getChildCount() == 6);
        assertEquals(Arrays.asList("Interviews", "A talk with a composer", "A talk with a farmer",
                "Café culture", "Crème brûlée in Zürich", "Tea at noon"), texts(list));
        // Row 4 is the second entry under Café culture. The playlist holds only the four entries,
        // without headers, so the index is 4 minus the two headers above it, which is 2.
        list.getChildAt(4).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ArrayList<PlaylistItem> playlist = (ArrayList<PlaylistItem>) play.getSerializableExtra("playlist");
        assertEquals(4, playlist.size());
        assertEquals("Crème brûlée in Zürich", playlist.get(2).getTitle());
        assertEquals(2, play.getIntExtra("currentitem", -1));
    }

    /**
     * Replaces the list's container with an empty fragment on the back stack and runs the
     * transaction at once, so popBackStackImmediate can bring the list fragment back.
     */
    private static void leave(FragmentManager fragments) {
        fragments.beginTransaction().replace(R.id.frame, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
    }

    @Test
    public void programmeListSkipsAFailedCategoryAndLoadsOnceOnReturn() throws Exception {
        ArrayList<ProgCategory> categories = new ArrayList<>();
        // The categories are added with ids 11, 13 and 12 in that order. Gone fails with 404, so
        // the list keeps Interviews and Café culture with their five entries (six rows) and shows
        // a toast.
        categories.add(new ProgCategory(11, "Interviews", CONTENT + "en/morning-interviews.xml"));
        categories.add(new ProgCategory(13, "Gone", CONTENT + "en/gone.xml"));
        categories.add(new ProgCategory(12, "Café culture", CONTENT + "en/morning-cafe.xml"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra("target", DisplayActivity.Target.PROGRAM_LIST).putExtra("prog", new Programme(1, "Morning Show", "", "", categories));
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) display.findViewById(R.id.listView)).getChildCount() == 6);
        assertEquals("Error Message: 404", ShadowToast.getTextOfLatestToast());

        // back from the back stack, the list loads again without doubling
        FragmentManager fragments = display.getSupportFragmentManager();
        leave(fragments);
        fragments.popBackStackImmediate();
        // The loading dialog closing marks the end of the reload; the adapter must then count 6,
        // not 12, so the reload replaces the rows rather than appending them.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, ((ListView) display.findViewById(R.id.listView)).getAdapter().getCount());

        // leaving while a category is loading leaves no dialog up
        leave(fragments);
        fragments.popBackStackImmediate();
        // Leaving again right after the return interrupts the reload, and the latest dialog must
        // still end up hidden.
        leave(fragments);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gridErrorBranches() throws Exception {
        // a programme without cats still shows and opens an empty list; a bad category drops its programme
        Language fr = language("fr");
        GridView grid = grid("fr", 2);
        // The French feed keeps Culture and Débats as two cells; tapping cell 1, Débats, opens a
        // list with no rows.
        assertEquals(Arrays.asList("Culture", "Débats"),
                Arrays.asList(fr.getProgrammes().get(0).getName(), fr.getProgrammes().get(1).getName()));
        ListView list = list(tap(grid, 1));
        assertEquals(0, list.getAdapter().getCount());

        // A third language whose programme feed answers 404. The grid gets no cells, a toast shows
        // the code, and the language at index 2 keeps an empty programme list.
        Utility.addLanguage(new Language("none", "None", "None", fr.getArchives(), fr.getLiveCheck(), fr.getNews(),
                CONTENT + "none/programmes.json", fr.getTabs(), "Archives", "Live", "Nowhere"));
        grid("none", 0);
        waitFor(() -> "Error Message: 404".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Utility.getLanguages().get(2).getProgrammes().isEmpty());
    }
}
