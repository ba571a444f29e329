/*
 * Dialog button handler that only dismisses the dialog it belongs to; onClick does not use the
 * stored map fragment.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final FlickrMapFragment mapFragment;

    DismissDialogListener(FlickrMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
