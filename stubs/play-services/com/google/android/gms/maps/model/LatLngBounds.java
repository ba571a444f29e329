/* Stand-in for Google Play services (Maps), which does not run here: a box of points. A box
 * whose west edge lies east of its east edge crosses the date line. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No check that the south edge lies at or below the north edge, unlike Play services, which
     * throws IllegalArgumentException.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean lat = point.latitude >= southwest.latitude && point.latitude <= northeast.latitude;
        double w = southwest.longitude, e = northeast.longitude, x = point.longitude;
        return lat && (w <= e ? x >= w && x <= e : x >= w || x <= e);
    }

    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double w = southwest.longitude, e = northeast.longitude;
        if (!contains(new LatLng(southwest.latitude, point.longitude))) {
            // Widen on the side that needs the shorter stretch.
            double toWest = ((w - point.longitude) % 360 + 360) % 360;
            double toEast = ((point.longitude - e) % 360 + 360) % 360;
            if (toWest < toEast) w = point.longitude; else e = point.longitude;
        }
        return new LatLngBounds(new LatLng(south, w), new LatLng(north, e));
    }

    public LatLng getCenter() {
        double w = southwest.longitude, e = northeast.longitude;
        if (w > e) e += 360;
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (w + e) / 2);
    }

    public static final class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
            return this;
        }

        public LatLngBounds build() {
            if (bounds == null) throw new IllegalStateException("no included points");
            return bounds;
        }
    }
}
