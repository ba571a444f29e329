/*
 * Shows one stored map and lets the user switch between a grid view and a map view of its photos.
 * On a fresh start, the map is read from PhotoMapStore using the mapId extra and the grid fragment
 * is added. After recreation, the map comes back through MapBundleCodec and the mode string from
 * the instance state. Fragments report view switches through onMapAction, which stores the latest
 * map position and replaces the container with the grid or the map fragment, each on the back
 * stack. Network state is shared with fragments through PanelController.
 */
package com.dallezo.photoatlas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.fragments.FlickrMapFragment;
import com.dallezo.photoatlas.fragments.UserMapGridFragment;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.Map;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.MapBundleCodec;
import com.dallezo.photoatlas.utils.NetworkState;

import java.sql.SQLException;

public class UserMapDetailActivity extends AppCompatActivity
        implements FlickrMapFragment.MapActionListener, PanelController {

    private NetworkState prefs;
    /**
     * Holds this activity; it is set at the start of onCreate, before ConnectionChecker uses it.
     */
    private Context context;

    private PhotoMapStore database;
    private Map map;
    private GeoPoint mapProjection;

    private String mode = "grid";
    /**
     * Photos are pushed into a reused map fragment only while this is true, and showMapFragment
     * resets it afterwards.
     */
    private boolean mapRefreshNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_usermap_detail);

        context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (prefs == null) {
            prefs = new ConnectionChecker(context).getNetworkState();
        }

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A missing extra reads as 0, which then goes to loadMap like any other id.
            long mapId = getIntent().getLongExtra("mapId", 0);
            // The map must be non-null from here on, because setActionBarTitle reads its title: a
            // map that can't be read closes the screen.
            map = loadMap(mapId);
            if (map == null) {
                finish();
                return;
            }

            UserMapGridFragment fragment = new UserMapGridFragment();
            arguments.putParcelable("map", map);
            fragment.setArguments(arguments);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Uses add, not replace, and no back-stack entry: this first grid is the base view, so
            // back from it leaves the activity.
            ft.add(R.id.usermap_detail_container, fragment);
            ft.commit();

        } else {
            // The fragment manager restores the fragments themselves, so only the map and the mode
            // are read back here.
            map = new MapBundleCodec().readMap(savedInstanceState);
            mode = savedInstanceState.getString("mode");
        }

        setActionBarTitle();

        // Covers a restored bundle that has no "mode" entry.
        if (mode == null) {
            mode = "grid";
        }

    }

    private void setActionBarTitle() {
        String prefix = "Collection: ";
        String title;
        // For example, a map titled "Summer" gives "Collection: Summer".
        title = prefix + map.getTitle();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns to UserMapListActivity as this screen's parent.
            navigateUpTo(new Intent(this, UserMapListActivity.class));
            return true;
        }
        // false leaves every other item unhandled by this activity.
        return false;
    }

    /**
     * Returns null when the store throws SQLException; the finally block closes the store on both
     * paths.
     */
    private Map loadMap(long mapId) {
        database = new PhotoMapStore(this);
        try {
            database.open();
            return database.getMap(mapId);
        } catch (SQLException e) {
            return null;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    private void showGridFragment() {
        mode = "grid";
        Bundle args = new Bundle();
        args.putParcelable("map", map);
        // mapProjection holds the latest position from onMapAction.
        args.putSerializable("map_parameters", mapProjection);
        UserMapGridFragment fragment = new UserMapGridFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.usermap_detail_container, fragment, "grid_fragment");
        ft.addToBackStack("grid_fragment");
        ft.commit();
    }

    private void showMapFragment() {

        mode = "map";
        // Reuse an existing map fragment if there is one
        FlickrMapFragment flickrMapFragment =
                (FlickrMapFragment) getSupportFragmentManager().findFragmentByTag("map_fragment");
        if (flickrMapFragment == null) {
            flickrMapFragment = FlickrMapFragment.newInstance(map, mapProjection);
        }
        if (mapRefreshNeeded) {
            flickrMapFragment.setPhotos(map.getPhotos());
            mapRefreshNeeded = false;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.usermap_detail_container, flickrMapFragment, "map_fragment");
        // Each switch adds a back-stack entry, so back steps through earlier views in order.
        ft.addToBackStack("map_fragment");
        ft.commit();

    }

    @Override
    public void onMapAction(String mode, GeoPoint mapParams) {
        // Stored before switching, so the new fragment is built with the position the old view
        // reported; a mode other than grid or map only stores it.
        this.mapProjection = mapParams;
        if (mode.equals("grid")) {
            showGridFragment();
        } else if (mode.equals("map")) {
            showMapFragment();
        }
    }

    @Override
    public void setNetworkState(boolean isConnected, boolean isWifi) {
        prefs.setConnected(isConnected);
        prefs.setWifi(isWifi);
    }

    @Override
    public boolean canSync() {
        ConnectionChecker connectionChecker = new ConnectionChecker(context);
        return connectionChecker.canSync(prefs);
    }

    @Override
    public NetworkState getNetworkState() {
        return prefs;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MapBundleCodec codec = new MapBundleCodec();
        codec.writeMap(map, outState);
        outState.putString("mode", mode);
    }
}
