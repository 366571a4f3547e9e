/*
 * Opens TabActivity on its news page and waits until the NewsFragment shows eight rows. It then
 * checks the rows, and checks that tapping the first story starts DisplayActivity with the
 * NEWS_DETAIL target, its title and its body. Last, a TabActivity in a second language shows the
 * same rows while Utility.newsCategories still holds two categories.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.activity.TabActivity;
import org.mitetra.fragment.NewsFragment;
import org.mitetra.javaclasses.Utility;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The news page by category, and a story's detail. */
public class NewsTest extends AppTestBase {

    /**
     * Set by newsList and searched by news(), so news() only looks at the latest activity.
     */
    private TabActivity tab;

    private View newsList(String lang) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("lang", lang);
        tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        ((ViewPager) tab.findViewById(R.id.pager)).setCurrentItem(2, false);
        // Eight rows are the World and Sport headers plus a title and a summary for each of the
        // three stories (2 + 3 × 2).
        waitFor(() -> news() != null && texts(news()).size() == 8);
        return news().findViewById(R.id.newsList);
    }

    /**
     * Gives null until the pager has attached a NewsFragment, which is why the wait above checks
     * for null before counting rows.
     */
    private View news() {
        for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void newsListOpensAStory() throws Exception {
        launch();
        View list = newsList("en");
        List<String> rows = Arrays.asList("World", "Rain returns to the valley", "Farmers welcome the first rain in months.",
                "New bridge opens", "The river crossing is open to traffic.", "Sport", "Home side wins the cup",
                "A late goal settled the final.");
        assertEquals(rows, texts(list));
        ((android.view.ViewGroup) list).getChildAt(1).performClick();

        // Child 1 is the first story's title row, just after the World header, so the click opens
        // that story.
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(DisplayActivity.Target.NEWS_DETAIL, intent.getSerializableExtra("target"));
        DisplayActivity display = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Rain returns to the valley", "The first rain in three months fell on the valley overnight."),
                texts(display.findViewById(R.id.frame)).stream().map(String::trim).collect(java.util.stream.Collectors.toList()));

        // a second news page reuses the kept categories instead of asking for its own
        assertEquals(rows, texts(newsList("fr")));
        // Still two after the French page, so the categories loaded earlier were reused, not
        // fetched and added again.
        assertEquals(2, Utility.newsCategories.size());
    }
}
