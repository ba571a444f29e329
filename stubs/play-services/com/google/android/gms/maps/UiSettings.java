/* Stand-in for Google Play services (Maps), which does not run here: the map's control flags. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        // Only stored here; in Play services this shows or hides the map toolbar.
        mapToolbarEnabled = enabled;
    }
}
