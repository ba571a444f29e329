/*
 * Drives the real settings, about and drawer screens: signing in and out with the Flickr switch,
 * the error when Flickr can't be reached, the about page's links and navigation between screens.
 */
package com.dallezo.photoatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallezo.photoatlas.activities.AboutActivity;
import com.dallezo.photoatlas.activities.PhotosActivity;
import com.dallezo.photoatlas.activities.SettingsActivity;
import com.dallezo.photoatlas.activities.UserMapListActivity;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.FlickrTokenStore;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsAboutDrawerTest extends AppTestBase {

    @Test
    public void flickrSwitchSignsInAndOutAndSyncTypeIsKept() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        SwitchPreference flickr = (SwitchPreference) fragment.findPreference(app().getString(R.string.setting_flickr));
        ListPreference sync = (ListPreference) fragment.findPreference("pref_syncConnectionType");
        // The sync setting starts at ANY.
        assertEquals("ANY", sync.getValue());

        flickr.setChecked(true);
        // Checking the switch shows the sign-in dialog fragment. Idling lets the fragment manager
        // add it before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        signIn(settings.getSupportFragmentManager().findFragmentByTag("flickrAuthorizationDialog").getView());
        FlickrTokenStore tokens = new FlickrTokenStore(app());
        assertFalse(tokens.loadToken().isEmpty());
        // The user id is kept in the URL-encoded form the response gave it.
        assertEquals("44556677%40N00", tokens.loadUserId());

        flickr.setChecked(false);
        // Unchecking signs out at once: the token and the user id are cleared without a dialog.
        assertTrue(tokens.loadToken().isEmpty());
        assertNull(tokens.loadUserId());

        // Flickr can't be reached: the sign-in says so, and once closed the switch is off.
        flickr.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = settings.getSupportFragmentManager().findFragmentByTag("flickrAuthorizationDialog").getView();
        whileFlickrUnreachable(() -> {
            dialog.findViewById(R.id.btnAuthorize).performClick();
            // The loop waits until the latest dialog is an AlertDialog, the error, rather than the
            // sign-in dialog shown before it.
            waitUntil(() -> latestDialog() instanceof AlertDialog);
        });
        assertEquals(app().getString(R.string.error_contacting_flickr), dialogText(latestDialog(), android.R.id.message));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal's callbacks run before the switch is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flickr.isChecked());

        sync.setValue("WIFI");
        ConnectionChecker checker = new ConnectionChecker(app());
        // ListPreference.setValue saves the choice, so a new ConnectionChecker reads WIFI. On the
        // network Robolectric reports by default, the test expects it to refuse to sync.
        assertFalse(checker.canSync(checker.getNetworkState()));
    }

    @Test
    public void aboutShowsVersionRatesContactsAndLicences() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("Apache License", ((TextView) about.findViewById(R.id.tv_apache)).getText().toString());

        // With activity checking on, startActivity fails unless some activity resolves the intent,
        // so each link the test expects to open is registered first.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dallezo.photoatlas"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser());
        about.findViewById(R.id.tv_rate_app).performClick();
        // The rate link opens the store page that was registered for it.
        assertEquals(web.getData(), shadowOf(about).getNextStartedActivity().getData());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(mail, browser());
        about.findViewById(R.id.tv_contact).performClick();
        Intent sent = shadowOf(about).getNextStartedActivity();
        // The mail intent carries the contact address as the first EXTRA_EMAIL entry.
        assertEquals("contact@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.tv_googleplay).performClick();
        // Nothing resolves this link, so the app is expected to show a dialog instead of opening
        // it.
        assertTrue(dialogText(latestDialog(), android.R.id.message).contains("not installed"));
    }

    private static ResolveInfo browser() {
        // The package manager needs an ActivityInfo with package and class names to match the
        // registered intent to an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "example.app";
        info.activityInfo.name = "example.app.Main";
        return info;
    }

    @Test
    public void drawerOpensEachScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        NavigationView nav = (NavigationView) about.findViewById(R.id.nav_view);
        // The about screen marks its own drawer item as checked.
        assertTrue(nav.getMenu().findItem(R.id.nav_item_about).isChecked());
        nav.getMenu().performIdentifierAction(R.id.nav_item_about, 0);
        // Choosing the screen already shown starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
        nav.getMenu().performIdentifierAction(R.id.nav_item_my_maps, 0);
        // Each getNextStartedActivity call takes one intent off the queue, so each check sees only
        // the choice just made.
        assertEquals(UserMapListActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_item_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_item_explore, 0);
        assertEquals(PhotosActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
