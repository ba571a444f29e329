/*
 * Toggles the sliding panel on each tap, collapsing or expanding it according to panelOpen, which
 * PanelStateListener updates once the panel changes state.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class PanelToggleClickListener implements View.OnClickListener {

    final PhotoDetailFragment fragment;

    PanelToggleClickListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.panelOpen) {
            fragment.slidingLayout.collapsePanel();
        } else {
            fragment.slidingLayout.expandPanel();
        }
    }
}
