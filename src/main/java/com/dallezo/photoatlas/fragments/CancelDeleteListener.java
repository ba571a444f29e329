/*
 * Negative-button handler for the photo delete confirmation built by PhotoActionModeCallback; it
 * cancels the dialog, so no photo is deleted.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final PhotoActionModeCallback parent;

    CancelDeleteListener(PhotoActionModeCallback parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
