/*
 * Button handler for a dialog tied to a PhotoGridFragment.LoadPhotosTask; a click on any button
 * dismisses that dialog.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class MapErrorDismissListener implements DialogInterface.OnClickListener {

    final PhotoGridFragment.LoadPhotosTask errorTask;

    MapErrorDismissListener (PhotoGridFragment.LoadPhotosTask task) {
        errorTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
