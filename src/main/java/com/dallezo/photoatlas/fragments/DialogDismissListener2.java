/*
 * Dialog button listener that dismisses the dialog it is attached to, whichever button was
 * pressed, and leaves the owning fragment untouched.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

/**
 * Simple dismiss listener that dismisses the dialog.
 */
class DialogDismissListener2 implements DialogInterface.OnClickListener {

    final CreateMapDialogFragment owner;

    DialogDismissListener2(CreateMapDialogFragment dialog) {
        this.owner = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
