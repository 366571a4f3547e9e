/*
 * Shows a language's radio screen: the live stream status, the station name and a button for
 * archives. The Language from the "lang" argument supplies the texts and URLs. A request to its
 * live-check URL decides whether the status line shows a server message or becomes a button. That
 * button starts PlayerService with a one-item playlist built from the station name and the
 * returned url. The archives button opens DisplayActivity with the language's archives URL.
 */
package org.mitetra.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.activity.DisplayActivity;
import org.mitetra.javaclasses.Constants;
import org.mitetra.javaclasses.Language;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.Utility;
import org.mitetra.javaclasses.VolleySingleton;
import org.mitetra.service.PlayerService;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioFragment extends Fragment {

    private ProgressDialog progressDialog;
    private Language language;
    private View view;

    public RadioFragment() {
    }

    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState saved state
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_radio, container, false);

        // The progress container is shown while the live check runs and hidden by both callbacks.
        final View progress = view.findViewById(R.id.progress_container);
        Bundle b = getArguments();
        if (b != null) {
            language = (Language) b.getSerializable("lang");
            //archive translations
            ((TextView) view.findViewById(R.id.archives)).setText(language.getArchieveTrans());

            //check for live
            StringRequest stringRequest = new StringRequest(language.getLiveCheck(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Once the fragment is detached, the reply is ignored, but the progress view
                    // is still hidden below.
                    if (RadioFragment.this.isAdded()) {

                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // Only a status of "false", in any letter case, counts as offline; a
                            // missing status gives "" and is treated as live.
                            if (jsonObject.optString("status").equalsIgnoreCase("false")) {
                                ((TextView) view.findViewById(R.id.liveStatusTextView)).setText(jsonObject.optString("message"));
                            } else {
                                ((TextView) view.findViewById(R.id.liveStatusTextView)).setText(language.getLiveRadioTrans());
                                // A click listener is attached only when the stream is live, so
                                // the offline message cannot be tapped.
                                view.findViewById(R.id.liveStatusTextView).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Live radio uses the default background, and
                                        // playingDrawable is cleared, whereas ProgramListFragment
                                        // copies the programme image into it.
                                        Utility.selectedDrawable = getResources().getDrawable(R.drawable.background);
                                        Utility.playingDrawable = null;
                                        Intent intent = new Intent(getActivity(), PlayerService.class);
                                        intent.setAction(Constants.NOTIFY_START);
                                        ArrayList<PlaylistItem> list = new ArrayList<>();
                                        // The one item pairs the translated station name with the
                                        // url from the live-check reply, and it is started at
                                        // index 0.
                                        list.add(new PlaylistItem(language.getStationTrans(), jsonObject.optString("url")));
                                        intent.putExtra("playlist", list);
                                        intent.putExtra("currentitem", 0);
                                        getActivity().startService(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Invalid JSON leaves the status text unchanged, and no listener is
                            // set.
                            e.printStackTrace();
                        }

                    }
                    //hide progress bar
                    progress.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    if (RadioFragment.this.isAdded()) {
                        NetworkResponse response = volleyError.networkResponse;
                        // A server reply with a body shows its status code. Otherwise the toast
                        // shows the simple class name of the Volley error.
                        if (response != null && response.data != null) {
                            Toast.makeText(getActivity(),
                                    "Error Message: " + response.statusCode, Toast.LENGTH_SHORT).show();
                        } else {
                            String message = volleyError.getClass().getSimpleName();
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(),
                                        "Error Message: " + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    //hide progress bar
                    progress.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

            // Assigned on the main thread right after the request is queued, before Volley can
            // deliver a callback that dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading....");
            progress.setVisibility(View.VISIBLE);
        }

        //archives button
        view.findViewById(R.id.archives).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening archives resets the shared background to the default drawable before
                // DisplayActivity starts.
                Utility.selectedDrawable = getResources().getDrawable(R.drawable.background);

                Intent intent = new Intent(getActivity(), DisplayActivity.class);
                intent.putExtra("target", DisplayActivity.Target.ARCHIVES);
                // The ARCHIVES target is given the language's archives URL under the "url" extra.
                intent.putExtra("url", language.getArchives());
                startActivity(intent);
            }
        });

        //archieve translation
        ((TextView) view.findViewById(R.id.archives)).setText(language.getArchieveTrans());

        //station name
        ((TextView) view.findViewById(R.id.stationName)).setText(language.getStationTrans());

        return view;
    }

}
