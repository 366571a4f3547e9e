/*
 * Runs the launcher twice. With no stored language, its started intent goes to
 * ChooseLanguageActivity, which lists every loaded language. Once Utility.setCurrentLanguage
 * stores one, the next launch goes straight to TabActivity with that language as the lang extra.
 */
package org.mitetra;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.mitetra.activity.ChooseLanguageActivity;
import org.mitetra.activity.TabActivity;
import org.mitetra.javaclasses.Utility;
import org.robolectric.Robolectric;

/** The launcher loads the languages and opens the language list, or the stored language's tabs. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsLanguagesOrOpensTheStoredOne() throws Exception {
        Intent next = launch();
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        ChooseLanguageActivity choose = Robolectric.buildActivity(ChooseLanguageActivity.class, next).setup().get();
        // what the user sees on start
        System.out.println("MainActivity opened ChooseLanguageActivity: " + texts(choose.findViewById(R.id.languages)));
        assertEquals(Arrays.asList("(English) English", "(Français) French"), texts(choose.findViewById(R.id.languages)));

        // The code is given as "FR", but the lang extra checked below is "fr", so its case is not
        // kept on the way to TabActivity.
        Utility.setCurrentLanguage(choose, "FR");
        next = launch();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fr", next.getStringExtra("lang"));
    }
}
