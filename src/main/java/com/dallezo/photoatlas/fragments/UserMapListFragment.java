package com.dallezo.photoatlas.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.adapters.UserMapGridAdapter;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.models.Map;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A fragment showing the user's map collections in a grid.
 * <p/>
 * Activities containing this fragment MUST implement the {@link UserMapListFragment.OnMapSelectedListener}
 * interface.
 */
public class UserMapListFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, EditMapDialogFragment.EditDialogListener {
    private Context context;
    private OnMapSelectedListener listener;
    // data objects
    private ArrayList<Map> maps;
    private PhotoMapStore database;

    // views
    GridView gridView;
    UserMapListFragment self;

    // contextual action mode for the selected map
    ActionMode actionMode;
    /**
     * INVALID_POSITION means nothing is selected. onSaveInstanceState writes the position only
     * when something is selected.
     */
    int activatedPosition = ListView.INVALID_POSITION;

    // action mode callback
    private ActionMode.Callback actionModeCallback = new UserMapActionModeCallback(this);

    /**
     * Callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnMapSelectedListener {
        void onMapSelected(long map_id);
    }

    /**
     * Clearing unchecks the previously activated item. Any other value checks that item. The new
     * position is recorded in both cases.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            gridView.setItemChecked(activatedPosition, false);
        } else {
            gridView.setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * On SQLException the list is not reloaded and the dialog stays open. The finally block always
     * closes the store and calls finish() on actionMode, so actionMode must be non-null here.
     */
    final void deleteMap(Map map, DialogInterface dialog) {
        PhotoMapStore _db = new PhotoMapStore(getActivity());
        try {
            _db.open();
            _db.deleteMap(map.getMapId());
            maps = loadMaps();
            updateGridAdapter();
            dialog.dismiss();

        } catch (SQLException e) {

        } finally {
            _db.close();
            actionMode.finish();
        }
    }

    // Load maps with photos and cover photos from the database
    private ArrayList<Map> loadMaps() {

        // The store is created once and reused, but it is opened and closed on each load. If open
        // throws SQLException no maps are loaded.
        if (database == null) {
            database = new PhotoMapStore(this.getActivity());
        }
        try {
            database.open();
        } catch (SQLException e2) {
            return new ArrayList<Map>();
        }
        ArrayList<Map> mapsWithPhotos = database.getMapsWithThumbnails();

        database.close();

        return mapsWithPhotos;
    }

    private void updateGridAdapter() {
        // Each call builds a new adapter from the current maps list.
        gridView.setAdapter(new UserMapGridAdapter(getActivity(), maps));
    }

    @Override
    public void onEditSaved() {
        maps = loadMaps();
        updateGridAdapter();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public UserMapListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof OnMapSelectedListener)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        listener = (OnMapSelectedListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        context = getActivity();

        // If saved state lacks "maps", maps stays null. onCreateView then hides the empty text and
        // sets no adapter.
        if (savedInstanceState == null) {
            // mapies not loaded
            maps = loadMaps();
        } else if (savedInstanceState.containsKey("maps")) {
            // maps stored, use them
            maps = savedInstanceState.getParcelableArrayList("maps");
        } else {
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_usermap_list, container, false);

        gridView = (GridView) rootView.findViewById(R.id.photoGrid);

        // Single choice lets setActivatedPosition highlight exactly one map.
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // show empty view if no maps
        TextView emptyView = (TextView) rootView.findViewById(R.id.tv_no_maps);
        // The empty text appears only for a loaded but empty list.
        if(maps != null && maps.size() == 0){
            emptyView.setText("You don't have any collections yet. \n" +
                    "\n" +
                    "To add photos to collections: \n" +
                    "\n" +
                    "Explore the map and find a photo you love. \n" +
                    "\n" +
                    "Press Save to create a collection and add the photo to it.");

            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (maps != null) {
            updateGridAdapter();
        }

        // Restores the selection that onSaveInstanceState stored.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {

            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes maps directly, so the adapter must always be built from this same
        // list.
        this.listener.onMapSelected(maps.get(position).getMapId());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // only create the contextual action bar if it hasn't been created already
        if (actionMode != null) {
            return false;
        }

        // record the position of the clicked item
        activatedPosition = position;

        // start the contextual action bar
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        // highlight the selected item
        view.setSelected(true);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save maps
        outState.putParcelableArrayList("maps", maps);

        // save activated position
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }
}
