/*
 * Handles a dialog button by closing the dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final PhotoDetailFragment fragment;

    DialogDismissListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
