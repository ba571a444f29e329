/*
 * Shows photos from a Flickr area search as markers on a Google map, and keeps the camera, filters
 * and markers across lifecycle changes and across switches to other views of the host. At
 * start-up, onActivityCreated takes the camera and search settings from saved state, else from the
 * creation arguments, else from defaults; setupMap then places the camera, draws the given or
 * cached photos and registers this fragment as every map listener. A search runs the visible
 * bounds through PhotoSearchTask, which fills the shared photos list in the background; the
 * markers are then rebuilt from that list. On pause or destroy the view state goes to preferences,
 * and the drawn photos are written to the local store if a search has finished since the last
 * save. Location comes from a fused-location client that onStart connects and onStop disconnects,
 * and this fragment forwards each fix to the map as its location source.
 */
package com.dallezo.photoatlas.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.activities.PhotosActivity;
import com.dallezo.photoatlas.adapters.PhotoInfoWindowAdapter;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.flickr.FlickrClient;
import com.dallezo.photoatlas.interfaces.MapSelectionListener;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.PhotoMarker;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.FlickrTokenStore;
import com.dallezo.photoatlas.utils.ItemBase;
import com.dallezo.photoatlas.utils.MapBundleCodec;
import com.dallezo.photoatlas.utils.NetworkChangeReceiver;
import com.dallezo.photoatlas.utils.PreferencesStore;
import com.dallezo.photoatlas.views.LocationControl;
import com.dallezo.photoatlas.views.PhotoMapLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.sql.SQLException;
import java.util.ArrayList;

import org.scribe.model.Token;

/**
 * The host activity must implement both MapSelectionListener and PanelController, or onAttach
 * throws. Most methods here reach googleMap or menu directly, so they can run only after the map
 * is ready and the options menu has been created.
 */
public class FlickrMapFragment2 extends com.google.android.gms.maps.SupportMapFragment implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener,
        com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener, com.google.android.gms.maps.GoogleMap.OnMapClickListener, com.google.android.gms.maps.GoogleMap.OnInfoWindowCloseListener,
        com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.maps.LocationSource, com.google.android.gms.location.LocationListener,
        NetworkChangeReceiver.NetworkListener, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback, FlickrAuthDialogFragment.AuthListener {

    // GUI Components
    com.google.android.gms.maps.GoogleMap googleMap;

    // Data
    ArrayList<FlickrPhoto> photos;

    // Application Settings
    private double centerLat = 0;
    /**
     * A stored center of exactly zero counts as not set: onSaveInstanceState and setupMap both
     * test for it.
     */
    private double centerLng = 0;
    private float zoom = 16;
    private MapBundleCodec photoStore;
    /**
     * Low-power priority asks for coarse fixes. The fixes are used to center the map once and to
     * feed the my-location layer.
     */
    private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_LOW_POWER);
    private com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * Kept in the same order as photos, so a marker's index in this list is the index of its
     * photo; onInfoWindowClick relies on this.
     */
    private ArrayList<com.google.android.gms.maps.model.Marker> markers = new ArrayList<com.google.android.gms.maps.model.Marker>();
    private PhotoInfoWindowAdapter infoWindowAdapter;
    com.google.android.gms.maps.model.Marker selectedMarker;
    private MapSelectionListener photosListener;
    /**
     * Holds one of the GoogleMap MAP_TYPE constants; onActivityCreated treats 0 as not set and
     * replaces it with the normal type.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Set when a search finishes; while true, the next onPause or onDestroy writes the drawn
     * photos to the local store and then clears it.
     */
    private boolean reloadOnResume = false;
    private boolean searching = false;
    private Menu menu;
    private String userId;
    private String sortOrder;
    String keyword;
    int pendingCount = 0;
    private ProgressDialog progressDialog;
    boolean welcomeShown = false;
    boolean keywordHintShown = false;
    /**
     * Sent with the permission request and checked again in onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;
    /**
     * Set by setupMap when location permission is missing; the first fix that arrives afterwards
     * re-centers the map and clears it.
     */
    boolean waitingForLocation = false;
    boolean pendingNetworkAlert = false;

    private PhotoMapLayout mapLayout;
    private NetworkChangeReceiver networkReceiver;
    private PanelController networkActivity;
    private Snackbar snackbar;
    private View rootView;
    private PhotoSearchTask searchTask;
    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener locationListener;
    private LocationControl locationControl;

    // Constants
    private static final String CENTER_LATITUDE = "centerLat";
    private static final String CENTER_LONGITUDE = "centerLng";
    private static final String ZOOM = "zoom";
    private static final String MAP_TYPE = "mapType";
    private static final String USER_ID = "userID";
    private static final String SORT = "sort";
    static final String FILTER = "filter";
    Context context;
    Button findPhotosButton;

    /**
     * The argument keys written here must match the ones read back in onActivityCreated when there is no
     * saved state.
     */
    public static FlickrMapFragment2 newInstance(ArrayList<FlickrPhoto> photos, PhotoMarker searchParams,
                                                 GeoPoint projection) {
        FlickrMapFragment2 mapFragment = new FlickrMapFragment2();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("photos", photos);
        arguments.putSerializable("search_params", searchParams);
        arguments.putSerializable("map_projection", projection);
        mapFragment.setArguments(arguments);
        return mapFragment;
    }

    /**
     * Runs one bounding-box search. It takes the four edges as south, west, north and east, in the
     * order searchPhotosInBounds passes them. It writes the found photos straight into the
     * fragment's photos field and reports success or the error message through an ItemBase.
     */
    public class PhotoSearchTask extends AsyncTask<Double, Void, ItemBase> {

        @Override
        protected ItemBase doInBackground(Double... locations) {

            // getResources and getActivity below need an attached host, so a detached fragment
            // gets no result.
            if (!isAdded()) return null;

            ItemBase viewItem = new ItemBase();

            double south = locations[0];
            double west = locations[1];
            double north = locations[2];
            double east = locations[3];
            Resources res = getResources();
            // The page size is read from an integer resource, which sets the largest number of
            // markers one search can draw.
            int perPage = res.getInteger(R.integer.photos_per_page);

            FlickrClient client = new FlickrClient(getActivity());
            // Checks for cancellation before the network call, since a newer search may already
            // have replaced this task.
            if (isCancelled()) return null;

            // When the area crosses the date line, search only its larger side
            double searchEast = 180.0;
            // A box crosses the date line when its west edge is positive and its east edge
            // negative. For example, with west 175 and east -150, the east part spans 30 degrees
            // and the west part 5, so the search covers -179.999999999 to -150. With west 150 and
            // east -170, the west part spans 30 degrees, which wins, so the search covers 150 to
            // 180.
            if (west > 0 && east < 0) {
                if (Math.abs(180 - Math.abs(east)) > Math.abs(180 - west)) {
                    west = -179.999999999;
                    searchEast = east;
                }
            } else {
                searchEast = east;
            }

            // A failure is not thrown; it is carried back with the exception message, and that
            // message is shown in a snackbar.
            try {
                // Assigning the field here is what onPostExecute and refreshMarkers later read.
                // The map itself is not touched on this thread.
                photos = client.searchPhotos(west, south, searchEast, north, perPage, sortOrder, keyword, userId);
                viewItem.setSuccess(true);
            } catch (Exception ex) {
                viewItem.setSuccess(false);
                viewItem.setErrorMessage(ex.getMessage());
            }
            return viewItem;
        }

        @Override
        protected void onPostExecute(ItemBase viewItem) {
            if (!isAdded()) return;
            if (!viewItem.getSuccess()) {
                cancelProgressDialog();
                showSnackbar(viewItem.getErrorMessage());
            } else {
                // refreshMarkers also hides the progress dialog, so the success path needs no
                // explicit cancel.
                refreshMarkers();
            }
            // Set on failure as well, so the next pause caches whatever markers are drawn at that
            // point.
            reloadOnResume = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        photosListener = null;
        networkActivity = null;
    }

    /**
     * Saves the camera and filter to preferences, caches the markers if a search ran, and closes
     * any progress dialog so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveViewState();
        if (reloadOnResume) {
            cacheMarkerPhotos();
        }
        // Cleared so that a pause followed by destroy does not write the same marker set twice.
        reloadOnResume = false;
        cancelProgressDialog();
    }

    /**
     * Does the same save as onDestroy, then stops location updates and the network receiver. onResume starts
     * the receiver again, so each new registration here is paired with this unregister.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveViewState();
        if (reloadOnResume) {
            cacheMarkerPhotos();
        }
        reloadOnResume = false;

        // Stop location updates
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Only a connected client can remove updates. onConnected asks for them again after
            // onStart reconnects.
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
        }

        unregisterNetworkReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-start network receiver
        registerNetworkReceiver();

        // The cast means the host must be a PhotosActivity, or this throws ClassCastException.
        pushKeywordToActivity();

        // Drop a stale marker selection
        if (selectedMarker != null && !selectedMarker.isInfoWindowShown()) {
            selectedMarker = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the client the first time; the next check reconnects one that onStop
        // disconnected.
        if (googleApiClient == null) {
            connectGoogleApi();
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        // Pairs with the connect in onStart; disconnecting also ends the location updates tied to
        // this client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    // Listeners trigger from map layout view
    public void setTouchListener(PhotoMapLayout.MapTouchListener touchListener) {
        // mapLayout exists only after onCreateView, so this must not be called earlier.
        mapLayout.setTouchListener(touchListener);
    }

    /**
     * Settings come from saved state first, then from the newInstance arguments, and defaults fill
     * whatever is still empty. onAttach has already set the listeners by this point, and the map
     * is usually not ready yet.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        setHasOptionsMenu(true);

        context = getActivity();
        photoStore = new MapBundleCodec();
        loadWelcomeFlags();

        if (state != null) {
            restorePhotos(state);
            // Bundle.getFloat returns 0 for a missing key, so state saved without a center gives
            // zoom 0 here.
            zoom = state.getFloat(ZOOM);
            centerLat = state.getDouble(CENTER_LATITUDE);
            centerLng = state.getDouble(CENTER_LONGITUDE);
            sortOrder = state.getString(SORT);
            userId = state.getString(USER_ID);
            // The default of 0 makes a missing key fall through to the normal-type default below.
            mapType = state.getInt(MAP_TYPE, 0);
            keyword = state.getString(FILTER);
        } else if (getArguments() != null) {
            photos = getArguments().getParcelableArrayList("photos");
            PhotoMarker params = (PhotoMarker) getArguments().getSerializable("search_params");
            if (params != null) {
                sortOrder = params.getSortOrder();
                keyword = params.getKeyword();
                userId = params.getUserId();
            }
            GeoPoint startLocation = (GeoPoint) getArguments().getSerializable("map_projection");
            if (startLocation != null) {
                mapType = startLocation.getMapType(); // This is maptype inherited from 1st selected fragment
                zoom = startLocation.getZoom();
                centerLat = startLocation.getLatitude();
                centerLng = startLocation.getLongitude();
            }
        }

        // Set defaults unless restoring from state or passed in
        if (sortOrder == null || sortOrder.length() == 0) {
            sortOrder = getResources().getString(R.string.flickr_sort_interestingness);
        }
        if (mapType == 0) {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        }

        // Update current position in parent - needs to be updated in case map is never drawn!
        if (photosListener != null) {
            // Without a map, both builders return default-constructed objects, so the host still
            // gets a value.
            photosListener.onPhotoSelected(buildProjection());
            photosListener.onMapSelected(buildSearchParams());
        }

    }

    /**
     * The photos are always written. Camera and filters are written only once the map exists; with
     * no map, a later restore gets zero center, zero zoom and empty filters.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        photoStore.writePhotos(photos, state);
        if (googleMap != null) {
            CameraPosition pos = googleMap.getCameraPosition();
            // For example, a camera still at 0,0 with stored fields 48.8 and 2.3 saves 48.8, 2.3
            // and the stored zoom. If the fields are also 0,0, no center or zoom is saved at all.
            if (pos.target.latitude != 0 || pos.target.longitude != 0) { // Use current settings if they are set
                state.putDouble(CENTER_LATITUDE, pos.target.latitude);
                state.putDouble(CENTER_LONGITUDE, pos.target.longitude);
                // Copies the live camera into the fields so that setupMap and later saves see the
                // current position.
                centerLat = pos.target.latitude;
                centerLng = pos.target.longitude;
                state.putFloat(ZOOM, googleMap.getCameraPosition().zoom);
            } else if (centerLat != 0 || centerLng != 0) { // Otherwise use last set
                state.putDouble(CENTER_LATITUDE, centerLat);
                state.putDouble(CENTER_LONGITUDE, centerLng);
                state.putFloat(ZOOM, zoom);
            }
            state.putString(SORT, sortOrder);
            state.putString(FILTER, keyword);
            state.putInt(MAP_TYPE, mapType);
            state.putString(USER_ID, userId);
            // Update current position in parent
            if (photosListener != null) {
                photosListener.onPhotoSelected(buildProjection());
                photosListener.onMapSelected(buildSearchParams());
            }
        }
    }

    /**
     * Both interfaces are checked before either field is set, so a host that fails the check
     * leaves both listeners null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof MapSelectionListener)) {
            throw new IllegalStateException("Activity hosting FlickrMapFragment2 must implement MapSelectionListener");
        } else if (!(activity instanceof PanelController)) {
            throw new IllegalStateException("Activity hosting FlickrMapFragment2 must implement PanelController");
        } else {
            photosListener = (MapSelectionListener) activity;
            networkActivity = (PanelController) activity;
        }
    }

    /**
     * A null bundle here means connectGoogleApi called this directly for an already connected
     * client.
     */
    @Override
    public void onConnected(Bundle state) {
        Log.v("log", "GoogleAPIClient onConnected");

        // Register for updates if permitted
        if (hasLocationPermission()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    LOCATION_REQUEST, this);
        }
    }

    @Override
    public void onConnectionSuspended(int mode) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.v("log", "Google API connection failed. " + result.getErrorCode());
    }

    /**
     * The map view is wrapped in a PhotoMapLayout so touch listeners can be set on the wrapper.
     * rootView keeps the inner map view, which the snackbars and the search button use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        if (savedState != null) {
            // Let the saved state unparcel this app's classes
            savedState.setClassLoader(FlickrMapFragment2.class.getClassLoader());
        }
        rootView = super.onCreateView(inflater, container, savedState);
        mapLayout = new PhotoMapLayout(getActivity());
        mapLayout.addView(rootView);
        // On the first call this requests the map asynchronously; if the map already exists, it
        // only rechecks the network.
        initMapIfNeeded();
        return mapLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Clears items the host may have added, so the map menu is not shown twice.
        menu.clear();
        menuInflater.inflate(R.menu.menu_map, menu);
        // Kept for the update methods below and for applySearchParams and setMenuItemsVisible,
        // which all dereference it.
        this.menu = menu;

        // Customize search menu
        setupSearchMenu(menu);

        // Update checks
        updateMapTypeMenu();
        updateSortMenu();
        updateMyPhotosIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_map_grid:
                openGridView();
                break;
            // Want photos by me?
            case R.id.menu_map_my_photos:
                // Toggles the own-photos filter. With no stored user id, the authorization dialog
                // opens and this search still runs unfiltered; onAuthorized sets the id later.
                // With a filter already on, it is cleared.
                if (userId == null || userId.isEmpty()) {
                    FlickrTokenStore tokenStore = new FlickrTokenStore(context);
                    String flickrUser = tokenStore.loadUserId();
                    if (flickrUser == null || flickrUser.isEmpty()) {
                        showAuthorizationDialog();
                    } else {
                        userId = flickrUser;
                    }
                } else {
                    userId = null;
                }
                updateMyPhotosIcon();
                searchPhotosInBounds(true);
                break;
            case R.id.menu_map_type_normal:
                mapType = GoogleMap.MAP_TYPE_NORMAL;
                // googleMap must be ready when a map-type item is chosen, or this throws.
                googleMap.setMapType(mapType);
                updateMapTypeMenu();
                break;
            case R.id.menu_map_type_terrain:
                mapType = GoogleMap.MAP_TYPE_TERRAIN;
                googleMap.setMapType(mapType);
                updateMapTypeMenu();
                break;
            case R.id.menu_map_type_satellite:
                mapType = GoogleMap.MAP_TYPE_SATELLITE;
                googleMap.setMapType(mapType);
                updateMapTypeMenu();
                break;
            case R.id.menu_map_type_hybrid:
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                googleMap.setMapType(mapType);
                updateMapTypeMenu();
                break;
            case R.id.menu_map_sort_interesting:
                // A search runs only when the order actually changes, so choosing the checked item
                // again costs no request.
                if (!sortOrder.equals(getResources().getString(R.string.flickr_sort_interestingness))) {
                    sortOrder = getResources().getString(R.string.flickr_sort_interestingness);
                    updateSortMenu();
                    searchPhotosInBounds(true);
                }
                return true;
            case R.id.menu_map_sort_date_taken:
                if (!sortOrder.equals(getResources().getString(R.string.flickr_sort_date_taken))) {
                    sortOrder = getResources().getString(R.string.flickr_sort_date_taken);
                    updateSortMenu();
                    searchPhotosInBounds(true);
                }
                return true;
            case R.id.menu_map_sort_date_posted:
                if (!sortOrder.equals(getResources().getString(R.string.flickr_sort_date_posted))) {
                    sortOrder = getResources().getString(R.string.flickr_sort_date_posted);
                    updateSortMenu();
                    searchPhotosInBounds(true);
                }
                return true;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    // Open the photo of the clicked marker
    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        // Opens the detail view only while syncing is allowed. It passes the whole list plus the
        // marker's index, which matches the photo's index because refreshMarkers adds markers in
        // list order.
        if (networkActivity.canSync()) {
            Intent intent = new Intent(context, PhotoDetailActivity.class);
            Bundle args = new Bundle();
            args.putParcelableArrayList("photos", photos);
            args.putInt("position", markers.indexOf(marker));
            args.putString("mode", "explore");
            intent.putExtras(args);
            // Saved before leaving, since this activity may be destroyed while the detail view is
            // open.
            saveViewState();
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Returning true consumes the click, so the map does not apply its default marker
        // handling; the info window is opened here instead.
        marker.showInfoWindow();
        selectedMarker = marker;
        return true;
    }

    // What to do if the my location button is clicked
    @Override
    public boolean onMyLocationButtonClick() {
        // Either missing location providers or a missing permission shows the explanation dialog
        // instead of moving the camera.
        if (!isLocationEnabled() || !hasLocationPermission()) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,
                    R.style.AppCompatAlertDialogStyle);
            dialogBuilder.setMessage(getResources().getString(R.string.msg_location_unavailable));
            dialogBuilder.setTitle(R.string.title_location_unavailable);
            dialogBuilder.setPositiveButton("Close", new DialogDismissListener3(this));
            dialogBuilder.create().show();
        } else {
            selectedMarker = null;
            // Returning false lets the map run its default my-location behavior.
            return false;
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng location) {
        selectedMarker = null;
    }

    @Override
    public void onInfoWindowClose(com.google.android.gms.maps.model.Marker marker) {
        selectedMarker = null;
    }

    // Applies new search parameters
    public void applySearchParams(PhotoMarker params) {
        // Only updates fields, the title and the menu checks; no search starts here. menu must
        // exist, because updateSortMenu and updateMyPhotosIcon read it.
        keyword = params.getKeyword();
        pushKeywordToActivity();
        sortOrder = params.getSortOrder();
        updateSortMenu();
        userId = params.getUserId();
        updateMyPhotosIcon();
    }

    // Network state changed
    @Override
    public void onNetworkChanged(boolean isOnline, boolean isWifi) {
        // Updates the no-connection snackbar and passes the new state to the host.
        checkNetwork();
        networkActivity.setNetworkState(isOnline, isWifi);
    }

    /**
     * Part of the LocationSource contract: the map hands over its listener in activate and
     * withdraws it here, after which fixes are no longer forwarded.
     */
    @Override
    public void deactivate() {
        // de-register listeners
        locationListener = null;
    }

    @Override
    public void activate(com.google.android.gms.maps.LocationSource.OnLocationChangedListener locationListener) {
        // Keep the listener that receives location updates
        this.locationListener = locationListener;
    }

    /**
     * Receives fixes from the fused-location client and passes them on to the map's listener, so
     * the map's blue dot follows the same fixes.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Fire to listener
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
        // Ensure updated for this if called by googleAPI
        if (googleMap != null && hasLocationPermission()) {
            // Enables the my-location layer as soon as a fix arrives with permission granted,
            // covering a grant made after setupMap ran.
            googleMap.setMyLocationEnabled(true);
            googleMap.setLocationSource(this);
        }
        // Re-centre the map on the first location only
        if (waitingForLocation) {
            waitingForLocation = false;
            applyLocation(location);
            zoom = 15;
            updateCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only one permission is requested, so only the first result is checked.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                if (!isLocationEnabled()) {
                    showSnackbar(getResources().getString(R.string.msg_enable_location));
                }
                // Reruns the whole map setup, which now connects location services and enables the
                // location layer.
                this.setupMap();
            }
        }
    }

    // Called after Flickr authorization succeeded
    @Override
    public void onAuthorized(Token accessToken) {
        // Show flickr in settings
        PreferencesStore preferences = new PreferencesStore(context);
        Resources resources = getActivity().getResources();
        preferences.setBooleanPref(resources.getString(R.string.setting_flickr), true);
        FlickrTokenStore tokenStore = new FlickrTokenStore(context);
        userId = tokenStore.loadUserId();
        updateMyPhotosIcon();

        // Update UI and user
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,
                R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(resources.getString(R.string.flickr_authorized_title));
        dialogBuilder.setMessage(resources.getString(R.string.can_revoke_auth));
        dialogBuilder.setNeutralButton(resources.getString(R.string.hint_ok), new DialogRefreshListener(this));
        dialogBuilder.create().show();
    }

    @Override
    public void onCancelled() {
    }

    // Show the Flickr authorization dialog
    protected void showAuthorizationDialog() {
        // Any dialog still shown under the same tag is removed in the same transaction, so only
        // one authorization dialog is open at a time.
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment prevFragment = getFragmentManager().findFragmentByTag("flickrAuthorizationDialog");
        if (prevFragment != null) {
            fragmentTransaction.remove(prevFragment);
        }

        // Create and show the dialog.
        FlickrAuthDialogFragment authDialog = FlickrAuthDialogFragment.newInstance();
        // This fragment receives the dialog's onAuthorized and onCancelled callbacks.
        authDialog.setListener(this);
        authDialog.show(fragmentTransaction, "flickrAuthorizationDialog");
    }

    // Show a button that searches the visible area
    protected void showFindPhotosButton() {
        // Created once and added to the inner map view, anchored at the bottom; later calls only
        // make it visible again.
        if (findPhotosButton == null) {
            findPhotosButton = new Button(context);
            findPhotosButton.setText("Find photos in this area");
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            findPhotosButton.setLayoutParams(params);
            ((ViewGroup) rootView).addView(findPhotosButton);
            findPhotosButton.setBackgroundColor(getResources().getColor(R.color.splashBackground));
            findPhotosButton.setTextSize(16f);

            findPhotosButton.setOnClickListener(new OverlayCloseListener(this));
        }
        findPhotosButton.setVisibility(View.VISIBLE);
    }

    /**
     * Needs googleMap to be set. It also runs again after location permission is granted. Camera
     * placement comes after the center and the cached photos are settled, and markers are drawn
     * after the camera moves.
     */
    final void setupMap() {
        // ***** Enable the location button
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        if (hasLocationPermission() && isLocationEnabled()) {
            googleMap.setMyLocationEnabled(true);
        }

        // ***** Get the current location and connect to location services
        if (hasLocationPermission()) {
            connectGoogleApi();
        } else {
            waitingForLocation = true;
        }
        // Get current map position unless already have it
        if (centerLat == 0.0 || centerLng == 0.0) {
            updateLocationFromMap();
        }

        // Check local cache if no photos were supplied
        if (photos == null) {
            ArrayList<FlickrPhoto> photosNear = loadCachedPhotos();
            if (photosNear != null && photosNear.size() > 0) {
                photos = photosNear;
            }
        }

        // ***** Restore state and apply it
        updateCamera();

        // ***** Show photos on map
        if (photos != null) {
            refreshMarkers();
        }

        registerMapListeners();
        ensureLocationControl();
        googleMap.setMapType(mapType);

        // Show or hide the no-connection snackbar
        checkNetwork();
    }

    /**
     * This fragment handles every map callback and also acts as the map's location source.
     */
    private void registerMapListeners() {
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnInfoWindowCloseListener(this);
        googleMap.setLocationSource(this);
    }

    /**
     * Created only once, even though setupMap can run more than once.
     */
    private void ensureLocationControl() {
        if (locationControl == null) {
            locationControl = new MapCameraListener(this, googleMap, this, getActivity());
        }
    }

    private void initMapIfNeeded() {
        if (googleMap == null) {
            getMapAsync(new MapReadyListener2(this));
        } else {
            checkNetwork();
        }
    }

    /**
     * A filled check box means the search is limited to userId's photos.
     */
    private void updateMyPhotosIcon() {
        MenuItem item = menu.findItem(R.id.menu_map_my_photos);
        if (item != null) {
            if (userId == null || userId.isEmpty()) {
                item.setIcon(context.getResources().getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp));
            } else {
                item.setIcon(context.getResources().getDrawable(R.drawable.ic_check_box_black_24dp));
            }
        }
    }

    /**
     * Checks the item that matches sortOrder. With an empty order, only the interesting item is
     * checked.
     */
    private void updateSortMenu() {
        MenuItem item = menu.findItem(R.id.menu_map_sort_interesting);
        if (sortOrder != null && !sortOrder.equals("") && !sortOrder.isEmpty()) {
            item.setChecked(sortOrder.equals(getResources().getString(R.string.flickr_sort_interestingness))
            );
            item = menu.findItem(R.id.menu_map_sort_date_posted);
            item.setChecked(sortOrder.equals(getResources().getString(R.string.flickr_sort_date_posted))
            );
            item = menu.findItem(R.id.menu_map_sort_date_taken);
            item.setChecked(sortOrder.equals(getResources().getString(R.string.flickr_sort_date_taken))
            );
        } else {
            item.setChecked(true);
        }
    }

    /**
     * Does nothing while syncing is not allowed or a search is flagged as running. Any earlier
     * task is cancelled, and AsyncTask skips onPostExecute for a cancelled task, so only the
     * newest search rebuilds the markers.
     */
    void searchPhotosInBounds(boolean useProgressDialog) {
        if (!networkActivity.canSync() || searching) return;

        if (useProgressDialog) {
            showProgressDialog(getResources().getString(R.string.msg_finding_photos));
        }

        // The bounds are read on the main thread before the task starts; the task gets only plain
        // numbers.
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new PhotoSearchTask();
        // The order is southwest lat, southwest lng, northeast lat, northeast lng, which
        // doInBackground reads as south, west, north and east.
        searchTask.execute(new Double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude});

    }

    /**
     * A null result keeps whatever photos are already held.
     */
    private void restorePhotos(Bundle savedInstanceState) {
        ArrayList<FlickrPhoto> clustersNear;
        clustersNear = photoStore.readPhotos(savedInstanceState);
        if (clustersNear != null) {
            photos = clustersNear;
        }
    }

    private void openGridView() {
        // Hands the current list and filters to the host, which switches to the grid view.
        photosListener.onPhotosLoaded("grid", photos, buildSearchParams(), buildProjection());
    }

    private void updateCamera() {
        // Moves instantly, without animation, to the stored center and zoom.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), zoom));
    }

    private void updateMapTypeMenu() {
        menu.findItem(R.id.menu_map_type_normal).setChecked(mapType == GoogleMap.MAP_TYPE_NORMAL);
        menu.findItem(R.id.menu_map_type_satellite).setChecked(mapType == GoogleMap.MAP_TYPE_SATELLITE)
        ;
        menu.findItem(R.id.menu_map_type_terrain).setChecked(mapType == GoogleMap.MAP_TYPE_TERRAIN);
        menu.findItem(R.id.menu_map_type_hybrid).setChecked(mapType == GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * Builds and connects the client once. If it already exists and is connected, location updates
     * are requested right away; a client that exists but is disconnected is left for onStart to
     * connect.
     */
    private void connectGoogleApi() {
        if (googleApiClient == null) {
            googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            googleApiClient.connect();
        } else if (googleApiClient.isConnected()) {
            // Connected before location access was granted: ask for the updates now.
            onConnected(null);
        }
    }

    private void updateLocationFromMap() {
        if (hasLocationPermission() && isLocationEnabled()) {
            // getMyLocation can return null when the map has no fix yet, which falls to the
            // whole-world view in applyLocation.
            applyLocation(googleMap.getMyLocation());
        } else {
            applyLocation(null);
        }
    }

    /**
     * A null location resets the center to 0,0 and zooms out to 1.
     */
    private void applyLocation(Location location) {
        if (location != null) {
            centerLat = location.getLatitude();
            centerLng = location.getLongitude();
        } else {
            centerLat = 0;
            centerLng = 0;
            zoom = 1.0F;
        }
    }

    /**
     * Requires photos to be non-null. Every old marker is removed from the map before the list is
     * cleared, so no stale marker stays drawn.
     */
    private void refreshMarkers() {
        // Clear any selected marker first
        selectedMarker = null;
        // Remove previous markers
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        markers.clear();

        //	Add markers
        for (int i = 0; i < photos.size(); i++) {
            FlickrPhoto photo = photos.get(i);

            MarkerOptions options = new MarkerOptions().position(photo.getLatLng())
                    .title(photo.getTitle())
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.photo_marker));
            com.google.android.gms.maps.model.Marker mk = googleMap.addMarker(options);
            // The tag carries the photo, and cacheMarkerPhotos reads the photos back from these
            // tags.
            mk.setTag(photo);
            markers.add(mk);
        }
        infoWindowAdapter = new PhotoInfoWindowAdapter(context);
        googleMap.setInfoWindowAdapter(infoWindowAdapter);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (progressDialog != null) {
            // hide keeps the dialog object; the next showProgressDialog dismisses it before
            // creating a new one.
            progressDialog.hide();
        }
    }

    /**
     * Either the GPS or the network provider is enough to count as enabled.
     */
    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * GeoPoint gets the latitude, longitude, camera zoom and map type in that order.
     */
    private GeoPoint buildProjection() {
        if (googleMap != null) {
            LatLng mapCenter = googleMap.getCameraPosition().target;
            return new GeoPoint(mapCenter.latitude, mapCenter.longitude,
                    googleMap.getCameraPosition().zoom, mapType);
        } else {
            return new GeoPoint();
        }
    }

    /**
     * Any failure while opening or reading yields null, which setupMap treats as no cache. The
     * store is closed on both paths.
     */
    private ArrayList<FlickrPhoto> loadCachedPhotos() {

        PhotoMapStore markerStore = new PhotoMapStore(getActivity());
        ArrayList<FlickrPhoto> cachedPhotos = null;
        try {
            markerStore.open();
            cachedPhotos = markerStore.getMarkerSet();
        } catch (Exception ex) {
            // Do nothing... there are no cached markers
        }
        markerStore.close();
        return cachedPhotos;
    }

    /**
     * Captures the visible bounds together with the current sort, keyword and user filters.
     * Without a map it returns a default-constructed object.
     */
    private PhotoMarker buildSearchParams() {
        if (googleMap != null) {
            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            return new PhotoMarker(bounds.southwest.latitude,
                    bounds.southwest.longitude, bounds.northeast.latitude,
                    bounds.northeast.longitude, sortOrder, keyword, userId);
        } else {
            return new PhotoMarker();
        }
    }

    /**
     * Only fine location is checked, the same permission requestLocationPermission asks for.
     */
    private boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    final void requestLocationPermission() {
        // The fragment's own requestPermissions sends the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions
        (new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                permissionRequestCode);
    }

    /**
     * The flags are only ever set true here; a missing or false preference leaves them false.
     */
    private void loadWelcomeFlags() {
        PreferencesStore preferences = new PreferencesStore(context);
        if (preferences.getBooleanPref("welcomeShown")) {
            welcomeShown = true;
        }
        if (preferences.getBooleanPref("keywordHintShown")) {
            keywordHintShown = true;
        }
    }

    final void showWelcomeDialog() {
        Resources resources = getActivity().getResources();
        String message = resources.getString(R.string.welcome_hint_1);
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,
                R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(resources.getString(R.string.welcome_title));
        dialogBuilder.setMessage(message);
        dialogBuilder.setNeutralButton(resources.getString(R.string.hint_ok), new WelcomeDialogListener(this));
        dialogBuilder.create().show();
    }

    protected void showProgressDialog(String message) {
        // make sure its hidden
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(message);
        // Not cancelable, so it stays until refreshMarkers hides it or a failure or onDestroy
        // cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    protected void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    final void pushKeywordToActivity() {
        ((PhotosActivity) getActivity()).setActionBarTitle(keyword);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, which is ignored here.
                context.unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException ex) {
                // do nothing
            }
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter inf = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        // A fresh receiver is made on every resume and replaces the field; onPause unregisters the
        // current one.
        networkReceiver = new NetworkChangeReceiver();
        networkReceiver.setListener(this);
        context.registerReceiver(networkReceiver, inf);
    }

    protected void saveViewState() {
        // Persists the camera and filters to preferences, so they can be restored outside this
        // fragment's saved state.
        PreferencesStore store = new PreferencesStore(context);
        store.saveMapState(buildProjection());
        store.saveFilter(buildSearchParams());
    }

    protected void cacheMarkerPhotos() {
        // Built from the marker tags, not from the photos field, so the cache holds exactly what
        // is drawn, even if a search has since changed the list.
        ArrayList<FlickrPhoto> flickrPhotos = new ArrayList<FlickrPhoto>();
        for (int i = 0; i < markers.size(); i++) {
            flickrPhotos.add((FlickrPhoto) markers.get(i).getTag());
        }
        PhotoMapStore markerStore = new PhotoMapStore(context);
        try {
            markerStore.open();
            // Replaces the whole stored set; a failed write is skipped and the store is still
            // closed.
            markerStore.replaceMarkerSet(
                    flickrPhotos
                            .toArray(new FlickrPhoto[markers.size()]));
        } catch (SQLException ex) {
            // Caching is optional
        } finally {
            markerStore.close();
        }
    }

    final boolean isSelectedMarkerInView() {
        // True only while the selected marker's info window is open and its position lies inside
        // the visible bounds.
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            return googleMap.getProjection().getVisibleRegion().latLngBounds.contains(selectedMarker.getPosition());
        } else {
            return false;
        }
    }

    final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with the forced flag; hideKeyboard closes it through the map
        // view's window token.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void setupSearchMenu(Menu menu) {
        // The keyword box and clear button are looked up inside the search item's action layout,
        // so that layout must contain both ids.
        MenuItem searchItem = menu.findItem(R.id.menu_search_keyword);
        android.widget.RelativeLayout searchView = (android.widget.RelativeLayout) androidx.core.view.MenuItemCompat
                .getActionView(searchItem);
        LinearLayout searchLayout = (LinearLayout) searchView
                .findViewById(R.id.keyword_search_inner_layout);
        EditText searchBox = (EditText) searchLayout
                .findViewById(R.id.et_search_keyword);
        ImageButton clearKeyword = (ImageButton) searchLayout
                .findViewById(R.id.btn_clear_keyword);

        androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchItem,
                new SearchActionListener(this, searchBox));
        searchBox.setOnEditorActionListener(new SearchEditorActionListener2(
                this, searchBox, searchItem));

        // Clear keyword button
        clearKeyword.setOnClickListener(new SearchClearClickListener(this,
                searchBox, searchItem));

    }

    private void showSnackbar(String message) {
        // Long messages, such as search errors, are shown on the inner map view.
        Snackbar
                .make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    void setMenuItemsVisible(boolean toggle) {
        // Hides or shows the search and overflow items together; missing items are skipped.
        MenuItem symbol = menu.findItem(R.id.menu_search);
        if (symbol != null) {
            symbol.setVisible(toggle);
        }
        symbol = menu.findItem(R.id.menu_map_overflow);
        if (symbol != null) {
            symbol.setVisible(toggle);
        }
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void checkNetwork() {
        ConnectionChecker connectionChecker = new ConnectionChecker(context);
        // Shows the no-connection snackbar when syncing is not possible on the current network,
        // and dismisses it otherwise.
        if (!connectionChecker.canSync(connectionChecker.getNetworkState())) {
            showNoConnectionSnackbar();
        } else {
            dismissSnackbar();
        }
    }

    private void showNoConnectionSnackbar() {
        // Only one such snackbar is shown at a time; it stays until checkNetwork dismisses it.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar
                    .make(rootView, "No connection", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    private void dismissSnackbar() {
        // Dismissing an already closed snackbar is harmless, so no shown check is made.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
}
