/*
 * Dismisses the dialog first, then calls the fragment's searchPhotosInBounds(true), so the search
 * starts only once the dialog is gone.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DialogRefreshListener implements DialogInterface.OnClickListener {
    final FlickrMapFragment2 fragment;

    DialogRefreshListener(FlickrMapFragment2 fragment) {
       this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.searchPhotosInBounds(true); } }
