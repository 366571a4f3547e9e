/*
 * Covers ChooseLanguageActivity and TabActivity. Choosing a language stores its id and opens its
 * tabs, while choosing the already stored language in another letter case keeps the cached news.
 * The tab screen shows the language's page titles, loads the radio page and leads back to the list
 * from the menu.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.mitetra.activity.ChooseLanguageActivity;
import org.mitetra.activity.TabActivity;
import org.mitetra.fragment.RadioFragment;
import org.mitetra.javaclasses.NewsCategory;
import org.mitetra.javaclasses.Utility;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Choosing a language, and the tab screen. */
public class LanguageAndTabsTest extends AppTestBase {

    /**
     * Opens the language list from the launcher's intent and first seeds one news category, so a
     * test can tell whether the choice cleared the news cache.
     */
    private ChooseLanguageActivity pick(int row) throws Exception {
        ChooseLanguageActivity choose = Robolectric.buildActivity(ChooseLanguageActivity.class, launch()).setup().get();
        Utility.newsCategories.add(new NewsCategory("World", new ArrayList<>()));
        ((LinearLayout) choose.findViewById(R.id.languages)).getChildAt(row).performClick();
        return choose;
    }

    @Test
    public void tappingALanguageStoresItAndOpensItsTabs() throws Exception {
        ChooseLanguageActivity choose = pick(1);
        // Row 1 is fr in the served language list, so fr is stored and the seeded news is gone.
        assertEquals("fr", Utility.getCurrentLanguageId(choose));
        assertTrue(Utility.newsCategories.isEmpty());
        Intent tabs = shadowOf(choose).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("fr", tabs.getStringExtra("lang"));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void pickingTheStoredLanguageInOtherCaseKeepsTheNews() throws Exception {
        // An activity that is only built, not created, serves as the Context for storing the
        // preference before launch.
        Utility.setCurrentLanguage(Robolectric.buildActivity(ChooseLanguageActivity.class).get(), "EN");
        ChooseLanguageActivity choose = pick(0);
        // Row 0 matches EN case-insensitively, so the stored value keeps its case and the news
        // cache survives.
        assertEquals("EN", Utility.getCurrentLanguageId(choose));
        assertEquals(1, Utility.newsCategories.size());
    }

    @Test
    public void tabScreenShowsTheLanguagesPagesAndMenu() throws Exception {
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class).putExtra("lang", "fr");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        ViewPager pager = tab.findViewById(R.id.pager);
        assertEquals(Arrays.asList("Radio", "Émissions", "Actualités"), Arrays.asList(pager.getAdapter().getPageTitle(0),
                pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
        // The titles are also rendered inside the pager, not only returned by the adapter.
        assertTrue(texts(pager).containsAll(Arrays.asList("Radio", "Émissions")));
        RadioFragment radio = (RadioFragment) tab.getSupportFragmentManager().getFragments().get(0);
        // The radio page fetches its content asynchronously, so the test waits for a French
        // station name to appear.
        waitFor(() -> texts(radio.getView()).contains("Service mondial en français"));

        shadowOf(tab).clickMenuItem(R.id.lang);
        assertEquals(ChooseLanguageActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab.isFinishing());
    }
}
