/*
 * Runs Flickr OAuth sign-in in a near full-window dialog. onCreateView builds and wires the views,
 * and onActivityCreated loads the key, secret and context. startAuthorization builds the Scribe
 * service and starts RequestTokenTask, which fetches a request token in the background and loads
 * the authorization page into the WebView. AccessTokenTask then trades that token and a verifier
 * for an access token, saves it and reports it to the AuthListener. The service and both tokens
 * are static, so every instance shares them.
 */
package com.dallezo.photoatlas.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.utils.FlickrTokenStore;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FlickrApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class FlickrAuthDialogFragment extends DialogFragment {
    WebView webView;
    private TextView loginText;
    private Button okButton;
    private Button notNowButton;
    private ProgressBar progressBar;
    private ImageButton cancelButton;
    private String apiKey;
    private String apiSecret;
    /**
     * Set in onCreateView; onDismiss treats any dismissal while it is still true as a cancel.
     */
    private boolean authorizing;

    /**
     * AccessTokenTask relies on requestToken and authService having been set by an earlier
     * startAuthorization and RequestTokenTask.
     */
    private static Token requestToken;
    private static Token accessToken;
    private static OAuthService authService;
    private AuthListener listener;

    Context context;

    public interface AuthListener {
        void onAuthorized(Token token);
        void onCancelled(); }

    /**
     * The argument bundle is empty; the callback arrives later through setListener.
     */
    public static FlickrAuthDialogFragment newInstance() {
        FlickrAuthDialogFragment fragment = new FlickrAuthDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flickr_authorization_dialog, container, false);

        // This must run before the dialog's content is set, which is why it is done here in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        authorizing = true;

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The minimum size is 99% of the activity's visible frame, truncated: a 1080 by 1920 frame
        // gives 1069 by 1900.
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        int width = (int) (0.99f * displayRectangle.width());
        int height = (int) (0.99f * displayRectangle.height());

        rootView.setMinimumWidth(width);
        rootView.setMinimumHeight(height);

        loginText = (TextView) rootView.findViewById(R.id.tvLogin);
        okButton = (Button) rootView.findViewById(R.id.btnAuthorize);
        okButton.setOnClickListener(new ConnectionRetryListener(this));

        notNowButton = (Button) rootView.findViewById(R.id.btnNotNow);
        notNowButton.setOnClickListener(new RetryClickListener(this));

        cancelButton = (ImageButton) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new ReloadClickListener(this));

        webView = (WebView) rootView.findViewById(R.id.webView);
        // No cache, so each attempt loads a fresh sign-in page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);

        // The same client class is built again in both tasks to report failures through
        // onReceivedError.
        webView.setWebViewClient(new FlickrAuthWebViewClient(this));
        return rootView; }

    public void setListener(AuthListener l) {
        this.listener = l; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // startAuthorization and AccessTokenTask need these values, so neither may run before this
        // callback.
        apiKey = getResources().getString(R.string.flickr_api_key);
        apiSecret = getResources().getString(R.string.flickr_api_secret);
        context = getActivity(); }

    /**
     * Tolerates a call before onCreateView sets progressBar; showProgress assumes it is already
     * set.
     */
    protected void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE); }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE); }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Checked first because cancelAuthorization clears it, so the listener hears onCancelled
        // once.
        if (authorizing) cancelAuthorization();
        super.onDismiss(dialog); }

    final void startAuthorization() {
        okButton.setVisibility(View.GONE);
        notNowButton.setVisibility(View.GONE);
        loginText.setVisibility(View.GONE);
        showProgress();
        // A fresh service is built for each attempt from the key and secret loaded in
        // onActivityCreated.
        authService = new ServiceBuilder().provider(FlickrApi.class).apiKey(apiKey).apiSecret(apiSecret).callback("flickrscout://flickrauth").build();
        new RequestTokenTask().execute(); }

    final void cancelAuthorization() {
        if (listener != null) {
            listener.onCancelled();
        }
        authorizing = false;
        this.getDialog().dismiss(); }


    public class RequestTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                // Kept in the static field for AccessTokenTask, which needs it together with the
                // verifier.
                requestToken = authService.getRequestToken();
                return authService.getAuthorizationUrl(requestToken);
            } catch (OAuthException e) {
                return null; } }


        @Override
        protected void onPostExecute(String url) {
            // Without a page Flickr could not be reached; the web client's error dialog says so.
            if (url == null) {
                new FlickrAuthWebViewClient(FlickrAuthDialogFragment.this).onReceivedError(webView, 0, null, null);
                return; }
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url); } }


    public class AccessTokenTask extends AsyncTask<String, Void, String> {
        private Verifier verifier;

        public AccessTokenTask(Verifier verifier) {
            this.verifier = verifier; }

        @Override
        protected String doInBackground(String... args) {
            try {
                // On failure this returns null before anything is saved.
                accessToken = authService.getAccessToken(requestToken, verifier);
            } catch (OAuthException e) {
                return null; }
            // The token is saved off the main thread, before onPostExecute reports it, using the
            // context from onActivityCreated.
            FlickrTokenStore store = new FlickrTokenStore(context);
            store.saveToken(accessToken);
            // The string only marks success; onPostExecute passes the full Token from the static
            // field.
            return accessToken.getToken(); }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                new FlickrAuthWebViewClient(FlickrAuthDialogFragment.this).onReceivedError(webView, 0, null, null);
                return; }
            // The flag is cleared only after a listener is told, so the dismiss below sends that
            // listener no cancel.
            if (listener != null) {
                listener.onAuthorized(accessToken);
                authorizing = false; }
            FlickrAuthDialogFragment.this.dismiss(); } }
}
