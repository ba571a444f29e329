/*
 * Dialog button listener that starts UserMapDetailActivity from the owning fragment's context and
 * passes the map id given at construction; it does not dismiss the dialog itself.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.dallezo.photoatlas.activities.UserMapDetailActivity;

/**
 * Simple listener that opens the UserMapDetailActivity with the specified
 * mapId.
 */
class OpenUserMapListener implements DialogInterface.OnClickListener {

    final CreateMapDialogFragment owner;
    final long mapId;

    OpenUserMapListener(CreateMapDialogFragment dialog, long map_id) {
        this.owner = dialog;
        this.mapId = map_id;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Open user map
        Intent intent = new Intent(owner.context, UserMapDetailActivity.class);
        // Stored as a long extra, so the receiving side must read it with the long getter and the
        // same key.
        intent.putExtra("mapId", this.mapId);

        owner.context.startActivity(intent);
    }
}
