/*
 * Settings screen built from the preferences XML that reacts to the Flickr switch: turning it on
 * asks the host SettingsActivity to show its sign-in dialog, and turning it off unchecks the
 * switch and clears the stored token. It registers itself with the activity in onAttach, so
 * onComplete can set the switch from the token after sign-in. Preference changes are only listened
 * to between onResume and onPause.
 */
package com.dallezo.photoatlas.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.SettingsActivity;
import com.dallezo.photoatlas.utils.FlickrTokenStore;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, SettingsActivity.AuthCallback {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a SettingsActivity.
        SettingsActivity sa = (SettingsActivity)activity;
        sa.setCallback(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if(key.equals(getResources().getString(R.string.setting_flickr))) {

            // when disabled, uncheck the switch pref and clear the stored token
            if (sharedPreferences.getBoolean(key, false)) {
                ((SettingsActivity) this.getActivity()).showAuthDialog();
            } else {
                // Keeps the on-screen switch off, matching the stored false value.
                Preference preference = findPreference(getResources().getString(R.string.setting_flickr));
                if (preference instanceof SwitchPreference) {
                    SwitchPreference flickrPref = (SwitchPreference) preference;
                    flickrPref.setChecked(false);
                }
                FlickrTokenStore store = new FlickrTokenStore(getActivity());
                store.clearToken();
            }
        }
    }

    @Override
    public void onComplete() {
        Preference pref = findPreference(getResources().getString(R.string.setting_flickr));
        if(pref instanceof SwitchPreference) {
            // The instanceof check leaves everything unchanged when the key maps to another
            // preference type or to none.
            SwitchPreference flickrPref = (SwitchPreference) pref;
            // On only while a token is stored, so a cancelled or failed sign-in turns it off.
            flickrPref.setChecked(!new FlickrTokenStore(getActivity()).loadToken().isEmpty());
        }
    }
}
