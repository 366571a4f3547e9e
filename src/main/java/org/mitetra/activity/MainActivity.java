/*
 * Decides the first screen. The language list is fetched once per process as a JSON array and kept
 * in Utility, and proceed() then routes to TabActivity or ChooseLanguageActivity. On a later
 * launch the list is already filled, so no request is made. When the fetch fails only an error is
 * shown and this activity stays open, since proceed() runs only from the success path.
 */
package org.mitetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.mitetra.R;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.Utility;
import org.mitetra.javaclasses.VolleySingleton;

/**
 * Launcher: loads the languages once, then opens the stored language's tabs, or the language list
 * when no stored language is among them.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A non-empty list is reused as it is, so routing happens at once without touching the
        // network.
        if(Utility.getLanguages().size()>0)
        {
            proceed();
            return;
        }
        JsonArrayRequest request=new JsonArrayRequest(Request.Method.GET, getString(R.string.languages_url), null,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        // An element that fails to parse is skipped; the others are still added.
                        for(int i=0;i<response.length();i++)
                        {
                            try {
                                // getJSONObject, getJSONArray("tabs") and getString("id") throw
                                // when the key or type is missing, so id and tabs are required;
                                // every other field is read with optString and becomes an empty
                                // string when absent.
                                JSONObject o=response.getJSONObject(i);
                                JSONArray tabsJson=o.getJSONArray("tabs");
                                String[] tabs=new String[tabsJson.length()];
                                for(int j=0;j<tabs.length;j++)
                                    tabs[j]=tabsJson.getString(j);
                                Utility.addLanguage(new Language(o.getString("id"), o.optString("name"), o.optString("lang-name"),
                                        o.optString("archives"), o.optString("live-check"), o.optString("news"), o.optString("programme"),
                                        tabs, o.optString("archive-trans"), o.optString("live-trans"), o.optString("station-trans")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after the loop even when every element was skipped; with an empty
                        // list, proceed() finds no match and opens the language list.
                        proceed();
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        Utility.showVolleyError(MainActivity.this, volleyError);
                    }
                });
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Matches the stored id case-insensitively against each loaded language, and the
     * ChooseLanguageActivity intent stands when nothing matches. The loop does not stop at a hit,
     * so with several matches the last one wins. The extra carries the language's own id, so a
     * stored "EN" opens the tabs of "en".
     */
    private void proceed()
    {
        String lang=Utility.getCurrentLanguageId(this);
        Intent intent=new Intent(this, ChooseLanguageActivity.class);
        for(Language language: Utility.getLanguages())
        {
            if(language.getId().equalsIgnoreCase(lang))
            {
                intent=new Intent(this, TabActivity.class);
                intent.putExtra("lang",language.getId());
            }
        }
        startActivity(intent);
        // Finishing removes this launcher, so going back from the next screen does not return
        // here.
        finish();
    }
}
