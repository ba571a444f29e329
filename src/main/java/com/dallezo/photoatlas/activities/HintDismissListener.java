package com.dallezo.photoatlas.activities;

import android.content.DialogInterface;

import com.dallezo.photoatlas.utils.PreferencesStore;

/**
 * Marks the detail hint as shown and dismisses the hint dialog
 */
class HintDismissListener implements DialogInterface.OnClickListener {
    final PhotoDetailActivity activity;
    final PreferencesStore prefs;

    HintDismissListener(PhotoDetailActivity act, PreferencesStore p) {
        activity = act;
        prefs = p;
    }

    /**
     * The stored preference keeps the hint from showing in later sessions. The activity flag
     * covers the current one.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set the preference so the hint isn't shown again
        prefs.setBooleanPref("detailHintShown", true);
        activity.hintShown = true;
        dialog.dismiss();
    }
}
