/*
 * Drives the Flickr sign-in web view for FlickrAuthDialogFragment. Each finished page or load
 * error hides the fragment's progress indicator, and an error also shows a dialog whose Close
 * button cancels authorization. When the page redirects to the app's callback URL, the OAuth
 * verifier is taken from its query and handed to the fragment's AccessTokenTask, and the web view
 * is hidden.
 */
package com.dallezo.photoatlas.fragments;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallezo.photoatlas.R;

import org.scribe.model.Verifier;

class FlickrAuthWebViewClient extends WebViewClient {
    final FlickrAuthDialogFragment fragment;

    FlickrAuthWebViewClient(FlickrAuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onPageFinished(WebView view, String url) {
        fragment.hideProgress();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        fragment.hideProgress();
        Resources res = fragment.context.getResources();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setMessage(res.getString(R.string.error_contacting_flickr));
        builder.setPositiveButton(res.getString(R.string.close), new ErrorDismissListener(this));
        androidx.appcompat.app.AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean handled = false;

        if (url != null && url.startsWith("flickrscout://flickrauth"))
        {
            Uri flickrAuthUri = Uri.parse(url);
            Verifier verifier = new Verifier(flickrAuthUri.getQueryParameter("oauth_verifier"));

            fragment.new AccessTokenTask(verifier).execute(new String[0]);
            fragment.webView.setVisibility(View.GONE);

            handled = true;
        }

        return handled;
    }
}
