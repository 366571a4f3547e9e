/*
 * Backs a grid of programme thumbnails. The caller's list is stored as given, not copied, and
 * count and items come straight from it. Each cell's image is fetched through the shared Volley
 * queue and set when the response arrives.
 */
package org.mitetra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

import org.mitetra.R;
import org.mitetra.javaclasses.Programme;
import org.mitetra.javaclasses.VolleySingleton;

/**
 * One ImageView cell per programme, showing its thumbnail. The bitmap is set with setImageBitmap,
 * so the cell's drawable is a BitmapDrawable.
 */
public class ProgramGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Programme> programmes;

    public ProgramGridAdapter(Activity activity, ArrayList<Programme> programmes) {
        this.activity = activity;
        this.programmes = programmes;
    }

    @Override
    public int getCount() {
        return programmes.size();
    }

    @Override
    public Object getItem(int position) {
        return programmes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is not reused, so each call also
        // queues a fresh thumbnail request.
        final ImageView imageView = new ImageView(activity);
        // getDimension returns pixels as a float and the cast truncates them; the same size bounds
        // both the cell and the decoded bitmap.
        int size = (int) activity.getResources().getDimension(R.dimen.program_thumb_size);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The error listener is null, so a failed download leaves the cell blank; the bitmap is
        // decoded to at most size by size with CENTER_CROP.
        ImageRequest request = new ImageRequest(programmes.get(position).getThumb(), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, size, size, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null);
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
        return imageView;
    }
}
