/*
 * Callback contract for selection events: a chosen marker, a chosen photo position, and a loaded
 * photo list passed with its tag, marker and position.
 */
package com.dallezo.photoatlas.interfaces;

import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.PhotoMarker;

import java.util.ArrayList;

public interface MapSelectionListener {
    public void onMapSelected(PhotoMarker photoMarker);
    public void onPhotoSelected(GeoPoint position);
    public void onPhotosLoaded(String tag, ArrayList<FlickrPhoto> photos, PhotoMarker photoMarker, GeoPoint position);
}
