/* Stand-in for Google Play services, which is not installed here. Its licence notices live in
 * the Play services app, so there are none to show. */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        // Fixed text; the library returns null without services.
        return "The open source licence notices of Google Play services come with the Google Play "
                + "services app, which is not installed on this device.";
    }
}
