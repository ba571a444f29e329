/*
 * Supplies Google Maps with the inner content of a marker's info window. Because getInfoWindow
 * returns null, the default frame is kept. The photo comes from the marker map passed in, or else
 * from the marker's tag, and the image comes from a cache keyed by photo id that setPhotoBitmap
 * fills. Google Maps draws an open window once as an image, so a bitmap set after the window opens
 * shows only when the window is built again, for example by calling showInfoWindow again.
 */
package com.dallezo.photoatlas.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/**
 * Info window of a photo marker: the photo's title and owner, and its image once a download has
 * handed it over. The photo is looked up in the given map, or else taken from the marker's tag.
 */
public class PhotoInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;
    private HashMap<Marker, FlickrPhoto> photosByMarker;
    /**
     * The cache is keyed by photo id rather than by marker, so one bitmap serves every marker of
     * that photo. Nothing in this class removes an entry.
     */
    private HashMap<String, Bitmap> bitmapsByPhotoId = new HashMap<String, Bitmap>();

    public PhotoInfoWindowAdapter(Context context) {
        this(context, new HashMap<Marker, FlickrPhoto>());
    }

    public PhotoInfoWindowAdapter(Context context, HashMap<Marker, FlickrPhoto> photosByMarker) {
        this.context = context;
        this.photosByMarker = photosByMarker;
    }

    public void setPhotoBitmap(String photoId, Bitmap bitmap) {
        bitmapsByPhotoId.put(photoId, bitmap);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The given map wins over the tag. With the one-argument constructor the map is empty, so
        // the tag is always used.
        FlickrPhoto photo = photosByMarker.containsKey(marker) ? photosByMarker.get(marker)
                : (FlickrPhoto) marker.getTag();
        View view = LayoutInflater.from(context).inflate(R.layout.info_window, null);
        ((TextView) view.findViewById(R.id.tvInfoTitle)).setText(photo.getTitle());
        ((TextView) view.findViewById(R.id.tvInfoOwner)).setText(photo.getOwnerName());
        Bitmap bitmap = bitmapsByPhotoId.get(photo.getPhotoId());
        ImageView image = (ImageView) view.findViewById(R.id.imgInfoPhoto);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            // Without a bitmap the image is taken out of the layout rather than left blank, so the
            // window shrinks to the two text lines.
            image.setVisibility(View.GONE);
        }
        return view;
    }
}
