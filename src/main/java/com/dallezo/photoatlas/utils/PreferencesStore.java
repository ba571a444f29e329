package com.dallezo.photoatlas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.PhotoMarker;

/**
 * This class is used to store user preferences
 */
public class PreferencesStore {
    /**
     * Map state and filter live in this named file. The boolean and string prefs use the default
     * shared preferences, so the two key sets are separate.
     */
    private static String PREFS_NAME = "FlickrPrefs";
    private Context context;

    public PreferencesStore(Context c) {
        context = c;
    }

    public GeoPoint loadMapState() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        GeoPoint point = new GeoPoint();

        // The "mapType" key feeds setZoom and the "zoom" key feeds setAccuracy. saveMapState
        // writes them with the same pairing, so values round-trip. Keep both methods in step.
        point.setZoom(prefs.getInt("mapType", 1));
        point.setAccuracy(prefs.getFloat("zoom", 15));
        // Doubles are kept as raw long bits because SharedPreferences has no double type, and the
        // bits round-trip exactly. A missing key gives bits 0, which is 0.0.
        point.setLatitude(Double.longBitsToDouble(prefs.getLong("centerLat", 0)));
        point.setLongitude(Double.longBitsToDouble(prefs.getLong("centerLng", 0)));

        return point;
    }

    public void saveMapState(GeoPoint point) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putLong("centerLat", Double.doubleToRawLongBits(point.getLatitude()));
        editor.putLong("centerLng", Double.doubleToRawLongBits(point.getLongitude()));
        editor.putFloat("zoom", point.getAccuracy());
        editor.putInt("mapType", point.getZoom());
        // commit writes synchronously and blocks the caller, unlike the apply used for the boolean
        // prefs.
        editor.commit();
    }

    public void saveFilter(PhotoMarker photoMarker) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString("filter", photoMarker.getUrl());
        editor.putString("sort", photoMarker.getTitle());
        editor.putString("userId", photoMarker.getCaption());
        // Radius and bearing are stored under the upperRight keys. loadFilter reads them back into
        // the same fields, so the mapping must stay mirrored.
        editor.putLong("lowerLeftLat", Double.doubleToRawLongBits(photoMarker.getLatitude()));
        editor.putLong("lowerLeftLng", Double.doubleToRawLongBits(photoMarker.getLongitude()));
        editor.putLong("upperRightLat", Double.doubleToRawLongBits(photoMarker.getRadius()));
        editor.putLong("upperRightLng", Double.doubleToRawLongBits(photoMarker.getBearing()));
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
        return prefs.getBoolean(key, false);
    }

    public PhotoMarker loadFilter() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        PhotoMarker rect = new PhotoMarker();

        // A missing filter reads as an empty string, but missing sort and userId read as null.
        rect.setUrl(prefs.getString("filter", ""));
        rect.setTitle(prefs.getString("sort", null));
        rect.setCaption(prefs.getString("userId", null));
        rect.setLatitude(Double.longBitsToDouble(prefs.getLong("lowerLeftLat", 0)));
        rect.setLongitude(Double.longBitsToDouble(prefs.getLong("lowerLeftLng", 0)));
        rect.setRadius(Double.longBitsToDouble(prefs.getLong("upperRightLat", 0)));
        rect.setBearing(Double.longBitsToDouble(prefs.getLong("upperRightLng", 0)));

        return rect;
    }

    /**
     * Unset keys read as "ANY". ConnectionChecker relies on this default for the sync connection
     * preference.
     */
    public String getStringPref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "ANY");     // ANY is only default
    }
}
