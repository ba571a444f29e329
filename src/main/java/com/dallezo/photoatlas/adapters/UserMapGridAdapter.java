/*
 * Backs a grid of collections (Map objects) through the BaseAdapter contract. Subclasses pass
 * their own layout through the package-private constructor, and that layout must contain
 * tvMapTitle and imgCover. getView reuses convertView when it is given and sets both the title and
 * the cover each time, so a recycled cell never keeps the previous collection's title or cover.
 */
package com.dallezo.photoatlas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.Map;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cells of the user's collections: each shows the collection's title and the cover taken from
 * its first photo. A collection without photos has no url and shows the placeholder.
 */
public class UserMapGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map> maps;
    private int layout;

    public UserMapGridAdapter(Context context, ArrayList<Map> maps) {
        this(context, maps, R.layout.item_usermap_grid);
    }

    /**
     * Package-private, so only adapters in this package, such as MapListAdapter, choose the
     * layout.
     */
    UserMapGridAdapter(Context context, ArrayList<Map> maps, int layout) {
        this.context = context;
        this.maps = maps;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // The list must not be null, because its size is read directly.
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The collection's own id is the row id, so AdapterView listeners receive it as the id
        // argument.
        return maps.get(position).getMapId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        Map map = maps.get(position);
        ((TextView) cell.findViewById(R.id.tvMapTitle)).setText(map.getTitle());
        ImageView cover = (ImageView) cell.findViewById(R.id.imgCover);
        if (map.getUrl() == null) {
            // No image request is made for a collection without a url; the placeholder is set
            // straight away.
            cover.setImageResource(R.drawable.ic_photo_placeholder);
        } else {
            Picasso.with(context).load(map.getSizedUrl(context.getString(R.string.flickr_size_320)))
                    .placeholder(R.drawable.ic_photo_placeholder).into(cover);
        }
        return cell;
    }
}
