package com.dallezo.photoatlas.interfaces;

import com.dallezo.photoatlas.utils.NetworkState;

/**
 * Keeps the host's network state: set on connectivity changes, read by its fragments.
 */
public interface PanelController {

    void setNetworkState(boolean isConnected, boolean isWifi);

    boolean canSync();

    NetworkState getNetworkState();
}
