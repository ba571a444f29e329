/*
 * Adapts the LocationControl callbacks to the map fragment. Each onProgress call adds one to
 * pendingCount. onFinish drops a selected marker that has left the view, and shows the find-photos
 * button while updates are pending or no photos are loaded. onStart and onStop do nothing.
 */
package com.dallezo.photoatlas.fragments;

import android.app.Activity;

import com.dallezo.photoatlas.views.LocationControl;
import com.google.android.gms.maps.GoogleMap;

class MapCameraListener extends LocationControl {
    final FlickrMapFragment2 fragment;

    MapCameraListener(FlickrMapFragment2 photoAtlasMapFragment, GoogleMap googleMap, FlickrMapFragment2 fragment1, Activity activity) {
        super(googleMap, fragment1, activity);
        // The first fragment argument is the one kept; the second goes only to the superclass.
        this.fragment = photoAtlasMapFragment; }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
        if (! fragment.isSelectedMarkerInView()) fragment.selectedMarker = null;
        if (fragment.pendingCount > 0 || fragment.photos == null || fragment.photos.size() == 0)
            fragment.showFindPhotosButton(); }

    @Override
    public void onStop() { }

    @Override
    public void onProgress() {
        fragment.pendingCount++; } }
