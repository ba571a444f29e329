/*
 * Closes the edit-map dialog without saving when the cancel button is tapped, passing false so no
 * confirmation message appears.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    final EditMapDialogFragment fragment;

    CancelButtonListener(EditMapDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.finishEdit(false);
    }
}
