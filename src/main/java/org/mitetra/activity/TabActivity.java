/*
 * Builds a three-page ViewPager for one language. onCreate looks the language up among those
 * Utility already holds, and the adapter hands that same Language to every page in its arguments
 * and takes page titles from its tabs. The options menu leads back to the language list.
 */
package org.mitetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import org.mitetra.R;
import org.mitetra.fragment.NewsFragment;
import org.mitetra.fragment.ProgrammsFragment;
import org.mitetra.fragment.RadioFragment;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.Utility;

/**
 * Three pages for the language named by the "lang" extra: radio, programmes and news, titled by
 * the language's tabs.
 */
public class TabActivity extends AppCompatActivity
{
    /**
     * Set in onCreate from the "lang" extra and left null when no loaded language matches, so the
     * extra is expected to name a language MainActivity has already loaded.
     */
    private Language language;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        String lang=getIntent().getStringExtra("lang");
        // The match is case-insensitive and the last match wins, so an extra of "FR" selects the
        // language "fr".
        for(Language l: Utility.getLanguages())
        {
            if(l.getId().equalsIgnoreCase(lang))
                language=l;
        }
        ViewPager viewPager= (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                Fragment fragment;
                // Positions 0 and 1 are the radio and programme pages; any other position, which
                // here can only be 2, gives the news page.
                if(position==0)
                    fragment=new RadioFragment();
                else if(position==1)
                    fragment=new ProgrammsFragment();
                else
                    fragment=new NewsFragment();
                Bundle bundle=new Bundle();
                // The Language goes into each fragment's own argument bundle, so every page reads
                // it from getArguments rather than from this activity.
                bundle.putSerializable("lang",language);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount()
            {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                // Indexes the tabs array by page position, so the language needs at least three
                // tabs for all the titles; position 1 of ["Radio", "Émissions", "Actualités"]
                // gives "Émissions".
                return language.getTabs()[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.diplay_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==R.id.lang)
        {
            startActivity(new Intent(this,ChooseLanguageActivity.class));
            // Finishing keeps this tab screen out of the back stack behind the language list.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
