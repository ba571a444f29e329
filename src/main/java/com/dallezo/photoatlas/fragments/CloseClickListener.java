/*
 * Finishes the Activity that hosts the detail fragment, which closes the whole screen.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final PhotoDetailFragment fragment;

    CloseClickListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
