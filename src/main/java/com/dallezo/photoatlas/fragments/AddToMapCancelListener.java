/*
 * Negative-button handler for the add-to-map dialog: on first use, while the collection hint is
 * still unshown, it records the hint as shown, then dismisses the dialog.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class AddToMapCancelListener implements DialogInterface.OnClickListener {
    final AddToMapDialogFragment fragment;
    final boolean hintShown;

    AddToMapCancelListener(AddToMapDialogFragment fragment, boolean hintShown) {
        this.fragment = fragment;
        this.hintShown = hintShown;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (!hintShown) this.fragment.markCollectionHintShown();

        dialog.dismiss();
    }
}
