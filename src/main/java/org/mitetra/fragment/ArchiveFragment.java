package org.mitetra.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.javaclasses.ProgCategory;
import org.mitetra.javaclasses.Programme;

/**
 * The archives XML of the "url" argument has the category format, so it is shown as a programme
 * with that one category.
 */
public class ArchiveFragment extends ProgramListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<ProgCategory> categories = new ArrayList<>();
            categories.add(new ProgCategory(0, getString(R.string.archives), bundle.getString("url")));
            bundle.putSerializable("prog", new Programme(0, getString(R.string.archives), "", "", categories));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
