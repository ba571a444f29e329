/*
 * Turns connectivity broadcasts into a two-flag callback to whichever NetworkListener was set
 * last; with no listener the broadcast is ignored.
 */
package com.dallezo.photoatlas.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Broadcast receiver that's used to send data connectivity change notifications
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private NetworkListener listener;

    public interface NetworkListener {
        void onNetworkChanged(boolean connected, boolean wifi);
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops the callbacks.
     */
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (listener != null) {
            // A missing or disconnected network gives false for both flags, and wifi is true only
            // when connected, so wifi true implies connected true.
            boolean connected = activeNetwork != null && activeNetwork.isConnected();
            boolean wifi = activeNetwork != null &&
                           activeNetwork.isConnected() &&
                           activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;

            listener.onNetworkChanged(connected, wifi);
        }
    }
}
