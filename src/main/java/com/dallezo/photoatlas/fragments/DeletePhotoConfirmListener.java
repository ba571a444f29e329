/*
 * Positive-button handler for the photo delete prompt; it reads the grid fragment's
 * selectedPhotoId at click time and asks that fragment to delete it.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DeletePhotoConfirmListener implements DialogInterface.OnClickListener {
    final PhotoActionModeCallback parent;

    DeletePhotoConfirmListener(PhotoActionModeCallback parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        parent.fragment.deletePhoto(parent.fragment.selectedPhotoId, dialog);
    }
}
