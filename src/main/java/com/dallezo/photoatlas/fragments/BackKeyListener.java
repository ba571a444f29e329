/*
 * Handles the back key for a PhotoGridFragment view. On key release it reports the fragment's
 * photos, search parameters and map projection to photosListener under the "map" label, and it
 * consumes the event even when no listener is set.
 */
package com.dallezo.photoatlas.fragments;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener{

    final PhotoGridFragment mapFragment;

    BackKeyListener (PhotoGridFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mapFragment.photosListener != null) {
                mapFragment.photosListener.onPhotosLoaded("map", mapFragment.photos, mapFragment.searchParams, mapFragment.mapProjection);
            }
            return true;
        }
        return false;
    }
}
