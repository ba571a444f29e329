/*
 * Close button handler for the Flickr error dialog: dismisses it, then cancels authorization on
 * the fragment reached through the web view client.
 */
package com.dallezo.photoatlas.fragments;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final FlickrAuthWebViewClient client;

    ErrorDismissListener(FlickrAuthWebViewClient client) {
        this.client = client;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        client.fragment.cancelAuthorization();
    }
}
