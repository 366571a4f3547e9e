/*
 * Lists one language's news as category headers, each followed by tappable story rows.
 * onCreateView either builds the list from categories already cached in Utility.newsCategories or
 * calls getNews, whose response fills that cache and then calls proceed(). A tapped row opens
 * DisplayActivity with the story's title and content. The cache is process-wide and holds no
 * language, so whatever it contains is shown until Utility.clear() empties it.
 */
package org.mitetra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.NewsCategory;
import org.mitetra.javaclasses.Utility;
import org.mitetra.javaclasses.VolleySingleton;

/**
 * The news of one language by category. The categories are kept in Utility.newsCategories and
 * reused until Utility.clear() empties them.
 */
public class NewsFragment extends Fragment {

    /**
     * Read from the "lang" argument; its news URL is used only when the cache is empty.
     */
    private Language language;
    /**
     * Kept in a field so that proceed() can still find the list container when it runs from an
     * asynchronous response.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, container, false);
        Bundle b = getArguments();
        // Without arguments neither branch runs, and the empty layout is returned.
        if (b != null) {
            language = (Language) b.getSerializable("lang");
            if (Utility.newsCategories.size() > 0) {
                proceed();
            } else {
                getNews(view.findViewById(R.id.progress_container));
            }
        }
        return view;
    }

    /**
     * Queues the request first and only then shows the progress view; both listeners hide it
     * again. The view is passed in rather than looked up later, so the callbacks act on the view
     * that made the request.
     */
    private void getNews(final View progress) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, language.getNews(), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A category that fails to parse is skipped; the others are still kept.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject catJson = response.getJSONObject(i);
                                ArrayList<NewsCategory.News> newses = new ArrayList<>();
                                // optJSONArray gives null for a missing "news" key, and the loop
                                // condition turns that into a category with no stories.
                                JSONArray newsJson = catJson.optJSONArray("news");
                                for (int j = 0; newsJson != null && j < newsJson.length(); j++) {
                                    // A story that is not a JSON object throws here and drops its
                                    // whole category, because the add below is skipped; missing
                                    // story fields read as 0 or as an empty string.
                                    JSONObject n = newsJson.getJSONObject(j);
                                    newses.add(new NewsCategory.News(n.optInt("id"), n.optString("title"),
                                            n.optString("excerpt"), n.optString("content")));
                                }
                                // Stored even if the fragment has since been detached, so a later
                                // view can show the category without fetching again.
                                Utility.newsCategories.add(new NewsCategory(catJson.optString("cat-name"), newses));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // proceed() inflates rows through the fragment. A detached fragment skips
                        // the drawing, but the parsed data stays cached.
                        if (NewsFragment.this.isAdded()) {
                            proceed();
                        }
                        progress.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Nothing is cached on failure, so the next onCreateView fetches again.
                if (NewsFragment.this.isAdded()) {
                    Utility.showVolleyError(getActivity(), volleyError);
                }
                progress.setVisibility(View.GONE);
            }
        });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
        progress.setVisibility(View.VISIBLE);
    }

    private void proceed() {
        // Rows are appended to whatever the container already holds. Each onCreateView inflates a
        // fresh layout, so one call per view draws each category once.
        LinearLayout list = (LinearLayout) view.findViewById(R.id.newsList);
        LayoutInflater inflater = getLayoutInflater();
        for (NewsCategory category : Utility.newsCategories) {
            TextView header = (TextView) inflater.inflate(R.layout.news_category_item, list, false);
            header.setText(category.getCategoryName());
            list.addView(header);
            // news is final so that the click listener can read it when a row is tapped later.
            for (final NewsCategory.News news : category.getNewses()) {
                View row = inflater.inflate(R.layout.news_item, list, false);
                ((TextView) row.findViewById(R.id.newsTitle)).setText(news.getTitle());
                ((TextView) row.findViewById(R.id.newsExcerpt)).setText(news.getExcerpt());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DisplayActivity.class);
                        intent.putExtra("target", DisplayActivity.Target.NEWS_DETAIL);
                        // The story's HTML body travels under "detail" and the title under
                        // "title".
                        intent.putExtra("detail", news.getContent());
                        intent.putExtra("title", news.getTitle());
                        startActivity(intent);
                    }
                });
                list.addView(row);
            }
        }
    }
}
