package com.dallezo.photoatlas.fragments;

import android.view.View;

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
        if (fragment.token == null || fragment.token.isEmpty()) {
            fragment.showAuthorizationDialog();
        } else {
            fragment.toggleFavorite();
        }
    }
}
