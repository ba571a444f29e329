/*
 * Shows the photos of one saved map as a grid and handles deleting a photo after a long press.
 * onCreate takes the map from the arguments or from saved state, and onCreateView builds the
 * RecyclerView from mMap's photos. A tap opens PhotoDetailActivity, while a long press starts
 * PhotoActionModeCallback and sets selectedPhotoId. A confirmed deletion removes the photo from
 * the store, reloads mMap's photos and rebuilds the grid. The host activity must implement
 * FlickrMapFragment.MapActionListener.
 */
package com.dallezo.photoatlas.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.adapters.UserMapPhotoAdapter;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.Map;

import java.sql.SQLException;

/**
 * Fragment showing a thumbnail grid view of the photos in a user's map.
 * <p/>
 */
public class UserMapGridFragment extends Fragment implements UserMapPhotoAdapter.OnPhotoLongClickListener {

    private Map mMap;

    /**
     * The running photo action mode, or null; while it is set, further long presses are ignored.
     */
    androidx.appcompat.view.ActionMode actionMode;

    private GeoPoint mapParameters;

    private FlickrMapFragment.MapActionListener listener;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private UserMapPhotoAdapter adapter;
    private View rootView;

    /**
     * Holds the long-pressed photo's getIndex value, not its grid position; -1 when nothing is
     * selected.
     */
    int selectedPhotoId = -1;

    private Context context;

    private androidx.appcompat.view.ActionMode.Callback actionModeCallback = new PhotoActionModeCallback(this);

    /**
     * The index is the photo's stored index from selectedPhotoId. The photos are read again from
     * the store and the grid is rebuilt with a new adapter. The finally block closes the store and
     * finishes the action mode even when an SQLException is caught, but the dialog is dismissed
     * only on success.
     */
    void deletePhoto(int index, DialogInterface dialog) {

        PhotoMapStore databaseHelper = new PhotoMapStore(getActivity());
        try {

            databaseHelper.open();
            databaseHelper.deletePhoto(mMap.getMapId(), index);
            mMap.setPhotos(databaseHelper.getPhotos(mMap.getMapId()));
            setupRecyclerView();

            dialog.dismiss();

        } catch (SQLException ignored) {
        } finally {

            databaseHelper.close();
            actionMode.finish();
        }
    }

    /**
     * Sets up the photo grid view.
     */
    private void setupRecyclerView() {

        // Each call finds the view again and replaces the layout manager and adapter, so it serves
        // both at creation and after a deletion.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // The column count comes from an integer resource rather than a fixed number.
        layoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.usermap_grid_num_columns));
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given mMap's photo list, so positions reported by clicks index into that
        // same list.
        adapter = new UserMapPhotoAdapter(context, mMap.getPhotos(), new PhotoSelectListener(this));
        adapter.setOnPhotoLongClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_usermap_grid, container, false);

        // setup the recycler view.
        setupRecyclerView();

        // This needs mMap, which onCreate sets only when a "map" entry exists.
        getActivity().setTitle(mMap.getTitle());

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The cast throws ClassCastException at attach if the activity does not implement
        // MapActionListener.
        listener = (FlickrMapFragment.MapActionListener) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_usermap_grid, menu);
    }

    @Override
    public void onPhotoLongClick(int position) {

        // Only one action mode runs at a time; a second long press while one is open keeps the
        // first selection.
        if (actionMode != null) return;

        // start the contextual action bar using the Appcompat
        // ActionMode.Callback.
        androidx.appcompat.app.AppCompatActivity activity =
                (androidx.appcompat.app.AppCompatActivity) getActivity();

        // The cast above needs an AppCompatActivity host.
        actionMode = activity.startSupportActionMode(actionModeCallback);
        // Stores the photo's stored index: for example, the photo at grid position 2 with
        // getIndex() 7 gives 7, which deletePhoto later passes to the store.
        selectedPhotoId = mMap.getPhotos().get(position).getIndex();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // mapParameters may be null when no saved value was found; it is passed to the listener as
        // is.
        if (id == R.id.menu_usermap_map) {

            // show the map.
            listener.onMapAction("map", mapParameters);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        context = getActivity();

        // getArguments() must not be null here. When the arguments carry "map", they replace
        // savedInstanceState, so map_parameters is also read from the arguments.
        if (getArguments().containsKey("map")) {

            mMap = getArguments().getParcelable("map");
            savedInstanceState = getArguments();

        } else if (savedInstanceState == null || !savedInstanceState.containsKey("map")) {

            // No map in the arguments or in saved state: mMap and mapParameters stay unset.
            return;

        } else {

            mMap = savedInstanceState.getParcelable("map");
        }

        // getSerializable returns null when the key is absent, which leaves mapParameters null.
        mapParameters = (GeoPoint) savedInstanceState.getSerializable("map_parameters");
    }

    /**
     * The detail screen gets the map id, the photo id and the mode "usermap", not the photo object
     * itself.
     */
    protected void openPhotoDetail(int position) {

        FlickrPhoto photo = mMap.getPhotos().get(position);

        Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putLong("map_id", mMap.getMapId());
        bundle.putString("photo_id", photo.getPhotoId());
        bundle.putString("mode", "usermap");

        intent.putExtras(bundle);

        getActivity().startActivity(intent);
    }

    /**
     * Saves the map and its parameters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The keys match those read in onCreate.
        outState.putParcelable("map", mMap);
        // GeoPoint is stored as Serializable, matching the getSerializable read in onCreate.
        outState.putSerializable("map_parameters", mapParameters);
    }
}
