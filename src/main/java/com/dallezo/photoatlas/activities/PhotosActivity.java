/*
 * Main explore screen that swaps a map fragment and a grid fragment in one container. A fresh
 * start shows the map, using the search filter and map position loaded from PreferencesStore.
 * After that, fragments report the latest search parameters, map centre and loaded photos through
 * MapSelectionListener. onPhotosLoaded then shows the view named by the mode it receives. Mode,
 * search parameters and centre are saved with the instance state, while the fragment manager
 * restores the fragments themselves. Network state is shared with fragments through
 * PanelController.
 */
package com.dallezo.photoatlas.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.interfaces.MapSelectionListener;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.fragments.FlickrMapFragment2;
import com.dallezo.photoatlas.fragments.PhotoGridFragment;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.GeoPoint;
import com.dallezo.photoatlas.models.PhotoMarker;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.NetworkState;
import com.dallezo.photoatlas.utils.PreferencesStore;

import java.util.ArrayList;

public class PhotosActivity extends BaseDrawerActivity implements MapSelectionListener, PanelController {

	private PhotoGridFragment gridFragment;
    private FlickrMapFragment2 mapFragment;
	private String mode;
	private PhotoMarker searchParams;
    private NetworkState prefs;
    private GeoPoint mapProjection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);

        if (prefs == null) {
            prefs = new ConnectionChecker(context).getNetworkState();
        }

		// A restored state skips showFragment because the fragment manager re-adds the fragment
		// that was showing; mapFragment and gridFragment stay null in that case.
		if (savedInstanceState != null && savedInstanceState.containsKey("selected_mode")) {
			mode = savedInstanceState.getString("selected_mode");
            searchParams = (PhotoMarker) savedInstanceState.getSerializable("search_params");
            mapProjection = (GeoPoint) savedInstanceState.getSerializable("map_projection");
		} else {
			mode="map";
            // This PreferencesStore local shadows the NetworkState field named prefs.
            PreferencesStore prefs = new PreferencesStore(this);
            searchParams = prefs.loadFilter();
            mapProjection = prefs.loadMapState();
			showFragment(mode, null, searchParams, mapProjection);
		}
	}

	@Override
	public void onBackPressed() {
		// super pops the grid's back-stack entry, which brings the map back. mode is then reset
		// and the map gets the latest search parameters reported through onMapSelected.
		// mapFragment can be null after a restore, hence the check.
		super.onBackPressed();
		if (mode.equals("grid")) {
			mode = "map";
            if (mapFragment != null) {
                mapFragment.applySearchParams(searchParams);
            }
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		outState.putString("selected_mode", mode);
        outState.putSerializable("map_projection", mapProjection);
        outState.putSerializable("search_params", searchParams);
	}

	/**
	 * The map replaces the container without a back-stack entry, so it is the base view. The grid
	 * is added to the back stack so the back key returns to the map. Any other mode string leaves
	 * the container unchanged but is still stored in the mode field.
	 */
	private void showFragment(String mode, ArrayList<FlickrPhoto> searchResults, PhotoMarker searchParams, GeoPoint centre) {
        FragmentTransaction transaction;
        if (mode.equals("map")) {
			mapFragment = FlickrMapFragment2.newInstance(searchResults, searchParams, centre);
            transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, mapFragment);
            transaction.commit();
		} else if (mode.equals("grid")) {
			gridFragment = PhotoGridFragment.newInstance(searchResults, searchParams, centre);
            transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, gridFragment);
			transaction.addToBackStack("grid_fragment");
            transaction.commit();
		}
		this.mode = mode;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Passes the base class result through unchanged.
		boolean baseResult = super.onOptionsItemSelected(item);
		if (baseResult) {
			return true;
		}
		return false;
	}

	@Override
	public void onPhotoSelected(GeoPoint centre) {
        this.mapProjection = centre;
	}

	@Override
	public void onMapSelected(PhotoMarker searchParams) {
		this.searchParams = searchParams;
	}

    /**
     * A null or empty text shows only the app name; otherwise the title reads the app name, a
     * colon, a space and the text.
     */
    public void setActionBarTitle(String searchText) {
        String appName = getResources().getString(R.string.app_name);
        String text;
        if (searchText == null || searchText.isEmpty()) {
            text = appName;
        } else {
            text = appName + ": " + searchText;
        }
        getSupportActionBar().setTitle(text);
    }

	@Override
	public void onPhotosLoaded(String mode, ArrayList<FlickrPhoto> result, PhotoMarker search, GeoPoint center) {
		showFragment(mode, result, search, center);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so the drawer marks explore again when the user comes back from
        // another screen.
        setupDrawer(getResources().getInteger(R.integer.nav_explore));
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
}
