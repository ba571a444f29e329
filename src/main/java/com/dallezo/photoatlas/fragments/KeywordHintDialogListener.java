/*
 * Handles the hint dialog's OK button. It stores keywordHintShown in preferences and on the
 * fragment, reached through the parent SearchActionListener, so the hint does not return. Then it
 * dismisses the dialog.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

import com.dallezo.photoatlas.utils.PreferencesStore;

class KeywordHintDialogListener implements DialogInterface.OnClickListener {
    final SearchActionListener parent;

    KeywordHintDialogListener(SearchActionListener parent) {
        this.parent = parent; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferencesStore store = new PreferencesStore(parent.fragment.context);
        store.setBooleanPref("keywordHintShown", true);
        parent.fragment.keywordHintShown = true;
        dialog.dismiss(); } }
