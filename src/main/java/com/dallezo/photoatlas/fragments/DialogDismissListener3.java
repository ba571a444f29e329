/*
 * Dismisses the dialog whichever button was pressed, with no further action on the fragment.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class DialogDismissListener3 implements DialogInterface.OnClickListener {
    final FlickrMapFragment2 fragment;

    DialogDismissListener3(FlickrMapFragment2 fragment) {
        this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss(); } }
