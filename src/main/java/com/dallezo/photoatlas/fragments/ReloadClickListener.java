/*
 * Click handler that cancels the Flickr authorization on its fragment, the same action
 * RetryClickListener takes.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final FlickrAuthDialogFragment fragment;

    ReloadClickListener(FlickrAuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelAuthorization();
    }
}
