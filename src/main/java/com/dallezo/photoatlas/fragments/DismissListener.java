/*
 * Dialog button handler, built with a FlickrMapFragment, that dismisses the dialog it is attached
 * to when clicked.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final FlickrMapFragment parent;

    DismissListener(FlickrMapFragment parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
