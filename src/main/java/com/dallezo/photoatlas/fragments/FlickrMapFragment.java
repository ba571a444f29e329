/*
 * Shows one map's Flickr photos as markers on a Google map and opens a photo's detail screen from
 * its info window. The arguments carry the map model and optional saved camera parameters;
 * onActivityCreated reads them, onMapReady stores the map and wires its listeners, and
 * refreshMarkers rebuilds the markers whenever the map or the photo list changes. A marker tap
 * downloads the photo's image in an ImageDownloadTask and caches it per marker for the info window
 * adapter. Location updates flow from the fused location client through onLocationChanged to the
 * map's my-location layer, and a connectivity receiver drives a no-connection snackbar and the
 * host's network state.
 */
package com.dallezo.photoatlas.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.adapters.PhotoInfoWindowAdapter;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.utils.BitmapInfo;
import com.dallezo.photoatlas.utils.BitmapLoader;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.FlickrException;
import com.dallezo.photoatlas.utils.MapBundleCodec;
import com.dallezo.photoatlas.utils.NetworkChangeReceiver;
import com.dallezo.photoatlas.utils.NetworkState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a Flickr map's photos as markers. The host activity must implement both MapActionListener
 * and PanelController, which onAttach checks.
 */
public class FlickrMapFragment extends com.google.android.gms.maps.SupportMapFragment implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
        com.google.android.gms.maps.OnMapReadyCallback, com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.maps.LocationSource,
        com.google.android.gms.location.LocationListener, NetworkChangeReceiver.NetworkListener
{

    /**
     * Shared by every instance and built once in the static block below; onConnected and
     * onRequestPermissionsResult pass it when asking for updates.
     */
    private static final LocationRequest locationRequest;

    /**
     * Implemented by the host activity; onOptionsItemSelected sends it "grid" with the current
     * camera target, zoom and map type.
     */
    public static interface MapActionListener
    {
        void onMapAction(String action, GeoPoint mapParameters);
    }

    private MapActionListener actionListener;
    /**
     * Null until onMapReady; refreshMarkers, setupMap and onSaveInstanceState check it for null
     * before use.
     */
    com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Built in onActivityCreated, connected in onStart and disconnected in onStop.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    //  Map types: 1 normal, 2 satellite, 3 terrain, 4 hybrid.
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
     * non-null.
     */
    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener locationListener;
    /**
     * Markers are added in the same order as the model's photos, so a marker's index here is its
     * photo's index; refreshMarkers removes them from the map before clearing the list.
     */
    private ArrayList<com.google.android.gms.maps.model.Marker> markers = new ArrayList<com.google.android.gms.maps.model.Marker>();
    /**
     * A null value means the marker's image has not been loaded yet; onMarkerClick downloads it in
     * that case.
     */
    private HashMap<com.google.android.gms.maps.model.Marker, FlickrPhoto> photosByMarker = new HashMap<com.google.android.gms.maps.model.Marker, FlickrPhoto>();
    /**
     * addMarker stores null for each new marker, ImageDownloadTask fills in the downloaded bitmap,
     * and refreshMarkers clears every entry.
     */
    private HashMap<com.google.android.gms.maps.model.Marker, Bitmap> bitmapsByMarker = new HashMap<com.google.android.gms.maps.model.Marker, Bitmap>();

    private Map mapModel;
    /**
     * Saved camera and map type; when non-null, refreshMarkers skips fitting the camera to the
     * photos and onMapReady applies its map type.
     */
    GeoPoint mapParameters;
    private View rootView;
    /**
     * Set by onMarkerClick from markers.indexOf, so it is -1 for a marker not in the list. onInfoWindowClick
     * uses it to pick the photo to open.
     */
    private int selectedIndex;
    /**
     * The one download in flight; onMarkerClick cancels it before starting the next.
     */
    private ImageDownloadTask downloadTask;
    /**
     * Set by onCreateOptionsMenu and read by updateMapTypeMenu.
     */
    private Menu menu;
    /**
     * Recreated by each refreshMarkers call; showPhotoImage hands it downloaded bitmaps by photo
     * id.
     */
    private PhotoInfoWindowAdapter infoAdapter;

    /**
     * Request code 1 links the permission request in onConnected to its result in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;
    private NetworkChangeReceiver connectivityReceiver;
    private PanelController networkActivity;

    private Snackbar snackbar;
    /**
     * Set to the host activity in onActivityCreated; the location, network and dialog code reads
     * it.
     */
    private Context context;

    static {
        LocationRequest r = LocationRequest.create();
        //  Low power priority.
        r.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest = r;
    }

    /**
     * True when either the GPS or the network provider is enabled; onMyLocationButtonClick shows
     * the unavailable dialog otherwise.
     */
    private boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean result = false;

        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            result = true;

        return result;
    }

    /**
     * With no map yet, passes this fragment on so that onMapReady can store the map once it arrives.
     * Otherwise it only redraws the markers.
     */
    private void setupMap()
    {
        if (googleMap == null) {
            getMapAsync(this);
        } else {
            refreshMarkers();
        }
    }

    /**
     * Paired with onStop(): location updates reach the fragment only while the client is
     * connected.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Paired with onPause(): the receiver registered here is unregistered there.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
    }

    /**
     * A fresh receiver is made on each resume with this fragment as its listener, so
     * onNetworkChanged runs on each connectivity broadcast while the fragment is resumed.
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        connectivityReceiver = new NetworkChangeReceiver();
        connectivityReceiver.setListener(this);
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException ex) {
                //  The receiver was not registered; ignore.
            }
        }
    }

    private void hideSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Called on every network change; the snackbar is shown or dismissed according to canSync for
     * the state read at that moment.
     */
    private void checkNetwork()
    {
        ConnectionChecker connectionChecker = new ConnectionChecker(this.context);
        NetworkState state = connectionChecker.getNetworkState();

        if (!connectionChecker.canSync(state)) {
            showNoConnection();
        } else {
            hideSnackbar();
        }
    }

    /**
     * A new snackbar is made only when there is none or isShown() is false, so repeated network
     * callbacks do not stack snackbars.
     */
    private void showNoConnection()
    {
        if (snackbar == null || !snackbar.isShown())
        {
            //  Shown until dismissed.
            snackbar = Snackbar.make(rootView, "No connection", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    /**
     * Routes marker taps, info window taps and the my-location layer's location requests to this
     * fragment.
     */
    private void registerMapListeners() {
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setLocationSource(this);
    }

    /**
     * Used by ImageDownloadTask when a download fails; Close only dismisses the dialog.
     */
    private void showErrorDialog(String message)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.context, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(message);
        builder.setPositiveButton("Close", new DismissDialogListener(this));
        androidx.appcompat.app.AlertDialog popupDialog = builder.create();
        popupDialog.show();
    }

    /**
     * After this, onLocationChanged stops forwarding updates until activate sets a new
     * listener.
     */
    public void deactivate() {
        locationListener = null;
    }

    /**
     * Downloads one marker's photo off the UI thread and caches it in bitmapsByMarker, so a later
     * tap on the same marker skips the download. If syncing is not allowed, nothing
     * is fetched and a null bitmap is returned.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, BitmapInfo>
    {
        /**
         * The marker whose info window shows the image and whose cache entry receives the bitmap.
         */
        private com.google.android.gms.maps.model.Marker marker;
        private String errorMessage;
        private String photoId;

        public ImageDownloadTask(com.google.android.gms.maps.model.Marker marker, String photoId)
        {
            this.marker = marker;
            this.photoId = photoId;
            // The message is read when the task is created, on the caller's thread, and is shown
            // only if the download fails.
            errorMessage = getActivity().getResources().getString(R.string.image_download_error);
        }

        /**
         * Runs on a background thread; parameters[0] is the sized photo URL that onMarkerClick
         * passes to execute.
         */
        protected BitmapInfo doInBackground(String... parameters) {
            String url = parameters[0];
            BitmapInfo bitmapInfo = new BitmapInfo();
            Bitmap bmp = null;

            // Asks the host PanelController whether syncing is allowed before any network access.
            if (networkActivity.canSync()) {
                BitmapLoader loader = new BitmapLoader();
                try {
                    bmp = loader.loadBitmap(url);
                    bitmapInfo.setSuccess(true);
                } catch (FlickrException exception) {
                    // On failure no bitmap is set. The failure makes onPostExecute show the
                    // error dialog.
                    bitmapInfo.setSuccess(false);
                    return bitmapInfo;
                }
            }

            bitmapInfo.setBitmap(bmp);
            return bitmapInfo;
        }

        /**
         * Runs on the UI thread. On success the bitmap, which may be null, is cached under the
         * marker and shown in its info window; cancel(true) in onMarkerClick keeps a replaced task
         * from reaching this method.
         */
        protected void onPostExecute(BitmapInfo result) {
            if (result != null && !result.getSuccess()) {
                showErrorDialog(errorMessage);
            } else {
                bitmapsByMarker.put(marker, result.getBitmap());
                showPhotoImage(photoId, marker, result.getBitmap());
            }
        }
    }

    /**
     * The adapter keeps the bitmap by photo id; showInfoWindow makes the map render the window
     * again so it picks up the image.
     */
    private void showPhotoImage(String photoId, com.google.android.gms.maps.model.Marker marker, Bitmap bmp) {
        infoAdapter.setPhotoBitmap(photoId, bmp);
        marker.showInfoWindow();
    }

    /**
     * Does nothing until both the map and the model exist. All markers are rebuilt from the
     * model's photos. The photo bounds are computed only when there are no saved GeoPoint,
     * and they go to the map with the value 250.
     */
    final void refreshMarkers() {
        if (googleMap != null && mapModel != null) {

            // Old markers are removed from the map before the lists are cleared; otherwise they
            // would stay visible with no entry in the collections.
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }

            markers.clear();
            photosByMarker.clear();
            // Clearing the bitmap cache means images are downloaded again on the next tap after a
            // refresh.
            bitmapsByMarker.clear();

            // With no photos the camera stays where it is, and only the info window adapter is
            // replaced.
            if (mapModel.getPhotos() != null && mapModel.getPhotos().size() > 0) {

                LatLngBounds bounds = null;
                if (mapParameters == null) {
                    // Worked example: photos at (10, 20) and (12, 25) give bounds from (10, 20) to
                    // (12, 25), which the camera then animates to.
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(mapModel.getPhotos().get(0).getLatLng());
                    bounds = boundsBuilder.build();
                }

                for (int i = 0; i < mapModel.getPhotos().size(); i++) {
                    FlickrPhoto photo = mapModel.getPhotos().get(i);
                    addMarker(photo);

                    // Starts at i > 0 because photo 0 already seeded the builder. including() returns new
                    // bounds, so the result must be reassigned.
                    if (mapParameters == null && i > 0) {
                        bounds = bounds.including(photo.getLatLng());
                    }
                }

                if (mapParameters == null) {
                    // newLatLngBounds fits the bounds inside the map view, keeping 250 pixels of
                    // padding on each side.
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 250));
                }
            }

            // Replaced on every refresh, paired with the current photosByMarker.
            infoAdapter = new PhotoInfoWindowAdapter(getActivity(), photosByMarker);
            googleMap.setInfoWindowAdapter(infoAdapter);
        }
    }

    /**
     * Adds one marker at the photo's position, titled with the photo's title, and registers it in
     * all three collections; its null bitmap entry marks the image as not yet loaded.
     */
    private void addMarker(FlickrPhoto photo) {
        MarkerOptions overlayOptions = new MarkerOptions();
        overlayOptions.position(photo.getLatLng());
        overlayOptions.title(photo.getTitle());

        int res = R.drawable.photo_marker;
        overlayOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(res));

        com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(overlayOptions);
        markers.add(marker);
        photosByMarker.put(marker, photo);
        bitmapsByMarker.put(marker, null);
    }

    /**
     * The "map" and "map_parameters" keys are read back in onActivityCreated. Null parameters mean the
     * camera is not restored and the photo bounds are used instead.
     */
    public static FlickrMapFragment newInstance(Map map, GeoPoint parameters)
    {
        FlickrMapFragment fragment = new FlickrMapFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("map", map);
        bundle.putSerializable("map_parameters", parameters);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The map view comes from SupportMapFragment; setupMap then requests the map
        // asynchronously or, if the map is already held, redraws the markers.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setupMap();

        return rootView;
    }

    public void onConnectionSuspended(int reason) {        
    }

    /**
     * Runs once apiClient connects. With fine location granted it starts updates to
     * onLocationChanged; otherwise it asks for the permission, and onRequestPermissionsResult
     * starts the updates if the permission is granted.
     */
    public void onConnected(Bundle bundle) {
        int permissionResult = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
        }
    }

    public void onConnectionFailed(final ConnectionResult result) {        
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked because exactly one permission was requested; an
        // empty array means the request was cancelled.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        }
    }

    /**
     * The field must be set before registerMapListeners, which reads it. A saved map type is
     * applied, and setMyLocationEnabled(true) is called only when fine location is granted.
     */
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;

        // The saved type is applied here because the map did not exist yet when onActivityCreated
        // read it.
        if (mapParameters != null) {
            this.googleMap.setMapType(mapParameters.getMapType());
        }
        
        int locationPermissionResult = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermissionResult == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        registerMapListeners();
        googleMap.setOnMapLoadedCallback(new MapReadyListener(this));
    }

    /**
     * The photo comes from selectedIndex, set by the last onMarkerClick call, not from the marker
     * passed in.
     */
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);

        Bundle bundle = new Bundle();
        // PhotoDetailActivity receives mode "usermap", the map id and the selected photo's id as
        // extras.
        bundle.putString("mode", "usermap");
        bundle.putLong("map_id", mapModel.getMapId());
        bundle.putString("photo_id", mapModel.getPhotos().get(selectedIndex).getPhotoId());

        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    public void activate(com.google.android.gms.maps.LocationSource.OnLocationChangedListener listener) {
        // The map calls this when its my-location layer needs fixes; keeping the listener lets
        // onLocationChanged pass fused fixes on to it.
        locationListener = listener;
    }

    public void onLocationChanged(Location location) {

        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    /**
     * Requires mapModel, which is set from the arguments in onActivityCreated.
     */
    public void setPhotos(ArrayList<FlickrPhoto> photos) {
        mapModel.setPhotos(photos);
        refreshMarkers();
    }

    public void onNetworkChanged(boolean online, boolean wifi)
    {
        // The snackbar is updated first, then the host PanelController gets the new online and
        // Wi-Fi flags.
        this.checkNetwork();
        networkActivity.setNetworkState(online, wifi);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        int itemId = item.getItemId();

        // Hands the current camera target, zoom and map type to the host as "grid"; newInstance
        // accepts the same GeoPoint shape as saved parameters.
        if (itemId == R.id.menu_usermap_grid) {
            LatLng target = googleMap.getCameraPosition().target;
            GeoPoint params = new GeoPoint(target.latitude,
                    target.longitude,
                    googleMap.getCameraPosition().zoom,
                    mapType);

            actionListener.onMapAction("grid", params);
            processed = true;
        } else {
            switch (itemId) {
                // Each map type item stores the type, applies it to the map and updates the menu
                // so only that item is checked.
                case R.id.menu_map_type_normal:
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                    googleMap.setMapType(mapType);
                    updateMapTypeMenu();
                    processed = true;
                    break;

                case R.id.menu_map_type_satellite:
                    mapType = GoogleMap.MAP_TYPE_SATELLITE;
                    googleMap.setMapType(mapType);
                    updateMapTypeMenu();
                    processed = true;
                    break;

                case R.id.menu_map_type_terrain:
                    mapType = GoogleMap.MAP_TYPE_TERRAIN;
                    googleMap.setMapType(mapType);
                    updateMapTypeMenu();
                    processed = true;
                    break;

                case R.id.menu_map_type_hybrid:
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                    googleMap.setMapType(mapType);
                    updateMapTypeMenu();
                    processed = true;
                    break;

                default:
                    break;
            }
        }

        if (processed) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning false in both branches lets the map run its default behaviour of moving the camera
     * to the user's location; the dialog only explains why when no provider is enabled.
     */
    public boolean onMyLocationButtonClick() {        
        Resources res = context.getResources();

        if (!isLocationEnabled()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

            builder.setMessage(getResources().getString(R.string.msg_location_unavailable));
            builder.setTitle(R.string.title_location_unavailable);
            builder.setPositiveButton(res.getString(R.string.close), new DismissListener(this));

            androidx.appcompat.app.AlertDialog popupDialog = builder.create();
            popupDialog.show();

            return false;
        } else {
            return false;
        }
    }

    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Returning true below consumes the click, so the map does not center or open the window
        // itself; the window is shown here before any image is ready.
        marker.showInfoWindow();

        // The index ties the marker to its photo for onInfoWindowClick, because markers and photos
        // share the same order.
        this.selectedIndex = markers.indexOf(marker);

        FlickrPhoto photo = photosByMarker.get(marker);
        // Three cases: a cached bitmap is shown at once, while a null entry or no entry at all
        // starts a download.
        if (bitmapsByMarker.containsKey(marker)) {
            //  The bitmap is null until the image has been loaded.
            if (bitmapsByMarker.get(marker) != null) {
                showPhotoImage(photo.getPhotoId(), marker, bitmapsByMarker.get(marker));
            } else {
                //  Load the image.
                String url = photo.getSizedUrl(getResources().getString(R.string.flickr_size_320));

                // Cancelling the previous task stops a slower earlier download from filling the
                // info window of a marker tapped before.
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }

                downloadTask = new ImageDownloadTask(marker, photo.getPhotoId());
                downloadTask.execute(url);
            }
        } else {

            // Markers missing from bitmapsByMarker get the same download as uncached ones.
            String url = photo.getSizedUrl(getResources().getString(R.string.flickr_size_320));

            if (downloadTask != null) {
                downloadTask.cancel(true);
            }

            downloadTask = new ImageDownloadTask(marker, photo.getPhotoId());
            downloadTask.execute(url);
        }

        return true;
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // context and apiClient are set here, after the activity exists; many other methods read
        // them.
        context = getActivity();

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
        setHasOptionsMenu(true);

        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);

        builder.addApi(com.google.android.gms.location.LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        apiClient = builder.build();

        // mapModel stays null without arguments, and refreshMarkers then does nothing.
        if (getArguments() != null) {
            mapModel = getArguments().getParcelable("map");
            mapParameters = (GeoPoint) getArguments().getSerializable("map_parameters");
        }

        if (mapParameters != null) {
            // Keeps mapType in line with the saved parameters, so the next save or grid action
            // reports the same type.
            mapType = mapParameters.getMapType();
        }
    }

    /**
     * Writes the model and the current position into getArguments(), the same bundle onActivityCreated reads them
     * from, not into the bundle passed in. Skipped until the map exists.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (googleMap != null) {
            MapBundleCodec codec = new MapBundleCodec();
            // The model is written through MapBundleCodec into the same arguments bundle.
            codec.writeMap(mapModel, getArguments());

            //  Store map location and zoom.
            LatLng mapLocation = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();

            GeoPoint parameters = new GeoPoint(mapLocation.latitude,
                    mapLocation.longitude,
                    googleMap.getCameraPosition().zoom,
                    mapType);

            getArguments().putSerializable("map_parameters", parameters);
        }
    }

    /**
     * Leaves exactly one map type checked. menu must already be set by onCreateOptionsMenu.
     */
    private void updateMapTypeMenu() {
        menu.findItem(R.id.menu_map_type_normal).setChecked(mapType == GoogleMap.MAP_TYPE_NORMAL);
        menu.findItem(R.id.menu_map_type_satellite).setChecked(mapType == GoogleMap.MAP_TYPE_SATELLITE);
        menu.findItem(R.id.menu_map_type_terrain).setChecked(mapType == GoogleMap.MAP_TYPE_TERRAIN);
        menu.findItem(R.id.menu_map_type_hybrid).setChecked(mapType == GoogleMap.MAP_TYPE_HYBRID);
    }

    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // This cast throws ClassCastException for a host without MapActionListener, before the
        // PanelController check below runs.
        this.actionListener = (FlickrMapFragment.MapActionListener) activity;

        if (!(activity instanceof PanelController)) {
            throw new IllegalStateException("Activity hosting FlickrMapFragment must implement PanelController");
        }

        this.networkActivity = (PanelController) activity;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_usermap_map, menu);
        this.menu = menu;
    }
}
