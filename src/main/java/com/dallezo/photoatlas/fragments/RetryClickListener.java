/*
 * Click handler that cancels the Flickr authorization on its fragment, whichever view was clicked.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final FlickrAuthDialogFragment fragment;

    RetryClickListener(FlickrAuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelAuthorization();
    }
}
