/*
 * Dismisses the error dialog that PhotoDetailFragment's BitmapLoadTask shows when a photo download
 * fails, whatever button is pressed.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class BitmapErrorListener implements DialogInterface.OnClickListener {

    final PhotoDetailFragment.BitmapLoadTask loadTask;

    BitmapErrorListener (PhotoDetailFragment.BitmapLoadTask task) {
        loadTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
