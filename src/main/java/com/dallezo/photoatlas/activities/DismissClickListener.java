/*
 * Dialog button handler used by the licenses dialog in AboutActivity; pressing the button just
 * dismisses that dialog.
 */
package com.dallezo.photoatlas.activities;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AboutActivity activity;

    DismissClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }

}
