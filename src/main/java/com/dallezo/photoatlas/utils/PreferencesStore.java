/*
 * Reads and writes app settings in two places: map camera state and the photo filter go to the
 * "FlickrPrefs" file, while single boolean and string settings go to the default shared
 * preferences. Doubles are stored as their raw long bits because SharedPreferences has no double
 * type, and each load reads the same keys as the matching save.
 */
package com.dallezo.photoatlas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.PhotoMarker;
import com.google.android.gms.maps.GoogleMap;

/**
 * This class is used to store user preferences
 */
public class PreferencesStore {
    private static String PREFS_NAME = "FlickrPrefs";
    private Context context;

    public PreferencesStore(Context c) {
        context = c;
    }

    public GeoPoint loadMapState() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        GeoPoint point = new GeoPoint();

        point.setMapType(prefs.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL));
        point.setZoom(prefs.getFloat("zoom", 15));
        // A missing key gives 0L, whose bits decode to 0.0, so an unsaved centre is latitude 0,
        // longitude 0; zoom defaults to 15 and the type to a normal map.
        point.setLatitude(Double.longBitsToDouble(prefs.getLong("centerLat", 0)));
        point.setLongitude(Double.longBitsToDouble(prefs.getLong("centerLng", 0)));

        return point;
    }

    public void saveMapState(GeoPoint point) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // Raw long bits keep the full double, where putFloat would round the coordinate.
        editor.putLong("centerLat", Double.doubleToRawLongBits(point.getLatitude()));
        editor.putLong("centerLng", Double.doubleToRawLongBits(point.getLongitude()));
        editor.putFloat("zoom", point.getZoom());
        editor.putInt("mapType", point.getMapType());
        // commit writes synchronously before returning, unlike the apply used by setBooleanPref.
        editor.commit();
    }

    public void saveFilter(PhotoMarker photoMarker) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString("filter", photoMarker.getKeyword());
        editor.putString("sort", photoMarker.getSortOrder());
        editor.putString("userId", photoMarker.getUserId());
        // The south-west corner is stored under the lowerLeft keys and the north-east under the
        // upperRight keys; loadFilter must read the same pairs.
        editor.putLong("lowerLeftLat", Double.doubleToRawLongBits(photoMarker.getSouth()));
        editor.putLong("lowerLeftLng", Double.doubleToRawLongBits(photoMarker.getWest()));
        editor.putLong("upperRightLat", Double.doubleToRawLongBits(photoMarker.getNorth()));
        editor.putLong("upperRightLng", Double.doubleToRawLongBits(photoMarker.getEast()));
        editor.commit();
    }

    public void setBooleanPref(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBooleanPref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key reads as false.
        return prefs.getBoolean(key, false);
    }

    public PhotoMarker loadFilter() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        PhotoMarker rect = new PhotoMarker();

        rect.setKeyword(prefs.getString("filter", ""));
        rect.setSortOrder(prefs.getString("sort", null));
        rect.setUserId(prefs.getString("userId", null));
        rect.setSouth(Double.longBitsToDouble(prefs.getLong("lowerLeftLat", 0)));
        rect.setWest(Double.longBitsToDouble(prefs.getLong("lowerLeftLng", 0)));
        rect.setNorth(Double.longBitsToDouble(prefs.getLong("upperRightLat", 0)));
        rect.setEast(Double.longBitsToDouble(prefs.getLong("upperRightLng", 0)));

        return rect;
    }

    public String getStringPref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Every unset key returns "ANY", whatever setting it names, which ConnectionChecker treats
        // as allowing any connection.
        return prefs.getString(key, "ANY");     // ANY is only default
    }
}
