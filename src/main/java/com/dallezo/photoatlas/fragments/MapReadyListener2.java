/*
 * Keeps only the first GoogleMap delivered. On first run it shows the welcome dialog, whose button
 * later calls setupMap; otherwise it calls setupMap at once.
 */
package com.dallezo.photoatlas.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class MapReadyListener2 implements OnMapReadyCallback {
    final FlickrMapFragment2 fragment;

    MapReadyListener2(FlickrMapFragment2 f) {
        this.fragment = f; }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (this.fragment.googleMap == null) {
            this.fragment.googleMap = googleMap;
            if (! fragment.welcomeShown) fragment.showWelcomeDialog();
            else fragment.setupMap(); } } }
