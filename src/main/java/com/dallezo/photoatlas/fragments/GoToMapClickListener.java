/*
 * Go-to-map button handler for the photo-saved alert: it starts UserMapDetailActivity for the map
 * the photo was added to, using the fragment's context field rather than the dialog.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.dallezo.photoatlas.activities.UserMapDetailActivity;
import com.dallezo.photoatlas.models.Map;

class GoToMapClickListener implements DialogInterface.OnClickListener {
    final AddToMapDialogFragment parent;
    final Map map;

    GoToMapClickListener(AddToMapDialogFragment parent, Map map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(parent.context, UserMapDetailActivity.class);
        // The id travels as a long extra under "mapId", which the receiving activity must read.
        intent.putExtra("mapId", map.getMapId());
        parent.context.startActivity(intent);
    }
}
