/*
 * Base class for the Robolectric tests. Before each test it starts FlickrStandIn and clears
 * MapDatabaseHelper's cached instance. It also offers helpers to walk view trees, read dialogs,
 * sign in, cut the network and wait for background work. waitUntil drives the main looper while
 * AsyncTasks run on real threads, and signIn and the tests rely on it.
 */
package com.dallezo.photoatlas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.app.Dialog;

import com.dallezo.photoatlas.database.MapDatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import standin.flickr.FlickrStandIn;

/**
 * Runs each test in Robolectric on a phone-sized screen, with the Flickr stand-in as the network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public abstract class AppTestBase {

    @Before
    public void startFlickr() throws Exception {
        FlickrStandIn.start();
        // Each test is a new process for the app: its database helper singleton starts anew.
        java.lang.reflect.Field helper = MapDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Passing null as the receiver works because instance is static. The next getInstance call
        // then builds a fresh helper.
        helper.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Every view of the given type below root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is checked first, so the list is in pre-order: a parent comes before its
        // children.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static TextView withText(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // The whole text must match exactly. The first match in layout order wins, and null
            // means no view matched.
            if (view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog, int id) {
        // The dialog must contain a TextView with that id; otherwise the cast result is null and
        // reading its text throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Signs in through the shown sign-in dialog. A WebView draws nothing here, so this does its
     * part: it fetches the sign-in page it was given and hands the redirect to the app's client.
     */
    protected static void signIn(View dialogView) throws Exception {
        dialogView.findViewById(R.id.btnAuthorize).performClick();
        WebView web = (WebView) dialogView.findViewById(R.id.webView);
        // The sign-in URL reaches the WebView asynchronously after the click, so the test waits
        // until one has been loaded.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header of the page's own reply is read
        // instead of the page it points to.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // Handing the redirect to the client plays the navigation the WebView would have made,
        // which gives the app the callback URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // The dialog's view is detached once sign-in has finished and the dialog has closed.
        waitUntil(() -> !dialogView.isAttachedToWindow());
    }

    /** Runs the steps while Flickr can't be reached: the JVM's proxies point at a closed port. */
    protected static void whileFlickrUnreachable(Runnable steps) {
        String http = System.getProperty("http.proxyPort"), https = System.getProperty("https.proxyPort");
        // Connections through the proxy go to port 1, which is expected to have no listener, so
        // they fail.
        System.setProperty("http.proxyPort", "1");
        System.setProperty("https.proxyPort", "1");
        try {
            steps.run();
        } finally {
            // The ports are restored in finally, so a failing step doesn't leave later tests
            // without a network.
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** Runs the main looper until the condition holds; AsyncTasks run on real threads meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 15-second deadline keeps a lost callback from hanging the whole suite.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs results that background threads have posted to the main looper;
            // only then is the condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short sleep gives the worker threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
