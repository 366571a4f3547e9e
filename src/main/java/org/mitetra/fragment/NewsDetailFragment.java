/*
 * Shows one news story from the fragment's arguments. The "content" string is parsed as HTML, so
 * its tags become styled text, and a missing content key falls back to an empty string. Without
 * arguments the inflated layout is returned unfilled.
 */
package org.mitetra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.mitetra.R;

/**
 * One news story: the "title" argument and the "content" argument rendered from HTML.
 */
public class NewsDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        Bundle b = getArguments();
        if (b != null) {
            ((TextView) view.findViewById(R.id.newsDetailTitle)).setText(b.getString("title"));
            ((TextView) view.findViewById(R.id.newsDetailContent)).setText(Html.fromHtml(b.getString("content", "")));
        }
        return view;
    }
}
