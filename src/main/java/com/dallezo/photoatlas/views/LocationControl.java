/*
 * Abstract bridge that registers itself as the camera move and idle listener on the GoogleMap and
 * as the touch listener on the fragment. It then routes each callback to one of four abstract
 * hooks that subclasses fill in.
 */
package com.dallezo.photoatlas.views;

import android.app.Activity;

import com.dallezo.photoatlas.fragments.FlickrMapFragment2;
import com.google.android.gms.maps.GoogleMap;

/**
 * Follows the map's camera and the touches on its layout. onStart runs when a finger goes down,
 * onStop when it comes up, onProgress while the camera moves and onFinish once it has settled.
 */
public abstract class LocationControl implements PhotoMapLayout.MapTouchListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    public LocationControl(GoogleMap googleMap, FlickrMapFragment2 fragment, Activity activity) {
        // GoogleMap keeps one listener of each kind, so creating this object replaces any set
        // before. A later call to the same setter would silence these hooks.
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraIdleListener(this);
        fragment.setTouchListener(this);
    }

    public abstract void onStart();

    public abstract void onProgress();

    public abstract void onStop();

    public abstract void onFinish();

    @Override
    public void onTouchDown() {
        onStart();
    }

    @Override
    public void onTouchUp() {
        onStop();
    }

    @Override
    public void onCameraMove() {
        onProgress();
    }

    @Override
    public void onCameraIdle() {
        onFinish();
    }
}
