/*
 * On the welcome dialog's button it persists welcomeShown, dismisses the dialog, sets up the map
 * and flags a pending network alert. From Android 6.0, location must be requested at run time;
 * earlier versions grant it at install, so the fragment only marks that it is waiting for a
 * location.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;
import android.os.Build;

import com.dallezo.photoatlas.utils.PreferencesStore;

class WelcomeDialogListener implements DialogInterface.OnClickListener {
    final FlickrMapFragment2 fragment;

    WelcomeDialogListener(FlickrMapFragment2 fragment) {
        this.fragment = fragment; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferencesStore store = new PreferencesStore(fragment.context);
        store.setBooleanPref("welcomeShown", true);
        fragment.welcomeShown = true;
        dialog.dismiss();
        fragment.setupMap();
        fragment.pendingNetworkAlert = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) fragment.requestLocationPermission();
        else fragment.waitingForLocation = true; } }
