/*
 * Shows one programme's archive entries as a list grouped by category, and starts playback of a
 * chosen entry. The programme comes from the "prog" argument, and copies of its categories form a
 * queue in progCategoriesTemp. getData fetches the XML of the queue head, appends a heading row
 * (empty url) and one row per "archive" element to playList, removes the head and calls itself
 * again, so categories load one at a time in order. The adapter shares playList with the fragment:
 * heading rows are styled and not clickable, while other rows send the playable rows and the
 * clicked index to PlayerService.
 */
package org.mitetra.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.javaclasses.Constants;
import org.mitetra.javaclasses.PlaylistItem;
import org.mitetra.javaclasses.ProgCategory;
import org.mitetra.javaclasses.Programme;
import org.mitetra.javaclasses.Utf8StringRequest;
import org.mitetra.javaclasses.Utility;
import org.mitetra.javaclasses.VolleySingleton;
import org.mitetra.service.PlayerService;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProgramListFragment extends Fragment {

    /**
     * Instance variables *
     */
    private ProgressDialog progressDialog;
    private ListView listView;

    /**
     * Queue of categories still to fetch; index 0 is always the one whose request is in flight,
     * and it is removed after its response or error.
     */
    ArrayList<ProgCategory> progCategoriesTemp = new ArrayList<>();

    Programme programme;
    ProgramListAdapter programListAdapter;

    /**
     * The same list object is handed to the adapter, so rows appended in getData show up after
     * notifyDataSetChanged; a row with an empty url is a category heading.
     */
    private ArrayList<PlaylistItem> playList = new ArrayList<>();

    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState saved state
     *
     * @return View
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * inflate layout *
         */
        View rootView = inflater.inflate(R.layout.fragment_program_list, container, false);

        /**
         * set bg image *
         */
        try {
            ImageView ivBackground = (ImageView) rootView.findViewById(R.id.backgroundImageView);
            ivBackground.setImageDrawable(Utility.selectedDrawable);
            Matrix m = ivBackground.getImageMatrix();
            // Scales the background so its intrinsic height fills the screen height, e.g. a 960 px
            // tall image on a 1920 px screen gives factor 2. Any exception in this block, such as
            // a missing drawable, leaves the image as it is.
            float factor = ((float) getResources().getDisplayMetrics().heightPixels / (float) ivBackground.getDrawable()
                .getIntrinsicHeight());
            m.postScale(factor, factor);
            ivBackground.setImageMatrix(m);
        }
        catch (Exception e) {

        }

        /**
         * set adapter *
         */
        programListAdapter = new ProgramListAdapter(getActivity(), playList);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(programListAdapter);
        // Row clicks are handled by the listener each row gets in getView, so this list-level
        // listener does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        /**
         * get programme *
         */
        Bundle bundle = getArguments();
        if (bundle != null) {
            programme = (Programme) bundle.getSerializable("prog");
            // A view made again, on return from the back stack, loads the list afresh instead of
            // adding to the kept one.
            playList.clear();
            progCategoriesTemp.clear();
            // Categories are added to a separate list, so removing them from the queue leaves the
            // programme's own category list untouched.
            for (ProgCategory pg : programme.getProgCategories()) {
                progCategoriesTemp.add(pg.getDuplicate());
            }
            /**
             * get data *
             */
            if (progCategoriesTemp.size() > 0) {
                getData();
            }
        }
        return rootView;
    }

    /**
     * get data
     */
    private void getData() {

        /**
         * add data from links available on xml links *
         */
        Utf8StringRequest stringRequest = new Utf8StringRequest(progCategoriesTemp.get(0).getXml(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed after every category, added or not. The next getData call creates and
                // shows a new dialog.
                progressDialog.dismiss();

                // If the fragment is no longer attached, the response is dropped and the chain
                // stops, so later categories are not fetched.
                if (ProgramListFragment.this.isAdded()) {

                    try {
                        // Encodes with the platform default charset and decodes the bytes as
                        // UTF-8.
                        response = new String(response.getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    /**
                     * add category title in the list *
                     */
                    playList.add(new PlaylistItem(progCategoriesTemp.get(0).getName(), ""));
                    Log.e("length", response.length()+" test");
                    Log.e("response", response + "test");

                    /**
                     * loop through the xml parser to extract entries *
                     */

                    try {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        // A null encoding lets the parser work out the encoding from the stream
                        // itself.
                        parser.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")), null);
                        int eventType = parser.getEventType();

                        String name = "";
                        String url = "";

                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            // getName is null for TEXT events, which is why the END_TAG branch
                            // checks for null.
                            String eltName = parser.getName();
                            switch (eventType) {
                                case XmlPullParser.START_TAG:
                                    Log.e("count", parser.getAttributeCount() + "");
                                    // The name is taken only from an element with exactly one
                                    // attribute. Elements with none or several keep the previous
                                    // name, because name and url are never reset between entries.
                                    if (parser.getAttributeCount() == 1) {
                                        name = parser.getAttributeValue(0);
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    // url holds the most recent text event, including whitespace
                                    // between tags. For example, <archive title="A">B</archive>
                                    // sets name A at the start tag and url B here, and the end tag
                                    // then adds the row (A, B).
                                    url = parser.getText();
                                    break;
                                case XmlPullParser.END_TAG:
                                    if (eltName != null) {
                                        if (eltName.equalsIgnoreCase("archive")) {
                                            playList.add(new PlaylistItem(name, url));
                                            Log.e("name", name + " = " + url);
                                        }
                                    }
                                    break;
                            }
                            eventType = parser.next();
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // The adapter is notified once per category, after the heading and all of its
                    // entries are in.
                    programListAdapter.notifyDataSetChanged();

                    progCategoriesTemp.remove(0);

                    if (progCategoriesTemp.size() > 0) {
                        getData();
                    }

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog for this category is closed on failure too, so the screen is not left
                // blocked.
                progressDialog.dismiss();

                if (ProgramListFragment.this.isAdded()) {
                    NetworkResponse response = volleyError.networkResponse;
                    // If the server answered with a body, its HTTP status code is shown. Otherwise
                    // the toast shows the simple class name of the Volley error.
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

                    // A failed category is skipped, so the ones after it still load.
                    progCategoriesTemp.remove(0);
                    if (progCategoriesTemp.size() > 0) {
                        getData();
                    }
                }
            }
        });
        // Volley delivers callbacks on the main thread after getData returns, so progressDialog is
        // already assigned when onResponse or onErrorResponse dismisses it.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

        // Each call replaces the field with a new dialog. Because the dialog cannot be cancelled,
        // the user waits until a callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Renders playList rows and holds the same list instance as the fragment, so rows appended
     * there appear here.
     */
    class ProgramListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<PlaylistItem> playList;
        private Activity activity;

        /**
         * constructor
         *
         * @param activity activity
         * @param playList list of playlist items
         */
        public ProgramListAdapter(Activity activity, ArrayList<PlaylistItem> playList) {
            this.activity = activity;
            this.playList = playList;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return playList.size();
        }

        @Override
        public Object getItem(int position) {
            return playList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PlaylistItem selectedPlaylistItem = playList.get(position);

            // A new row is inflated on every call and convertView is ignored, so no listener or
            // styling carries over from a recycled row.
            TextView txtView = (TextView) inflater.inflate(
                R.layout.program_list_item, null);
            txtView.setText(selectedPlaylistItem.getTitle());
            // An empty url marks a category heading, which gets colours and padding but no click
            // listener.
            if (selectedPlaylistItem.getUrl().equals("")) {
                txtView.setBackgroundColor(Color.parseColor("#3c9bed"));
                txtView.setTextColor(Color.parseColor("#ffffff"));
                txtView.setPadding(20, 20, 10, 20);
            }
            else {
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collects the playable rows in display order and the clicked row's index
                        // within them. For example, with rows [H1, a, b, H2, c], clicking c gives
                        // list [a, b, c] and index 2.
                        ArrayList<PlaylistItem> list = new ArrayList<>();
                        int index = 0;
                        for (PlaylistItem temp : playList) {
                            if (!temp.getUrl().equals("")) {
                                list.add(temp);
                                // Compares by identity, so the index is that of this exact row
                                // even if another row is equal to it.
                                if(temp == selectedPlaylistItem){
                                    index = list.indexOf(temp);
                                }
                            }

                        }

                        // Records the background of this programme as the one in use for playback.
                        Utility.playingDrawable = Utility.selectedDrawable;

                        Intent intent = new Intent(getActivity(), PlayerService.class);
                        intent.setAction(Constants.NOTIFY_START);
                        // The filtered list and index go to PlayerService under the extras
                        // "playlist" and "currentitem", with the NOTIFY_START action.
                        intent.putExtra("playlist", list);
                        intent.putExtra("currentitem", index);
                        getActivity().startService(intent);
                    }
                });
            }


            return txtView;
        }

    }

}
