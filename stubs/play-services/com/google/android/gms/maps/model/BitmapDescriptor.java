/* Stand-in for Google Play services (Maps), which does not run here: a marker icon, kept as the
 * drawable resource it comes from. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Not in Play services, whose descriptor gives no way to read its source back.
     */
    public int getResourceId() {
        return resourceId;
    }
}
