/*
 * Close-button handler for the photo-saved alert raised by AddToMapDialogFragment; it dismisses
 * that alert and does nothing else.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
    final AddToMapDialogFragment parent;

    DismissClickListener2(AddToMapDialogFragment parent) { this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
