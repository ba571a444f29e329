/* Stand-in for Google Play services, which does not run here: an API a client asks for. */
package com.google.android.gms.common.api;

public final class Api {
}
