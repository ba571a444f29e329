/*
 * Bridges the adapter's position callback to UserMapGridFragment, which opens the detail screen
 * for the photo at the reported grid position.
 */
package com.dallezo.photoatlas.fragments;

import com.dallezo.photoatlas.interfaces.PositionListener;

class PhotoSelectListener implements PositionListener {
    final UserMapGridFragment fragment;

    PhotoSelectListener(UserMapGridFragment fragment) { this.fragment = fragment; }

    @Override
    public void onPositionChanged(int position) {

        this.fragment.openPhotoDetail(position);
    }
}
