package com.dallezo.photoatlas.utils;

/**
 * Simple wrapper that indicates connected and wifi states
 */
public class NetworkState {
    /**
     * Both flags stay false until set.
     */
    private boolean connected;
    private boolean wifi;

    public void setConnected(boolean c) { this.connected = c;}

    public boolean isConnected() { return connected; }

    public void setWifi(boolean w) { this.wifi = w; }

    public boolean isWifi() {return wifi;}

}
