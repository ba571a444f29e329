/*
 * Checks the launch path: the splash screen hands over to PhotosActivity and finishes. The Explore
 * screen then opens with the map fragment, the welcome dialog, the app title and the drawer's
 * Explore item checked.
 */
package com.dallezo.photoatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.dallezo.photoatlas.activities.PhotosActivity;
import com.dallezo.photoatlas.activities.SplashActivity;
import com.dallezo.photoatlas.fragments.FlickrMapFragment2;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensTheExploreMapWithDrawerAndWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Passing the splash's own intent makes the Explore screen start as it would from the
        // launcher.
        PhotosActivity explore = Robolectric.buildActivity(PhotosActivity.class, next).setup().get();
        waitUntil(() -> latestDialog() != null);
        assertEquals(app().getString(R.string.welcome_hint_1), dialogText(latestDialog(), android.R.id.message));
        assertEquals("Photo Atlas", explore.getSupportActionBar().getTitle());
        ViewGroup container = (ViewGroup) explore.findViewById(R.id.fragment_container);
        assertTrue(explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FlickrMapFragment2);
        // An alpha of 1 means the map fragment's view is shown fully opaque.
        assertEquals(1f, container.getChildAt(0).getAlpha(), 0);
        NavigationView nav = (NavigationView) explore.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_item_explore).isChecked());
    }
}
