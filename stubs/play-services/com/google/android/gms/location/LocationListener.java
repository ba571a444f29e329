/* Stand-in for Google Play services (fused location), which does not run here. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
