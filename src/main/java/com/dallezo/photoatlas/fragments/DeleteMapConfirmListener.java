/*
 * Positive-button handler for the map delete prompt: it passes the map captured when the prompt
 * was built, and the dialog, to the list fragment's deleteMap.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

import com.dallezo.photoatlas.models.Map;

class DeleteMapConfirmListener implements DialogInterface.OnClickListener {
    final UserMapActionModeCallback parent;
    final Map map;

    DeleteMapConfirmListener(UserMapActionModeCallback parent, Map map) {
        this.parent = parent;
        this.map = map;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        parent.fragment.deleteMap(this.map, dialogInterface);
    }
}
