/*
 * Shows a swipeable pager of photo detail pages. The photo list and start position come either
 * straight from the intent extras or from a stored map read through PhotoMapStore. In the
 * stored-map case, the start position is the index of the photo whose id matches the photo_id
 * extra. PhotoPagerAdapter receives the list, the screen's longer side, the stored token and the
 * mode. Each detail fragment registers through onDetailFragmentReady so the back key can collapse
 * an open panel first, and fragments update the shared NetworkState through the PanelController
 * methods.
 */
package com.dallezo.photoatlas.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.adapters.PhotoPagerAdapter;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.fragments.PhotoDetailFragment;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.FlickrTokenStore;
import com.dallezo.photoatlas.utils.NetworkState;
import com.dallezo.photoatlas.utils.PreferencesStore;

import java.sql.SQLException;
import java.util.ArrayList;

import org.scribe.model.Token;

public class PhotoDetailActivity extends FragmentActivity implements PhotoDetailFragment.DetailFragmentListener, PanelController {

	private ViewPager mViewPager;
	private ArrayList<FlickrPhoto> photos;
	/**
	 * Holds fragments in the order they reported ready, not by page index; it is read only when
	 * handling the back key.
	 */
	private ArrayList<PhotoDetailFragment> fragments;

	private int position = 0;
	private boolean editable = false;

    private NetworkState prefs;

    boolean hintShown = false;
    private String mode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);

        if (prefs == null) {
            prefs = new ConnectionChecker(this).getNetworkState();
        }

		fragments = new ArrayList<PhotoDetailFragment>();

		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();

            mode = bundle.getString("mode");

            // Photos opened in "usermap" mode get editable false; every other mode gets true.
            if (mode.equals("usermap")) {
                editable = false;
            } else {
                editable = true;
            }

            if (bundle.containsKey("position") && bundle.containsKey("photos")) {
                position = bundle.getInt("position");
                photos = bundle.getParcelableArrayList("photos");
            } else if (bundle.containsKey("map_id") && bundle.containsKey("photo_id")) {
                // Load the photos of a stored map and start at the requested one
                long mapId = bundle.getLong("map_id");
				PhotoMapStore database = new PhotoMapStore(this);
				try {
					database.open();
					photos = database.getPhotos(mapId);
                    String photoId = bundle.getString("photo_id");
                    // If no photo has the requested id, position stays 0 and the pager opens at
                    // the first photo.
                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).getPhotoId().equals(photoId)) {
                            position = i;
                            break;
                        }
                    }
				} catch (SQLException e) {
					// Photos that can't be read close the screen instead of showing an empty pager.
					finish();
					return;
				} finally {
					// Closes the store on every path, including the early return from the catch
					// block.
					database.close();
				}
            }

		}

		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		// The value is in density-independent pixels, see getLargestDimension.
		adapter.setLargestDimension(getLargestDimension());
		adapter.setToken(getToken());
		adapter.setPhotos(photos);
		adapter.setMode(mode);
		mViewPager.setAdapter(adapter);
		// Must follow setAdapter, because position indexes pages of that adapter.
		mViewPager.setCurrentItem(position);

        // This local PreferencesStore shadows the NetworkState field also named prefs; the field
        // is untouched by the lines below.
        PreferencesStore prefs = new PreferencesStore(this);
        hintShown = prefs.getBooleanPref("detailHintShown");
        // The hint dialog appears whenever the detailHintShown preference is false.
        // HintDismissListener receives this same store for the OK button.
        if (!hintShown) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            ad.setTitle(getResources().getString(R.string.photo_hint_title));
            ad.setMessage(getResources().getString(R.string.photo_hint_1) + "\n" + getResources().getString(R.string.photo_hint_2));
            ad.setNeutralButton("OK", new HintDismissListener(this, prefs));
            ad.create().show();
        }

	}
	
	/**
	 * Hands whatever FlickrTokenStore.loadToken returns straight to the pager adapter.
	 */
	private Token getToken() {
		FlickrTokenStore tokenStore = new FlickrTokenStore(this);
		Token token = null;
		token = tokenStore.loadToken();
		return token;
	}

    // Longer side of the screen in density-independent pixels
    private float getLargestDimension() {
        // For example, 1080×1920 px at density 3.0 gives 360×640 dp, so 640 is returned; on a
        // square screen the width is returned.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
        float screenHeight = displayMetrics.heightPixels / displayMetrics.density;
        if (screenWidth >= screenHeight) {
            return screenWidth;
        } else {
            return screenHeight;
        }
    }

	@Override
	public void onDetailFragmentReady(PhotoDetailFragment fragment) {
		fragments.add(fragment);
	}

	@Override
	public void setNetworkState(boolean isConnected, boolean isWifi) {
        prefs.setConnected(isConnected);
        prefs.setWifi(isWifi);
	}

	@Override
	public boolean canSync() {
		ConnectionChecker connectionChecker = new ConnectionChecker(this);
		// ConnectionChecker decides from the NetworkState that the fragments keep up to date.
		return connectionChecker.canSync(prefs);
	}

    @Override
    public NetworkState getNetworkState() {
        return prefs;
    }

    @Override
	public void onBackPressed() {
		// An expanded panel consumes the back press first
		boolean isPanelExpanded = false;
		for (int i = 0; i < fragments.size(); i++) {
			// A true result from collapsePanel stops the loop, so one back press collapses at most
			// one panel and does not leave the screen.
			if (fragments.get(i).collapsePanel()) {
				isPanelExpanded = true;
				break;
			}
		}
		if (!isPanelExpanded) {
			super.onBackPressed();
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything super saved, including fragment state, so a
        // recreated screen is rebuilt only from its intent extras.
        outState.clear();
    }

}
