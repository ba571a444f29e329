/*
 * Shows Flickr search results for a bounding box in a grid and lets the user change the sort
 * order, open a photo or hand the results back to the host's map. onCreate takes photos, search
 * parameters and map projection from saved state, arguments or the host's intent extras, and falls
 * back to the stored filter. onCreateView either shows the given photos at once or starts
 * LoadPhotosTask; that task replaces the photos field on a worker thread and rebuilds the grid in
 * onPostExecute. A connectivity receiver lives between onResume and onPause, driving a "No
 * connection" bar and forwarding the state to the host. Search and projection are written to
 * PreferencesStore on pause and destroy.
 */
package com.dallezo.photoatlas.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.adapters.PhotoGridAdapter;
import com.dallezo.photoatlas.interfaces.MapSelectionListener;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.flickr.FlickrClient;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.PhotoMarker;
import com.dallezo.photoatlas.utils.AtlasException;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.NetworkChangeReceiver;
import com.dallezo.photoatlas.utils.PreferencesStore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class PhotoGridFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    /**
     * Host activity as a MapSelectionListener, set in onAttach and cleared in onDetach; each use
     * in this class checks it for null.
     */
    MapSelectionListener photosListener;
    /**
     * Host as a PanelController: loadPhotos asks it whether syncing is allowed and
     * onNetworkChanged forwards network state to it. It is used without a null check, so those
     * calls need the fragment attached.
     */
    private PanelController networkListener;

    private View rootView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set only by setupRecyclerView, together with recyclerView, so a non-null adapter means the
     * grid view has been looked up.
     */
    private RecyclerView.Adapter photoAdapter;
    private RecyclerView recyclerView;
    private NetworkChangeReceiver connectivityReceiver;

    private TextView noPhotosTextView;
    private ProgressDialog progressDialog;

    /**
     * Current results, replaced as a whole by the search task or by a restored bundle. It is null
     * if a source bundle lacks the "photos" key, which onCreateView allows for.
     */
    ArrayList<FlickrPhoto> photos = new ArrayList<>();
    /**
     * Latest search started by loadPhotos; onDestroyView cancels it.
     */
    private LoadPhotosTask loadPhotosTask;
    private Menu optionsMenu;

    /**
     * Map camera state carried along for the host and saved to preferences; this class only
     * touches its map type.
     */
    GeoPoint mapProjection;
    /**
     * Bounding box, sort order, keyword and user id used by loadPhotos, the search task and the
     * sort menu.
     */
    PhotoMarker searchParams;
    /**
     * The host activity, captured in onCreate and used for dialogs, the receiver, preferences and
     * the Flickr client.
     */
    private Context context;
    /**
     * The indefinite "No connection" bar, or null once dismissed.
     */
    private Snackbar snackbar;

    /**
     * The keys "photos", "search_params" and "map_projection" must match the keys that onCreate
     * and onSaveInstanceState read and write.
     */
    public static PhotoGridFragment newInstance(ArrayList<FlickrPhoto> photos, PhotoMarker last_search_params, GeoPoint last_map_projection) {
        PhotoGridFragment photoGridFragment = new PhotoGridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("photos", photos);
        bundle.putSerializable("search_params", last_search_params);
        bundle.putSerializable("map_projection", last_map_projection);
        photoGridFragment.setArguments(bundle);
        return photoGridFragment;
    }

    /**
     * The whole list and the tapped index are passed, so the detail screen gets every result
     * rather than only the tapped photo; "explore" is a fixed mode value.
     */
    private void openPhotoDetail(int position) {

        Intent i = new Intent(context, PhotoDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("photos", photos);
        bundle.putInt("position", position);
        bundle.putString("mode", "explore");

        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Shows the persistent no-connection bar when ConnectionChecker says the current network state
     * does not allow syncing, and removes any bar otherwise.
     */
    private void updateConnectionStatus() {
        ConnectionChecker cm = new ConnectionChecker(this.context);
        if (!cm.canSync(cm.getNetworkState())) {
            this.showNoConnectionMessage();
        } else {
            this.dismissSnackbar();
        }
    }

    /**
     * A null or empty sort order in searchParams counts as the
     * interestingness default, so only that item is checked then. optionsMenu must already be set.
     */
    private void updateSortMenu() {
        String sort = searchParams.getSortOrder();
        // Example: a null sort leaves has_sort false, so only the interesting item is set
        // (checked) and the date items keep their current state; a sort equal to the date-taken
        // string checks date taken and unchecks the other two.
        boolean has_sort = sort != null && !sort.equals("") && !sort.isEmpty();
        MenuItem item1 = optionsMenu.findItem(R.id.menu_map_sort_interesting);
        item1.setChecked(!has_sort || sort.equals(this.getResources().getString(R.string.flickr_sort_interestingness)));

        if (has_sort) {
            MenuItem item2 = optionsMenu.findItem(R.id.menu_map_sort_date_posted);
            item2.setChecked(sort.equals(this.getResources().getString(R.string.flickr_sort_date_posted)));

            MenuItem item3 = optionsMenu.findItem(R.id.menu_map_sort_date_taken);
            item3.setChecked(sort.equals(this.getResources().getString(R.string.flickr_sort_date_taken)));
        }
    }

    /**
     * Clearing the field as well makes showNoConnectionMessage build a fresh bar the next time.
     */
    private void dismissSnackbar() {
        if(this.snackbar != null) {
            this.snackbar.dismiss();
        }
        this.snackbar = null;
    }

    /**
     * Called from onResume and undone from onPause. Keep the two calls paired, otherwise a receiver is
     * registered twice or left registered.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver on each resume; the field holds only the latest, which is the one
        // unregisterConnectivityReceiver removes.
        this.connectivityReceiver = new NetworkChangeReceiver();
        this.connectivityReceiver.setListener(this);
        context.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Only searches while syncing is allowed. Otherwise nothing happens and the grid keeps its
     * current list. The dialog cannot be cancelled and is dismissed in onPostExecute.
     */
    private void loadPhotos() {
        if(networkListener.canSync()) {
            //show loading dialog while loading photos
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();

            // The order is fixed: LoadPhotosTask reads indices 0 to 3 as west, south, east and
            // north.
            Double[] searchParams = new Double[] {
                    this.searchParams.getWest(),
                    this.searchParams.getSouth(),
                    this.searchParams.getEast(),
                    this.searchParams.getNorth()
            };
            // The coordinates go in through the constructor and execute gets no arguments, so the
            // params array in doInBackground is empty.
            this.loadPhotosTask = new LoadPhotosTask(searchParams);
            this.loadPhotosTask.execute();
        }
    }

    private void showNoConnectionMessage() {
        // A bar is built only when none is showing, so repeated network events don't stack several
        // bars.
        if(this.snackbar == null || !this.snackbar.isShown()) {
            this.snackbar = Snackbar.make(this.rootView, "No connection", Snackbar.LENGTH_INDEFINITE);
            this.snackbar.show();
        }
    }

    private void unregisterConnectivityReceiver() {
        if(this.connectivityReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching it lets onPause run repeatedly without failing.
            try {
                context.unregisterReceiver(connectivityReceiver);
            } catch(IllegalArgumentException e) {
                // not registered
            }
        }
    }

    @Override
    public void onDestroy() {
        // Repeats the saves from onPause, writing the current searchParams and mapProjection to
        // PreferencesStore once more.
        super.onDestroy();
        saveSearchParams();
        saveMapProjection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter check also guards recyclerView, which is only looked up in setupRecyclerView
        // alongside the adapter.
        if(photoAdapter != null)
            recyclerView.setAdapter(null);
        photoAdapter = null;
        // A search still running must not touch the views that are gone.
        if(loadPhotosTask != null)
            loadPhotosTask.cancel(true);
        // A cancelled AsyncTask does not run onPostExecute, so the progress dialog would otherwise
        // stay open.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host references keeps the fragment from holding a detached activity; later
        // photosListener calls are skipped by their null checks.
        photosListener = null;
        networkListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveSearchParams();
        saveMapProjection();
        unregisterConnectivityReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
        // The root view needs focus to receive the back key. Back returns to the map with the
        // grid's photos, search and map projection.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached here; the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_photo_grid, container, false);

        // Looked up before loadPhotos, because the search task's onPostExecute writes into this
        // view.
        this.noPhotosTextView = (TextView) rootView.findViewById(R.id.tvNoneFound);

        // An empty or missing list starts a search, and the grid is then built by onPostExecute;
        // when loadPhotos skips the search, this view gets no grid. A non-empty list is shown at
        // once without contacting Flickr.
        if(photos == null || photos.size() == 0) {
            this.loadPhotos();
        } else {
            this.setupRecyclerView();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both host interfaces are checked here, so a wrong host fails at attach time instead of
        // at the first callback.
        if (!(activity instanceof MapSelectionListener)) {
            throw new IllegalStateException("Activity hosting PhotoGridFragment must implement MapSelectionListener");
        }
        if (!(activity instanceof PanelController)) {
            throw new IllegalStateException("Activity hosting PhotoGridFragment must implement PanelController.");
        }
        photosListener = (MapSelectionListener)activity;
        networkListener = (PanelController)activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, so only this grid's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_photo_grid, menu);
        this.optionsMenu = menu;
        // Relies on searchParams, which onCreate sets before the options menu is created.
        this.updateSortMenu();
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isWifi) {
        // The connection bar is decided by ConnectionChecker's own reading; the received flags go
        // only to the host.
        this.updateConnectionStatus();
        this.networkListener.setNetworkState(isConnected, isWifi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // -1 marks an item that is not a sort option; resource ids are never -1.
        int sort_res = -1;

        switch (item.getItemId()) {
            // The map item hands off to the host and leaves sort_res at -1, so no search follows.
            case R.id.menu_grid_map:
                openMap();
                break;
            case R.id.menu_map_sort_interesting:
                sort_res = R.string.flickr_sort_interestingness;
                break;
            case R.id.menu_map_sort_date_posted:
                sort_res = R.string.flickr_sort_date_posted;
                break;
            case R.id.menu_map_sort_date_taken:
                sort_res = R.string.flickr_sort_date_taken;
                break;
        }

        if(sort_res != -1) {
            // Picking the sort already in use does nothing, so no repeated search. Example:
            // tapping interesting while the sort already equals the interestingness string returns
            // here at once.
            if (searchParams.getSortOrder().equals(getResources().getString(sort_res))) {
                return true;
            }
            searchParams.setSortOrder(getResources().getString(sort_res));
            updateSortMenu();
            // The check marks are updated before loading, so they show the new sort even when
            // loadPhotos skips the search.
            loadPhotos();
        }
        // Every item counts as handled, including ids the switch does not list.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks of this fragment are not called.
        setHasOptionsMenu(true);

        context = getActivity();

        // Sources are tried in order: saved state first, then the host's intent extras when there
        // are no arguments, otherwise the arguments. Each branch reads all three values from the
        // same bundle.
        if(savedInstanceState != null) {

            photos = savedInstanceState.getParcelableArrayList("photos");
            searchParams = (PhotoMarker)savedInstanceState.getSerializable("search_params");
            mapProjection = (GeoPoint)savedInstanceState.getSerializable("map_projection");

        } else if(this.getArguments() == null) {
            // Without extras, photos keeps its initial empty list and the other two stay null.
            if(this.getActivity().getIntent().getExtras() != null){

                Bundle extras = this.getActivity().getIntent().getExtras();

                searchParams = (PhotoMarker) extras.getSerializable("search_params");
                mapProjection = (GeoPoint) extras.getSerializable("map_projection");
                photos = extras.getParcelableArrayList("photos");
            }
        } else {
            photos = this.getArguments().getParcelableArrayList("photos");
            searchParams = (PhotoMarker)this.getArguments().getSerializable("search_params");
            mapProjection = (GeoPoint)this.getArguments().getSerializable("map_projection");
        }

        // With no search parameters from any source, the saved filter is used.
        if(searchParams == null) {
            searchParams = new PreferencesStore(context).loadFilter();
        }

        // The default title keeps updateSortMenu and onOptionsItemSelected comparing against a non-empty
        // sort string.
        if(searchParams == null || searchParams.getSortOrder() == null || searchParams.getSortOrder().length() == 0) {
            searchParams.setSortOrder(this.getResources().getString(R.string.flickr_sort_interestingness));
        }


        // A stored map type of 0 becomes normal; every other type is kept.
        if(mapProjection != null && mapProjection.getMapType() == 0) {
            mapProjection.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Tells the host which search is in effect once the fragment's state is known.
        if(photosListener != null) {
            photosListener.onMapSelected(searchParams);
        }
    }

    // Sets up the photo grid
    protected void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Tells RecyclerView that item changes don't change its own size, so it can skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);

        // The column count comes from resources, so it can vary with the screen configuration.
        int columns = this.context.getResources().getInteger(R.integer.photo_grid_num_columns);

        layoutManager = new GridLayoutManager(this.context, columns);
        recyclerView.setLayoutManager(layoutManager);
        photoAdapter = null;
        // A new adapter is built on each call; a tap passes the item position on to
        // openPhotoDetail.
        photoAdapter = new PhotoGridAdapter(this.context, photos, new PhotoGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                openPhotoDetail(position);
            }
        });

        recyclerView.setAdapter(photoAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as newInstance and onCreate.
        outState.putParcelableArrayList("photos", photos);
        outState.putSerializable("search_params", searchParams);
        outState.putSerializable("map_projection", mapProjection);

        // The host is told the current search each time state is saved.
        if(photosListener != null) {
            photosListener.onMapSelected(searchParams);
        }
    }

    protected void saveMapProjection() {
        // A new PreferencesStore is created for each save.
        PreferencesStore prefs = new PreferencesStore(this.context);
        prefs.saveMapState(mapProjection);
    }

    protected void saveSearchParams() {
        PreferencesStore prefs = new PreferencesStore(this.context);
        prefs.saveFilter(searchParams);
    }

    // Scrolls the grid so that the photo at the given position shows
    void onCenterMoved(int position) {
        // Needs the grid, which exists only after setupRecyclerView has run.
        recyclerView.scrollToPosition(position);
    }

    protected void openMap() {
        if(photosListener != null) {
            // Hands the host the tag "map" with the current photos, search and projection.
            photosListener.onPhotosLoaded("map", photos, searchParams, mapProjection);
        }
    }

    /**
     * Runs one Flickr search on a worker thread and rebuilds the grid on the UI thread. As an
     * inner class it reads searchParams and writes the fragment's photos field directly.
     */
    public class LoadPhotosTask extends AsyncTask<Double, Void, Boolean> {
        private Double[] coordinates;

        public LoadPhotosTask(Double[] coordinates) {
            this.coordinates = coordinates;
        }

        @Override
        protected Boolean doInBackground(Double... params) {

            // The page size comes from resources.
            int photoCount = getResources().getInteger(R.integer.photos_per_page);
            FlickrClient flickr = new FlickrClient(context);
            try {
                // Indices follow the west, south, east, north order set in loadPhotos. Sort,
                // keyword and user id are read from searchParams when the task runs, not when it
                // was created.
                photos = flickr.searchPhotos(coordinates[0], coordinates[1], coordinates[2], coordinates[3], photoCount, searchParams.getSortOrder(), searchParams.getKeyword(), searchParams.getUserId());
            } catch (AtlasException e) {
                // A failed search replaces the old list with an empty one, so the grid built
                // afterwards shows nothing.
                photos = new ArrayList<FlickrPhoto>();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                // An empty result shows the message; the grid is rebuilt in both cases, even when
                // empty.
                if(photos.size() == 0) {
                    noPhotosTextView.setText("No photos found.");
                    noPhotosTextView.setVisibility(View.VISIBLE);
                } else if (noPhotosTextView != null) {
                    noPhotosTextView.setVisibility(View.GONE);
                }
                setupRecyclerView();
            } else {
                // On failure an alert with a Close button appears, and the grid shows the emptied
                // list.
                setupRecyclerView();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                alertDialog
                        .setMessage(getResources().getString(R.string.msg_couldnt_get_photos))
                        .setNeutralButton("Close", new MapErrorDismissListener(this));
                alertDialog.create().show();
            }
            // Dismisses the dialog shown by loadPhotos in both outcomes.
            progressDialog.dismiss();
        }
    }
}
