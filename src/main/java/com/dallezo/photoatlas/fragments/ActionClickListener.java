/*
 * Forwards a tap to the detail fragment, which opens its add-to-map dialog.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final PhotoDetailFragment fragment;

    ActionClickListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAddToMapDialog();
    }
}
