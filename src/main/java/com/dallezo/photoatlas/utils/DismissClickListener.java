/*
 * Click handler for the no-connection dialog's Close button; it dismisses the dialog whichever
 * button was pressed.
 */
package com.dallezo.photoatlas.utils;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ConnectionChecker checker;

    DismissClickListener(ConnectionChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
