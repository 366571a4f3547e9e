/*
 * Builds one tappable row per language returned by Utility.getLanguages inside the languages
 * container. A tap saves the chosen language id and calls Utility.clear() only when the id differs
 * from the current one. It then opens TabActivity with the id in the "lang" extra and finishes
 * this screen.
 */
package org.mitetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.Utility;

public class ChooseLanguageActivity extends AppCompatActivity
{
    private Activity activity=this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        ArrayList<Language> languages= Utility.getLanguages();
        LinearLayout linearLayout= (LinearLayout) findViewById(R.id.languages);

        // A null or empty list leaves the container with no rows and nothing to tap.
        if(languages!=null && languages.size()>0)
            for(final Language language: languages)
            {
                View view=getLayoutInflater().inflate(R.layout.lang_name_item,null);
                TextView langNameView= (TextView) view.findViewById(R.id.langName);
                // For example, a language whose getLangName is "fr" and whose getName is "French"
                // shows as "(fr) French".
                langNameView.setText("("+language.getLangName()+") "+language.getName());
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String lang= Utility.getCurrentLanguageId(activity);
                        // The comparison ignores case, so an id that differs from the stored one
                        // only in letter case neither saves nor clears.
                        if(!language.getId().equalsIgnoreCase(lang))
                        {
                            Utility.setCurrentLanguage(activity,language.getId());
                            Utility.clear();
                        }

                        Intent intent=new Intent(activity, TabActivity.class);
                        intent.putExtra("lang",language.getId());
                        startActivity(intent);
                        // Finishing takes this chooser off the back stack, so going back from
                        // TabActivity does not return here.
                        finish();
                    }
                });
                linearLayout.addView(view);
            }
    }
}
