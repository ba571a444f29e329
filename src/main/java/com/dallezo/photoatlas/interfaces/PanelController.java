package com.dallezo.photoatlas.interfaces;

import com.dallezo.photoatlas.utils.NetworkState;

/**
 * Exposes panel control visibility, expansion state and the current NetworkState to callers.
 */
public interface PanelController {

    void setControlsVisible(boolean visible, boolean fromUser);

    boolean isExpanded();

    NetworkState getState();
}
