/*
 * Shows a language's programmes in a grid and opens the programme list for the one tapped. If the
 * Language from the "lang" argument already holds programmes, they are shown at once. Otherwise
 * one JSON array is fetched from the language's programme URL, each element is turned into a
 * Programme with its categories and added to the language, and then the grid is filled. Tapping a
 * cell stores its image in Utility.selectedDrawable and starts DisplayActivity with the programme
 * attached.
 */
package org.mitetra.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.adapter.ProgramGridAdapter;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.ProgCategory;
import org.mitetra.javaclasses.Programme;
import org.mitetra.javaclasses.Utility;
import org.mitetra.javaclasses.VolleySingleton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammsFragment extends Fragment {

    private ProgressDialog progressDialog;
    private Activity activity;
    private Language currentLanguage;
    /**
     * Kept so that proceed, called later from the request callback, can find the grid.
     */
    private View view;

    public ProgrammsFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_programms, container, false);
        View progress = view.findViewById( R.id.progress_container);
        activity = getActivity();

        Bundle b = getArguments();
        if(b != null) {
            currentLanguage = (Language) b.getSerializable("lang");
            // Programmes already present on the language are reused, and no request is made.
            if (currentLanguage.getProgrammes() != null && currentLanguage.getProgrammes().size() > 0) {
                proceed();
            }
            else {
                //get data
                getProgramms(progress);
            }
        }

        return view;
    }

    private void getProgramms(final View progress) {


        // A GET with no request body, sent to the language's programme URL.
        final JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, currentLanguage.getProgramme(), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty array adds nothing and never fills the grid; only the progress
                        // view is hidden.
                        if(response.length() > 0){
                            for(int i=0;i<response.length();i++){
                                try {

                                    JSONObject jsonObject = response.getJSONObject(i);
                                    // optInt and optString return 0 and "" for missing keys, so an
                                    // incomplete element still yields a Programme.
                                    int id = jsonObject.optInt("id");
                                    String imageUrl = jsonObject.optString("thumb");
                                    String imageSrc = jsonObject.optString("bg-image");
                                    String name = jsonObject.optString("main-name");
                                    ArrayList<ProgCategory> progCategories = new ArrayList<>();
                                    // A missing "cats" array leaves the programme with an empty
                                    // category list.
                                    JSONArray catJsonArray = jsonObject.optJSONArray("cats");

                                    if(catJsonArray != null){
                                        for(int j=0;j<catJsonArray.length();j++){
                                            JSONObject catJsonObject = catJsonArray.getJSONObject(j);
                                            int catId = catJsonObject.optInt("id");
                                            String catName = catJsonObject.optString("cat-name");
                                            String xmlUrl = catJsonObject.optString("xml-url");
                                            ProgCategory progCategory = new ProgCategory(catId, catName, xmlUrl);
                                            progCategories.add(progCategory);
                                        }
                                    }

                                    Programme programme = new Programme(id, name, imageUrl,imageSrc, progCategories);
                                    currentLanguage.addProgramm(programme);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The grid is filled once, after all elements have been added.
                            proceed();
                        }
                        progress.setVisibility( View.GONE);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkResponse response = volleyError.networkResponse;
                // A server reply with a body shows its status code. Otherwise the toast shows the
                // simple class name of the Volley error.
                if (response != null && response.data != null) {
                    Toast.makeText(activity,
                            "Error Message: " + response.statusCode, Toast.LENGTH_SHORT).show();
                } else {
                    String message = volleyError.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(activity,
                                "Error Message: " + message, Toast.LENGTH_SHORT).show();
                    }
                }
                progress.setVisibility( View.GONE);
            }
        });
        VolleySingleton.getInstance(activity).addToRequestQueue(request);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading....");
        // The progress container is the indicator shown while loading. Both callbacks hide it.
        progress.setVisibility(View.VISIBLE);
    }

    private void proceed() {

        //show on grid view adapter
        GridView gridView = (GridView) view.findViewById(R.id.programGridView);
        // The adapter and the click handler both read currentLanguage.getProgrammes(), so a grid
        // position maps directly to a list index.
        gridView.setAdapter(new ProgramGridAdapter(getActivity(), currentLanguage.getProgrammes()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Programme p = currentLanguage.getProgrammes().get(position);

                // The clicked cell is cast to ImageView, and its drawable becomes
                // Utility.selectedDrawable, which ProgramListFragment uses as its background.
                Utility.selectedDrawable = ((ImageView)view).getDrawable();

                Intent intent = new Intent(getActivity(), DisplayActivity.class);
                // The programme travels under the "prog" key, the same key ProgramListFragment
                // reads from its arguments.
                intent.putExtra("target", DisplayActivity.Target.PROGRAM_LIST);
                intent.putExtra("prog", p);
                startActivity(intent);
            }
        });
    }

}
