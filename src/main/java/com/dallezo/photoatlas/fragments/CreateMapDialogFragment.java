package com.dallezo.photoatlas.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.PhotoDetailInfo;

import java.sql.SQLException;

/**
 * Fragment allowing the user to add a new map to the local database.
 * <p/>
 * Use this dialog fragment to show a name-entry dialog; the photo is then added to the new map.
 */
public class CreateMapDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    private String mapName;
    private EditText mapNameEditText;

    private FlickrPhoto photo;
    private PhotoDetailInfo photoDetailInfo;

    private Button createMapButton;
    private Button cancelButton;
    private View rootView;
    private ProgressDialog progressDialog;
    private PhotoMapStore dbHelper;

    Context context;

    /**
     * Creates a new instance of the CreateMapDialogFragment for the specified photo.
     *
     * @param photo  the photo to add to the map
     * @param detail the detail information for the photo.
     * @return the new instance
     */
    public static CreateMapDialogFragment newInstance(FlickrPhoto photo, PhotoDetailInfo detail, Context context) {

        // The context is not carried in the bundle or in saved state, so onActivityCreated sets it
        // again for a fragment that the system recreates.
        CreateMapDialogFragment fragment = new CreateMapDialogFragment();
        fragment.context = context;

        // The keys "photo" and "detailInfo" must match the keys read in onActivityCreated and written in onSaveInstanceState.
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putParcelable("detailInfo", detail);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs after the map row is inserted. It stores the photo under mapId and closes the store,
     * then shows a confirmation that can open the new map.
     */
    private void onMapSaved(long mapId) {

        // add the photo and close the database.
        dbHelper.insertPhoto(photo, photoDetailInfo, mapId);
        // The store is closed here, so any later database access needs a new PhotoMapStore or
        // open().
        dbHelper.close();

        Resources resources = context.getResources();

        // dismiss the progress dialog.
        if (progressDialog != null) progressDialog.dismiss();

        // show a saved notification.
        androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        aBuilder.setTitle(context.getString(R.string.photo_saved_title));

        // show the saved message.
        String msg = context.getString(R.string.photo_saved) + " " + mapName + ".";
        // For a map titled Beaches, the message is the photo_saved text, a space, then "Beaches.".
        aBuilder.setMessage(msg);

        // add buttons
        aBuilder.setNeutralButton(resources.getString(R.string.go_to_map),
                new OpenUserMapListener(this, mapId)
        );

        aBuilder.setNegativeButton(resources.getString(R.string.close), new DialogDismissListener2(this));

        aBuilder.show();

        // dismiss the dialog.
        dismiss();
    }

    /**
     * Creates the map.
     */
    final void createMap() {

        mapName = mapNameEditText.getText().toString();

        Resources resources = context.getResources();

        // An empty name stops here with an error on the field. No progress dialog is shown and no
        // database work is done.
        if (mapName == null || mapName.isEmpty())
        {
            mapNameEditText.setError(resources.getString(R.string.enter_map_name));
            return;
        }

        // The final true makes the progress dialog indeterminate. onMapSaved dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), resources.getString(R.string.wait), resources.getString(R.string.creating_collection), true);

        // add a new map via the database store.
        dbHelper = new PhotoMapStore(getActivity());
        try {
            dbHelper.open();
        } catch (SQLException ignored) {
        }

        mapName = mapNameEditText.getText().toString();
        long mapId = dbHelper.insertMap(mapName);
        // This uses rootView's window token, so it must run before onMapSaved dismisses this
        // dialog.
        hideKeyboard();

        onMapSaved(mapId);
    }

    /**
     * Hides the soft keyboard tied to rootView's window. rootView must already be inflated.
     */
    final void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard when the dialog is shown.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why
        // hideKeyboard runs after saving.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Inflates the name form and wires the create, cancel and editor-action handlers. It then
     * focuses the name field and raises the keyboard.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_usermap_create_dialog, container, false);

        createMapButton = (Button) rootView.findViewById(R.id.btn_create_map);
        createMapButton.setOnClickListener(this);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new DismissClickListener(this));

        mapNameEditText = (EditText) rootView.findViewById(R.id.txt_map_name);

        mapNameEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        mapNameEditText.requestFocus();

        showKeyboard();

        // remove the dialog title and fill most of the display width.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // A visible frame 1080 px wide gives a minimum width of 1026 px.
        int newMinimumWidth = (int) (displayRectangle.width() * 0.95f);
        rootView.setMinimumWidth(newMinimumWidth);

        return rootView;
    }

    /**
     * The "photo" and "detailInfo" entries of getArguments() are read first. Saved state, when present,
     * overwrites them and also restores mapName.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        if (getArguments() != null) {

            photo = getArguments().getParcelable("photo");
            photoDetailInfo = getArguments().getParcelable("detailInfo");
        }

        if (savedInstanceState != null) {

            photo = savedInstanceState.getParcelable("photo");
            photoDetailInfo = savedInstanceState.getParcelable("detailInfo");
            mapName = savedInstanceState.getString("map_name");
        }
    }

    /**
     * The keys match those read in onActivityCreated. mapName is kept so the typed name survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("photo", photo);
        outState.putString("map_name", mapName);
        outState.putParcelable("detailInfo", photoDetailInfo);
    }

    @Override
    public void onClick(View view) {

        // Only the create button uses this listener. Cancel has its own.
        createMap();
    }
}
