/*
 * Negative-button handler for the map delete confirmation built by UserMapActionModeCallback; it
 * cancels the dialog, so no map is deleted.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class CancelDeleteMapListener implements DialogInterface.OnClickListener {
    final UserMapActionModeCallback parent;

    CancelDeleteMapListener(UserMapActionModeCallback parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
