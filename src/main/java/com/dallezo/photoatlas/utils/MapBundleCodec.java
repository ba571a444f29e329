/*
 * Flattens a Map and its FlickrPhoto list into Bundle entries and rebuilds them, so the write and
 * read methods must agree on every key name. Photos are stored as a "photoCount" entry plus one
 * key per field, suffixed with the photo's position, and readMap and writeMap pass the list to
 * readPhotos and writePhotos.
 */
package com.dallezo.photoatlas.utils;

import android.os.Bundle;

import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;

import java.util.ArrayList;

/**
 * Utility class that serializes and parses maps and photos within a Bundle, storing each
 * photo field under its own indexed key.
 */
public class MapBundleCodec {

    public Map readMap(Bundle bundle) {
        Map map = new Map();

        // Bundle.getLong returns 0 when "map_id" is absent, so a bundle never written gives map id
        // 0.
        map.setMapId(bundle.getLong("map_id"));
        map.setTitle(bundle.getString("map_name"));

        ArrayList<FlickrPhoto> photos = readPhotos(bundle);
        map.setPhotos(photos);

        return map;
    }

    public void writeMap(Map map, Bundle bundle) {
        bundle.putLong("map_id", map.getMapId());
        bundle.putString("map_name", map.getTitle());
        ArrayList<FlickrPhoto> photos = map.getPhotos();
        writePhotos(photos, bundle);
    }

    /**
     * Writes a list of photos to a bundle
     */
    public void writePhotos(ArrayList<FlickrPhoto> photos, Bundle bundle) {
        // A null list writes no "photoCount"; readPhotos reads that as 0 and returns null.
        if (photos != null) {
            bundle.putInt("photoCount", photos.size());

            for (int i = 0; i < photos.size(); i++) {
                FlickrPhoto photo = photos.get(i);
                // Keys carry the list position, so the third photo's title goes under
                // "photo_title_2"; renaming any key here needs the same change in readPhotos.
                bundle.putInt("photo_id_" + Integer.toString(i), photo.getIndex());
                bundle.putString("photo_flickrId_" + Integer.toString(i), photo.getPhotoId());
                bundle.putString("photo_title_" + Integer.toString(i), photo.getTitle());
                bundle.putString("photo_url_" + Integer.toString(i), photo.getUrl());
                bundle.putDouble("photo_lat_" + Integer.toString(i), photo.getLatitude());
                bundle.putDouble("photo_lon_" + Integer.toString(i), photo.getLongitude());
                bundle.putString("photo_ownerId_" + Integer.toString(i), photo.getOwner());
                bundle.putString("photo_username_" + Integer.toString(i), photo.getOwnerName());
                // A missing thumbnail is stored as an empty array, so it reads back as a
                // zero-length array rather than null.
                bundle.putByteArray("photo_blob_" + Integer.toString(i), photo.getThumbnail() == null ? new byte[0] : photo.getThumbnail());
            }
        }
    }

    /**
     * Reads a list of photos from the given bundle, or null if it holds none
     */
    public ArrayList<FlickrPhoto> readPhotos(Bundle bundle) {
        ArrayList<FlickrPhoto> photos = null;
        int photoCount = bundle.getInt("photoCount", 0);

        // An empty list also comes back as null, since empty and missing both give a count of 0;
        // indexed keys beyond the count, left from an earlier longer list, are ignored.
        if (photoCount > 0) {
            photos = new ArrayList<FlickrPhoto>();

            for (int i = 0; i < photoCount; i++) {
                FlickrPhoto photo = new FlickrPhoto();
                photo.setIndex(bundle.getInt("photo_id_" + Integer.toString(i)));
                photo.setPhotoId(bundle.getString("photo_flickrId_" + Integer.toString(i)));
                photo.setTitle(bundle.getString("photo_title_" + Integer.toString(i)));
                photo.setUrl(bundle.getString("photo_url_" + Integer.toString(i)));
                photo.setLatitude(bundle.getDouble("photo_lat_" + Integer.toString(i)));
                photo.setLongitude(bundle.getDouble("photo_lon_" + Integer.toString(i)));
                photo.setOwner(bundle.getString("photo_ownerId_" + Integer.toString(i)));
                photo.setOwnerName(bundle.getString("photo_username_" + Integer.toString(i)));

                byte[] thumbnail = bundle.getByteArray("photo_blob_" + Integer.toString(i));
                photo.setThumbnail(thumbnail == null ? null : thumbnail);
                photos.add(photo);
            }
        }
        return photos;
    }
}
