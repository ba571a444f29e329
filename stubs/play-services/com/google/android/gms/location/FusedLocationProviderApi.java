/* Stand-in for Google Play services' fused location provider, which does not run here: it hands
 * on to Android's LocationManager, the network provider for a low-power request and GPS
 * otherwise, and delivers the last known and each later location until the updates are removed. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class FusedLocationProviderApi {
    private final HashMap<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = request.getPriority() == LocationRequest.PRIORITY_LOW_POWER
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        Location last = manager.getLastKnownLocation(provider);
        // The last known fix arrives at once, inside this call, unlike the library.
        if (last != null) listener.onLocationChanged(last);
        // Updates come as often as the provider sends them, whatever the request asks.
        manager.requestLocationUpdates(provider, 0, 0, forwarder, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forwarder);
        }
    }
}
