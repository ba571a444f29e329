/*
 * Dismisses the error dialog that DetailInfoLoadTask shows, with Flickr's error message, when
 * loading the photo details fails.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DetailErrorListener implements DialogInterface.OnClickListener {

    final PhotoDetailFragment.DetailInfoLoadTask detailTask;

    DetailErrorListener (PhotoDetailFragment.DetailInfoLoadTask task) {
        detailTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
