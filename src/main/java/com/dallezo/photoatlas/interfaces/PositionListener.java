/*
 * Callback contract that passes a rotation value to onPositionChanged.
 */
package com.dallezo.photoatlas.interfaces;

public interface PositionListener {
    public void onPositionChanged(int rotation);
}
