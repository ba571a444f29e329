/*
 * Button handler for the photo-already-on-map alert; clicking runs no code, and the alert closes
 * through the platform's default button handling.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
    final AddToMapDialogFragment parent;

    OkClickListener(AddToMapDialogFragment parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
