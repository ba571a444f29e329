/*
 * Reads the active network into a NetworkState and compares it with the "pref_syncConnectionType"
 * setting, read through PreferencesStore, where an unset value counts as "ANY". The state from
 * getNetworkState feeds both canSync, which decides whether syncing is allowed, and
 * showNoConnectionDialog, which picks the alert text for the same setting.
 */
package com.dallezo.photoatlas.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallezo.photoatlas.R;

/**
 * Utility class used to check for an active Internet connection and alert the user if there is none
 */
public class ConnectionChecker {
    private Context context;

    public ConnectionChecker(Context ctx) {
        context = ctx;
    }

    public NetworkState getNetworkState() {
        NetworkState state = new NetworkState();
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        // No active network leaves both flags at their default of false.
        if (netInfo == null) {
            state.setConnected(false);
        }
        else {
            if (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                state.setConnected(true);
                state.setWifi(true);
            }
            else {
                // A network that exists but is not connected keeps connected false; a connected
                // non-Wi-Fi network sets only connected.
                if (netInfo.isConnected()) {
                    state.setConnected(true);
                }
                state.setWifi(false);
            }
        }
        return state;
    }

    public boolean canSync(NetworkState state) {
        PreferencesStore prefs = new PreferencesStore(context);
        String syncConnPreference = prefs.getStringPref("pref_syncConnectionType");

        // "WIFI" needs Wi-Fi, and isWifi is set only on a connected network; "ANY" needs any
        // connection; any other stored value falls through to false.
        if (syncConnPreference.equals("WIFI") && state.isWifi()) {
            return true;
        }
        else if (syncConnPreference.equals("ANY") && state.isConnected()) {
            return true;
        }
        else if (syncConnPreference.equals("WIFI") && !state.isWifi()) {
            return false;
        }

        return false;
    }

    public void showNoConnectionDialog(NetworkState state) {
        PreferencesStore prefs = new PreferencesStore(context);
        String preference = prefs.getStringPref("pref_syncConnectionType");
        String title = "";
        String message = "";
        Resources res = context.getResources();

        // The Wi-Fi text is shown only when Wi-Fi is required and absent; otherwise, including
        // under "ANY", the generic no-connection text is used.
        if (preference.equals("WIFI") && !state.isWifi()) {
            title = res.getString(R.string.no_wifi_title);
            message = res.getString(R.string.no_wifi);
        }
        else {
            title = res.getString(R.string.no_connection_title);
            message = res.getString(R.string.no_connection);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("Close", new DismissClickListener(this));

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
