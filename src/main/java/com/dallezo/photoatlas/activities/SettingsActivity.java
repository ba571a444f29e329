/*
 * Settings screen that starts the authorization dialog and relays its result. showAuthDialog
 * replaces any dialog already shown under the same tag and registers this activity as its
 * listener. The dialog then calls onAuthorized or onCancelled, and both notify the AuthCallback
 * set through setCallback, if there is one. A cancel also switches off the boolean setting named
 * by setting_flickr.
 */
package com.dallezo.photoatlas.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.fragments.FlickrAuthDialogFragment;
import com.dallezo.photoatlas.utils.PreferencesStore;

import org.scribe.model.Token;

public class SettingsActivity extends BaseDrawerActivity implements FlickrAuthDialogFragment.AuthListener {

    private FlickrAuthDialogFragment authDialog;

    /**
     * Optional: both result handlers skip it when it is null, so a result that arrives with no
     * callback set notifies no one.
     */
    private AuthCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupDrawer(getResources().getInteger(R.integer.nav_settings));
    }

    public void setCallback (AuthCallback cb) {
        callback = cb;
    }

    @Override
    public void onAuthorized(Token accessToken) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onCancelled() {
        // Authorization was not completed, so switch the Flickr setting off
        String prefName = getResources().getString(R.string.setting_flickr);
        PreferencesStore prefs = new PreferencesStore(context);
        prefs.setBooleanPref(prefName, false);

        if (callback != null) {
            callback.onComplete();
        }
    }

    public interface AuthCallback {
        void onComplete();
    }

    public void showAuthDialog() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing the earlier dialog in the same transaction that shows the new one leaves only
        // one dialog under this tag.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("flickrAuthorizationDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        authDialog = FlickrAuthDialogFragment.newInstance();
        authDialog.setListener(this);
        authDialog.show(ft, "flickrAuthorizationDialog");
    }
}
