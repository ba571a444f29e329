/*
 * Positive-button handler for the add-to-map dialog: it opens the new-map dialog, which also
 * dismisses this one, and on first use records the collection hint as shown.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class NewMapClickListener implements DialogInterface.OnClickListener {
    final AddToMapDialogFragment parent;
    final boolean hintShown;

    NewMapClickListener(AddToMapDialogFragment parent, boolean hintShown) {
        this.parent = parent;
        this.hintShown = hintShown;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        parent.showCreateMapDialog();

        if (!hintShown) parent.markCollectionHintShown();
    }
}
