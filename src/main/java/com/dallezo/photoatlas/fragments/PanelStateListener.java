/*
 * Keeps the detail fragment's panelOpen flag and slide icon in step with the sliding panel's
 * state. Expanding sets the flag true and shows the expand icon. Collapsing sets it false and
 * shows the collapse icon, while hiding only clears the flag. PanelToggleClickListener reads the
 * same flag to choose its action.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

import com.dallezo.photoatlas.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class PanelStateListener implements SlidingUpPanelLayout.PanelSlideListener {

    final PhotoDetailFragment fragment;

    PanelStateListener(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPanelHidden(View v) {
        fragment.panelOpen = false;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelAnchored(View v) {
    }

    @Override
    public void onPanelCollapsed(View v) {
        fragment.imgSlide.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_action_collapse));
        fragment.panelOpen = false;
    }

    @Override
    public void onPanelExpanded(View v) {
        fragment.imgSlide.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_action_expand));
        fragment.panelOpen = true;
    }
}
