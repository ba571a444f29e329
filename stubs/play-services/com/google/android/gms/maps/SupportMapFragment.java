/* Stand-in for Google Play services (Maps), which does not run here: the fragment's view is a
 * plain map surface, and its one GoogleMap is handed to each callback on the main looper. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        // A view made again after the fragment came back keeps its map: take it out of the old view.
        if (map.surface.getParent() != null) ((ViewGroup) map.surface.getParent()).removeView(map.surface);
        return map.surface;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Passes null if this runs before onCreateView; Play services instead waits until the map
        // is ready.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
