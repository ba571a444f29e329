/*
 * Forwards each position change reported through PositionListener to the PhotoGridFragment by
 * calling its onCenterMoved with that position.
 */
package com.dallezo.photoatlas.fragments;

import com.dallezo.photoatlas.interfaces.PositionListener;

class ValueListener implements PositionListener {

    final PhotoGridFragment mapFragment;

    ValueListener (PhotoGridFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onPositionChanged(int position) {

        mapFragment.onCenterMoved(position);
    }
}
