/*
 * Retries Flickr authorization on click: it reads the current network state and starts
 * authorization only when connected, otherwise showing the no-connection dialog for that state.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.NetworkState;

class ConnectionRetryListener implements View.OnClickListener {
    final FlickrAuthDialogFragment fragment;

    ConnectionRetryListener(FlickrAuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // A new checker is built on each click, so the state is read fresh every time.
        ConnectionChecker checker = new ConnectionChecker(fragment.getActivity());
        NetworkState state = checker.getNetworkState();

        if (state.isConnected())
        {
            fragment.startAuthorization();
        } else {
            checker.showNoConnectionDialog(state);
        }
    }
}
