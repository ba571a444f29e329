/*
 * Calls openOnFlickr on the detail fragment whenever the attached view is tapped.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final PhotoDetailFragment fragment;

    RefreshClickListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openOnFlickr();
    }
}
