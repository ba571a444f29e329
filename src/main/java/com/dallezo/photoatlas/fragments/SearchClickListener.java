package com.dallezo.photoatlas.fragments;

import android.view.View;

import com.dallezo.photoatlas.utils.FlickrTokenStore;

/**
 * Without a non-empty token it asks for authorization first; otherwise it toggles the favorite
 * state.
 */
class SearchClickListener implements View.OnClickListener {

    final PhotoDetailFragment fragment;

    SearchClickListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The stored token counts: it may come from a sign-in on another page or in Settings.
        if (fragment.token == null || fragment.token.isEmpty()) {
            fragment.token = new FlickrTokenStore(v.getContext()).loadToken();
        }
        if (fragment.token.isEmpty()) {
            fragment.showAuthorizationDialog();
        } else {
            fragment.toggleFavorite();
        }
    }
}
