package com.dallezo.photoatlas.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.adapters.MapListAdapter;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;
import com.dallezo.photoatlas.models.PhotoDetailInfo;
import com.dallezo.photoatlas.utils.PreferencesStore;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Fragment displaying a list of maps available to add a photo to.
 * <p>
 */
public class AddToMapDialogFragment
        extends androidx.fragment.app.DialogFragment
        implements AdapterView.OnItemClickListener {

    private FlickrPhoto photo;
    private PhotoDetailInfo photoDetailInfo;

    private ListView listView;
    private MapListAdapter adapter;

    /**
     * A new store is created for each use and closed afterwards. loadMaps and onItemClick close
     * any previous one first.
     */
    private PhotoMapStore dbHelper;
    /**
     * The title of the map last tapped. It is used in the saved and the already-on-map messages.
     */
    private String selectedMapName;

    private LinearLayout collectionHintLayout;

    /**
     * Set by newInstance, and from the host activity when the dialog is made, since a fragment
     * that the system recreates bypasses newInstance. It is used for dialogs, preferences and
     * starting activities.
     */
    Context context;

    /**
     * Creates a new instance of the AddToMapDialogFragment for the specified photo.
     *
     * @param photo  the photo to store on the map.
     * @param detail the detail information for the photo.
     * @return the new instance.
     */
    public static AddToMapDialogFragment newInstance(FlickrPhoto photo, PhotoDetailInfo detail, Context context) {

        AddToMapDialogFragment fragment = new AddToMapDialogFragment();

        // The keys "photo" and "detailInfo" match those read in onActivityCreated and saved in onSaveInstanceState.
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putParcelable("detailInfo", detail);

        fragment.context = context;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Adds the selected photo to the selected collection.
     *
     * @param position the index of the selected map.
     */
    private void addPhotoToMap(FlickrPhoto photo, PhotoDetailInfo photoDetailInfo, int position) {

        Map map = (Map) adapter.getItem(position);

        dbHelper.insertPhoto(photo, photoDetailInfo, map.getMapId());
        dbHelper.close();

        androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        Resources resources = getResources();

        aBuilder.setTitle(resources.getString(R.string.photo_saved_title));
        String message =
                String.format("%s %s.", resources.getString(R.string.photo_saved), selectedMapName);

        // For a map titled Beaches, this gives the photo_saved text followed by " Beaches.".
        aBuilder.setMessage(message);

        // add buttons
        aBuilder.setNeutralButton(resources.getString(R.string.go_to_map),
                new GoToMapClickListener(this, map)
        );

        aBuilder.setPositiveButton(resources.getString(R.string.close),
                new DismissClickListener2(this)
        );

        aBuilder.show();

        // dismiss the dialog.
        dismiss();
    }

    /**
     * Shows the CreateMapDialogFragment to prompt for the name of a new map and adds
     * the photo to it if created successfully.
     */
    final void showCreateMapDialog() {

        // show the dialog to enter the map name.
        androidx.fragment.app.FragmentManager fm = getFragmentManager();
        // The photo, its details and the context are handed over, so the new dialog can insert the
        // photo once the map exists.
        CreateMapDialogFragment dialog = CreateMapDialogFragment.newInstance(this.photo, this.photoDetailInfo, context);
        dialog.show(fm, "create_map");

        // This list dialog closes, and the create dialog carries on alone.
        dismiss();
    }

    /**
     * Persists that the hint was seen, so later openings of the dialog show the map list instead.
     */
    final void markCollectionHintShown() {

        PreferencesStore prefs = new PreferencesStore(
                context);

        prefs.setBooleanPref("collectionHintShown", true);
    }

    /**
     * Populates the list view with the user's maps.
     */
    private void loadMaps() {

        // ensure the database is not open.
        if (dbHelper != null) dbHelper.close();

        // get a list of the user's maps.
        dbHelper = new PhotoMapStore(getActivity());
        try {
            dbHelper.open();
        } catch (SQLException ignored) {
        }

        ArrayList<Map> maps = dbHelper.getMapsWithThumbnails();

        // create a new adapter and set it to the list view.
        adapter = new MapListAdapter(getActivity(), maps);
        listView.setAdapter(adapter);
        // Closed right after loading. onItemClick opens a new store for the insert.
        dbHelper.close();
    }

    /**
     * Arguments that contain "photo" take priority over saved state and also supply "detailInfo".
     * If neither has "photo", both fields stay unset.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("photo")) {

            photo = getArguments().getParcelable("photo");
            savedInstanceState = getArguments();

        } else if (savedInstanceState == null || !savedInstanceState.containsKey("photo")) {

            return;

        } else {

            photo = savedInstanceState.getParcelable("photo");
        }

        photoDetailInfo = savedInstanceState.getParcelable("detailInfo");
    }

    /**
     * Saves the photo and its detail information.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putParcelable("photo", photo);
        outState.putParcelable("detailInfo", photoDetailInfo);
    }

    /**
     * Until the hint is marked seen, the dialog shows the hint instead of the list, and the maps
     * are neither loaded nor clickable. hintShown goes to both button listeners, so only the first
     * dismissal writes the preference.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context = getActivity();
        Resources resources = getResources();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_add_to_map_dialog, null);
        listView = (ListView) view.findViewById(R.id.listView_select_map);
        collectionHintLayout = (LinearLayout) view.findViewById(R.id.layout_collection_hint);

        PreferencesStore prefs = new PreferencesStore(context);
        boolean hintShown = prefs.getBooleanPref("collectionHintShown");

        if (hintShown) {

            listView.setVisibility(View.VISIBLE);
            collectionHintLayout.setVisibility(View.GONE);

            // load the user's maps.
            loadMaps();

            // Items become clickable only when the list has been loaded.
            listView.setOnItemClickListener(this);

        } else {

            // the hint has not been shown yet - show it instead of the list.
            collectionHintLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // build the dialog.
        androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        aBuilder.setTitle(resources.getString(R.string.add_to_map_title));

        // add buttons
        aBuilder.setPositiveButton(resources.getString(R.string.new_map),
                new NewMapClickListener(this, hintShown)
        );

        aBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new AddToMapCancelListener(this, hintShown)
        );

        aBuilder.setView(view);

        View title = inflater.inflate(R.layout.title_add_to_map_dialog, null);
        aBuilder.setCustomTitle(title);

        return aBuilder.create();
    }

    /**
     * A photo already on the chosen map shows a notice and keeps this dialog open. Otherwise the
     * photo is added and this dialog closes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // reopen the database.
        if (dbHelper != null) dbHelper.close();
        dbHelper = new PhotoMapStore(getActivity());
        try {
            dbHelper.open();
        } catch (SQLException ignored) {
        }

        Resources resources = context.getResources();

        Map map = (Map) adapter.getItem(position);
        selectedMapName = map.getTitle();
        long mapId = map.getMapId();

        // Duplicates are checked by photo id within this map only. The same photo may already be
        // on other maps.
        if (dbHelper.hasPhoto(photo.getPhotoId(), mapId)) {

            dbHelper.close();
            // show a message that the photo is already on the map.
            androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

            aBuilder.setTitle(context.getResources().getString(R.string.photo_already_on_map_title));

            String message =
                    String.format("%s %s.",
                            resources.getString(R.string.photo_already_on_map), selectedMapName);

            aBuilder.setMessage(message);

            aBuilder.setNegativeButton(resources.getString(android.R.string.ok),
                    new OkClickListener(this)
            );

            aBuilder.create().show();

        } else {

            // add the photo to the map.
            addPhotoToMap(photo, photoDetailInfo, position);
        }
    }
}
