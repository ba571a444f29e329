/*
 * On click it reruns searchPhotosInBounds(true), hides the find-photos button while keeping its
 * layout space, and clears any pending network alert flag.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class OverlayCloseListener implements View.OnClickListener {
    final FlickrMapFragment2 fragment;

    OverlayCloseListener(FlickrMapFragment2 fragment) {
        this.fragment= fragment; }

    @Override
    public void onClick(View v) {
        fragment.searchPhotosInBounds(true);
        fragment.findPhotosButton.setVisibility(View.INVISIBLE);
        if (fragment.pendingNetworkAlert) fragment.pendingNetworkAlert = false; } }
