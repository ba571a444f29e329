package com.dallezo.photoatlas.fragments;

import com.google.android.gms.maps.model.LatLng;

/**
 * Called when the map is ready. It applies any preset position first, then refreshes the markers.
 */
class MapReadyListener implements com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback {
    final FlickrMapFragment parent;

    MapReadyListener(FlickrMapFragment parent) { this.parent = parent; }

    @Override
    public void onMapLoaded() {

        // if the map is being shown with predefined parameters then ensure
        // that they are applied before showing the markers.
        if (parent.mapParameters != null) {

            LatLng position =
                    new LatLng(parent.mapParameters.getLatitude(), parent.mapParameters.getLongitude());

            parent.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, parent.mapParameters.getZoom()));
        }

        // Markers are refreshed whether or not parameters were set.
        parent.refreshMarkers();
    }
}
