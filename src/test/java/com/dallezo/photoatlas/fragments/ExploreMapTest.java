/*
 * Drives the Explore screen's map fragment through searches, keyword and sort options, signing in,
 * map types, markers and info windows, location, the grid view and failures. Every test goes
 * through openExplore, which seeds the preferences the activity reads on creation and waits for
 * the map to be ready. Searches run off the main thread and are awaited by watching their progress
 * dialogs. Results are read both from map.photos and from the marker views, whose content
 * descriptions hold the photo titles.
 */
package com.dallezo.photoatlas.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import android.preference.PreferenceManager;

import com.dallezo.photoatlas.AppTestBase;
import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.activities.PhotosActivity;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.utils.PreferencesStore;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ExploreMapTest extends AppTestBase {
    /** The Paris photos of the stand-in's data, by interestingness. */
    private static final String[] PARIS = {"52000055433", "52000015838", "52000039595", "52000063352",
            "52000047514", "52000031676", "52000023757", "52000007919"};

    /**
     * Kept so that a test can pause, destroy or recreate the same activity it opened.
     */
    private ActivityController<PhotosActivity> controller;
    private PhotosActivity explore;
    /**
     * Reassigned when the map fragment is rebuilt, for example after returning from the grid.
     */
    private FlickrMapFragment2 map;

    private void openExplore(boolean welcomeShown) {
        PreferencesStore prefs = new PreferencesStore(app());
        // The preferences are written before the activity is built because it reads them during
        // creation. welcomeShown decides whether the welcome dialog appears, the keyword hint is
        // reset so its dialog shows on the first keyword search, and the saved map state puts the
        // camera on central Paris.
        prefs.setBooleanPref("welcomeShown", welcomeShown);
        prefs.setBooleanPref("keywordHintShown", false);
        prefs.saveMapState(new GeoPoint(48.8566, 2.3522, 11, 1));
        controller = Robolectric.buildActivity(PhotosActivity.class).setup();
        explore = controller.get();
        map = (FlickrMapFragment2) explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The GoogleMap arrives asynchronously, so nothing that touches the map may run before
        // this wait.
        waitUntil(() -> map.googleMap != null);
    }

    private Menu menu() {
        // Checked states are read from the toolbar's own menu, found by the appcompat action-bar
        // id.
        return ((Toolbar) explore.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        // Image views without a content description are not markers and are skipped.
        for (ImageView view : views(map.getView(), ImageView.class)) {
            if (view.getContentDescription() != null) titles.add(view.getContentDescription().toString());
        }
        return titles;
    }

    private List<String> photoIds() {
        List<String> ids = new ArrayList<>();
        // Throws NullPointerException while no search has filled map.photos.
        for (FlickrPhoto photo : map.photos) ids.add(photo.getPhotoId());
        return ids;
    }

    /** Waits for the searches that the progress dialogs stand for. */
    private void awaitSearch() {
        // Passes at once when no progress dialog is showing, so it belongs after the action that
        // shows one.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
    }

    private void findPhotos() {
        // The button is created and shown asynchronously, so the wait guards the click.
        waitUntil(() -> map.findPhotosButton != null && map.findPhotosButton.getVisibility() == View.VISIBLE);
        map.findPhotosButton.performClick();
        awaitSearch();
    }

    /** Drags the map sideways from one x to another. */
    private void drag(float fromX, float toX) {
        // Sends one down, one move and one up at y 300 within 100 ms. Moving the finger left, as
        // from 900 to 300, pans the map east.
        long now = SystemClock.uptimeMillis();
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 300, 0));
        map.getView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void findPhotosShowsMarkersInsideTheAreaAndCachesThem() throws Exception {
        openExplore(true);
        findPhotos();
        // The first search returns exactly the eight PARIS photos in order, with one marker each,
        // all inside the visible area.
        assertArrayEquals(PARIS, photoIds().toArray());
        assertEquals(PARIS.length, markerTitles().size());
        LatLngBounds bounds = map.googleMap.getProjection().getVisibleRegion().latLngBounds;
        for (FlickrPhoto photo : map.photos) assertTrue(bounds.contains(photo.getLatLng()));
        // A finished search hides the button until the camera moves again.
        assertEquals(View.INVISIBLE, map.findPhotosButton.getVisibility());

        double west = bounds.southwest.longitude;
        drag(900, 300);
        // Dragging left moves the west edge east, and the changed area brings the button back.
        assertTrue(map.googleMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude > west);
        assertEquals(View.VISIBLE, map.findPhotosButton.getVisibility());

        // Tearing the activity down saves the shown photos to the store's marker set.
        controller.pause().stop().destroy();
        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        assertEquals(PARIS.length, store.getMarkerSet().size());
        store.close();

        openExplore(true);
        // A new activity shows the saved markers without searching.
        assertEquals(PARIS.length, markerTitles().size());
    }

    @Test
    public void keywordSearchFiltersAndTitlesTheMap() {
        openExplore(true);
        MenuItem search = menu().findItem(R.id.menu_search_keyword);
        // The first time the search item is expanded, it shows the keyword hint dialog. Its
        // neutral button dismisses the dialog and records keywordHintShown.
        search.expandActionView();
        assertEquals(app().getString(R.string.keyword_search_title), dialogText(latestDialog(), androidx.appcompat.R.id.alertTitle));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new PreferencesStore(app()).getBooleanPref("keywordHintShown"));

        EditText box = (EditText) search.getActionView().findViewById(R.id.et_search_keyword);
        box.setText("market");
        // The IME search action starts the keyword search. Only two of the Paris photos match, and
        // the title gains the keyword.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitSearch();
        assertArrayEquals(new String[]{"52000063352", "52000023757"}, photoIds().toArray());
        assertEquals("Photo Atlas: market", explore.getSupportActionBar().getTitle());

        search.expandActionView();
        // Clearing the keyword searches again without it and restores the plain title.
        search.getActionView().findViewById(R.id.btn_clear_keyword).performClick();
        awaitSearch();
        assertEquals(PARIS.length, map.photos.size());
        assertEquals("Photo Atlas", explore.getSupportActionBar().getTitle());
    }

    @Test
    public void sortOrderSearchesAgain() {
        openExplore(true);
        findPhotos();
        // Choosing a sort order runs the search again: the same eight photos come back in a
        // different order.
        shadowOf(explore).clickMenuItem(R.id.menu_map_sort_date_taken);
        awaitSearch();
        assertArrayEquals(new String[]{"52000055433", "52000015838", "52000031676", "52000047514",
                "52000007919", "52000063352", "52000023757", "52000039595"}, photoIds().toArray());
        // The sort items act as one group, so only the chosen one stays checked.
        assertTrue(menu().findItem(R.id.menu_map_sort_date_taken).isChecked());
        assertFalse(menu().findItem(R.id.menu_map_sort_interesting).isChecked());
    }

    @Test
    public void myPhotosAsksForSignInThenSearchesByUser() {
        openExplore(true);
        shadowOf(explore).clickMenuItem(R.id.menu_map_my_photos);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a stored user id, My photos opens the sign-in dialog. The results afterwards are
        // still the plain area search, all eight PARIS photos.
        assertNotNull(explore.getSupportFragmentManager().findFragmentByTag("flickrAuthorizationDialog"));
        awaitSearch();
        assertArrayEquals(PARIS, photoIds().toArray());

        // With a user id in the token preferences, the same item limits the search to that user's
        // photos, three here.
        app().getSharedPreferences("FlickrTokenPrefs", 0).edit().putString("userId", "44556677%40N00").commit();
        shadowOf(explore).clickMenuItem(R.id.menu_map_my_photos);
        awaitSearch();
        assertArrayEquals(new String[]{"52000015838", "52000023757", "52000007919"}, photoIds().toArray());
    }

    @Test
    public void mapTypeSwitchesAndIsChecked() {
        openExplore(true);
        shadowOf(explore).clickMenuItem(R.id.menu_map_type_satellite);
        // The map type follows the chosen menu item, and only that item is checked.
        assertEquals(2, map.googleMap.getMapType());
        assertTrue(menu().findItem(R.id.menu_map_type_satellite).isChecked());
        assertFalse(menu().findItem(R.id.menu_map_type_normal).isChecked());
        shadowOf(explore).clickMenuItem(R.id.menu_map_type_hybrid);
        assertEquals(4, map.googleMap.getMapType());
    }

    @Test
    public void markerTapShowsInfoWindowThatOpensDetails() {
        openExplore(true);
        findPhotos();
        ImageView marker = null;
        for (ImageView view : views(map.getView(), ImageView.class)) {
            // The marker is picked by its title; the last assert shows that this title belongs to
            // 52000039595.
            if ("Cafe corner in Paris".equals(String.valueOf(view.getContentDescription()))) marker = view;
        }
        marker.performClick();
        View owner = withText(map.getView(), "Tom Baker");
        assertNotNull(withText(map.getView(), "Cafe corner in Paris"));
        ((View) owner.getParent()).performClick();

        Intent details = shadowOf(explore).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("explore", details.getStringExtra("mode"));
        ArrayList<FlickrPhoto> photos = details.getParcelableArrayListExtra("photos");
        assertEquals("52000039595", photos.get(details.getIntExtra("position", -1)).getPhotoId());
    }

    @Test
    public void welcomeThenPermissionCentresTheMapOnTheLocation() {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With welcomeShown false, the welcome dialog comes first, and dismissing it leads to the
        // fine-location permission request.
        openExplore(false);
        AlertDialog welcome = (AlertDialog) latestDialog();
        assertEquals(app().getString(R.string.welcome_title), dialogText(welcome, androidx.appcompat.R.id.alertTitle));
        welcome.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(explore).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Robolectric records the request but does not answer it, so the grant and the callback
        // are done here by hand.
        grantLocation();
        explore.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5074);
        here.setLongitude(-0.1278);
        here.setTime(System.currentTimeMillis());
        // The first location update centres the camera on it at zoom 15.
        shadowOf(locations).simulateLocation(here);
        waitUntil(() -> map.googleMap.getCameraPosition().zoom == 15f);
        assertEquals(51.5074, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-0.1278, map.googleMap.getCameraPosition().target.longitude, 1e-6);

        drag(900, 300);
        LatLng dragged = map.googleMap.getCameraPosition().target;
        Location later = new Location(here);
        later.setLatitude(51.52);
        shadowOf(locations).simulateLocation(later);
        // After the user has dragged, a later update only changes getMyLocation; the camera keeps
        // its dragged position.
        waitUntil(() -> map.googleMap.getMyLocation().getLatitude() == 51.52);
        assertEquals(dragged.longitude, map.googleMap.getCameraPosition().target.longitude, 1e-9);
        // The My location button recentres on the latest update.
        withText(map.getView(), "My location").performClick();
        assertEquals(51.52, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-0.1278, map.googleMap.getCameraPosition().target.longitude, 1e-6);

        // With both providers off there is no location to use, so the tap shows the
        // location-unavailable dialog instead.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        withText(map.getView(), "My location").performClick();
        assertEquals(app().getString(R.string.msg_location_unavailable), dialogText(latestDialog(), android.R.id.message));
    }

    @Test
    public void gridShowsTheResultsAndOpensDetails() {
        openExplore(true);
        findPhotos();
        // The grid is a separate fragment in the same container, built from the current results.
        shadowOf(explore).clickMenuItem(R.id.menu_map_grid);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoGridFragment grid = (PhotoGridFragment) explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView cells = (RecyclerView) grid.getView().findViewById(R.id.recyclerView);
        assertEquals(PARIS.length, cells.getAdapter().getItemCount());
        cells.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent details = shadowOf(explore).getNextStartedActivity();
        ArrayList<FlickrPhoto> photos = details.getParcelableArrayListExtra("photos");
        // Details get the full list and the tapped position, so the photo is resolved as
        // list[position].
        assertEquals(PARIS[2], photos.get(details.getIntExtra("position", -1)).getPhotoId());

        // Sorting from the grid searches again and refreshes grid.photos in the new order.
        shadowOf(explore).clickMenuItem(R.id.menu_map_sort_date_posted);
        awaitSearch();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (FlickrPhoto photo : grid.photos) ids.add(photo.getPhotoId());
        assertArrayEquals(new String[]{"52000031676", "52000063352", "52000023757", "52000055433",
                "52000015838", "52000047514", "52000007919", "52000039595"}, ids.toArray());

        // A full back key press, down then up, pops the grid and brings the map fragment back.
        explore.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        explore.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        map = (FlickrMapFragment2) explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> map.googleMap != null);
        // The rebuilt map shows the order the grid last searched, with all eight markers.
        assertEquals(ids, photoIds());
        assertEquals(PARIS.length, markerTitles().size());
        ArrayList<FlickrPhoto> shown = map.photos;
        drag(600, 500);
        findPhotos();
        // A new search replaces the list object rather than filling the old one.
        assertNotSame(shown, map.photos);
    }

    @Test
    public void failedSearchesCloseTheirProgressAndEmptyTheGrid() {
        openExplore(true);
        findPhotos();
        drag(900, 300);
        // A failed search keeps the previous results on the map.
        whileFlickrUnreachable(this::findPhotos);
        assertArrayEquals(PARIS, photoIds().toArray());

        shadowOf(explore).clickMenuItem(R.id.menu_map_grid);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoGridFragment grid = (PhotoGridFragment) explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView cells = (RecyclerView) grid.getView().findViewById(R.id.recyclerView);
        assertEquals(PARIS.length, cells.getAdapter().getItemCount());
        whileFlickrUnreachable(() -> {
            shadowOf(explore).clickMenuItem(R.id.menu_map_sort_date_taken);
            awaitSearch();
        });
        // In the grid, a failed search shows the couldn't-get-photos dialog and empties the grid.
        assertEquals(app().getString(R.string.msg_couldnt_get_photos), dialogText(latestDialog(), android.R.id.message));
        assertEquals(0, cells.getAdapter().getItemCount());

        // The screen turns while the grid searches.
        whileFlickrUnreachable(() -> {
            shadowOf(explore).clickMenuItem(R.id.menu_map_sort_interesting);
            // Even when the screen is recreated mid-search, the error dialog still appears once
            // the search fails.
            controller.recreate();
            awaitSearch();
        });
        assertEquals(app().getString(R.string.msg_couldnt_get_photos), dialogText(latestDialog(), android.R.id.message));
    }

    @Test
    public void emptyGridSearchesTheSavedAreaAndSaysNoneFound() {
        // The saved area lies in the open South Pacific, where the search finds no photos.
        new PreferencesStore(app()).saveMapState(new GeoPoint(-40, -140, 11, 1));
        PreferencesStore prefs = new PreferencesStore(app());
        prefs.setBooleanPref("welcomeShown", true);
        controller = Robolectric.buildActivity(PhotosActivity.class).setup();
        explore = controller.get();
        map = (FlickrMapFragment2) explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitUntil(() -> map.googleMap != null);
        // Opening the grid before any map search makes the grid search the saved area itself.
        shadowOf(explore).clickMenuItem(R.id.menu_map_grid);
        shadowOf(Looper.getMainLooper()).idle();
        awaitSearch();
        PhotoGridFragment grid = (PhotoGridFragment) explore.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TextView none = (TextView) grid.getView().findViewById(R.id.tvNoneFound);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No photos found.", none.getText().toString());
    }

    @Test
    public void searchAcrossTheDateLineTakesTheLargerSide() {
        openExplore(true);
        // Calling doInBackground directly runs the search synchronously on the test thread. The
        // box spans the 180° line: 170 to 180 is 10° wide and -180 to -175 is 5°, so the western
        // side is searched. The second call reverses this, 5° against 10°, and searches the
        // eastern side.
        map.new PhotoSearchTask().doInBackground(-25.0, 170.0, -10.0, -175.0);
        assertArrayEquals(new String[]{"52000237570", "52000229651"}, photoIds().toArray());
        map.new PhotoSearchTask().doInBackground(-25.0, 175.0, -10.0, -170.0);
        assertArrayEquals(new String[]{"52000245489", "52000253408"}, photoIds().toArray());
    }

    @Test
    public void wifiOnlySettingStopsLoadingOnMobileData() {
        // With loading limited to Wi-Fi, the screen shows No connection here. The find-photos tap
        // then loads nothing: photos stays null and no markers appear.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_syncConnectionType", "WIFI").commit();
        openExplore(true);
        assertNotNull(withText(explore.getWindow().getDecorView(), "No connection"));
        waitUntil(() -> map.findPhotosButton != null);
        map.findPhotosButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.photos);
        assertTrue(markerTitles().isEmpty());
    }
}
