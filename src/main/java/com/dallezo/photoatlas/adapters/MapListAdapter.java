/*
 * Reuses UserMapGridAdapter's binding of title and cover unchanged and only swaps the row layout,
 * so item_map_list must carry the same tvMapTitle and imgCover views.
 */
package com.dallezo.photoatlas.adapters;

import android.content.Context;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.Map;

import java.util.ArrayList;

/**
 * Rows of the collections to save a photo to: the same title and cover as the collection grid,
 * laid out as list rows.
 */
public class MapListAdapter extends UserMapGridAdapter {

    public MapListAdapter(Context context, ArrayList<Map> maps) {
        super(context, maps, R.layout.item_map_list);
    }
}
