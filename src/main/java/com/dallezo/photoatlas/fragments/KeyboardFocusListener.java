/*
 * Shows the soft keyboard when the map-name field gains focus and hides it when focus leaves,
 * delegating both to EditMapDialogFragment.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class KeyboardFocusListener implements View.OnFocusChangeListener {
    final EditMapDialogFragment fragment;

    KeyboardFocusListener(EditMapDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.showKeyboard();
        } else {
            fragment.hideKeyboard();
        }
    }
}
