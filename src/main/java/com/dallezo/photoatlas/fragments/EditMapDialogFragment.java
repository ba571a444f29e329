/*
 * Shows a dialog for renaming a map. The map arrives through the arguments bundle, its title fills
 * a text field, and Save writes the new name to PhotoMapStore. Save and cancel both end in
 * finishEdit, which hides the keyboard and dismisses the dialog, adding a snackbar only after a
 * save. KeyboardFocusListener shows or hides the soft keyboard as the text field gains or loses
 * focus. setListener must be called before Save for the host to hear about the change.
 */
package com.dallezo.photoatlas.fragments;

import android.app.DialogFragment;
import android.content.Context;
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
import com.dallezo.photoatlas.models.Map;
import com.google.android.material.snackbar.Snackbar;

import java.sql.SQLException;

public class EditMapDialogFragment extends DialogFragment implements View.OnClickListener
{
    public interface EditDialogListener
    {
        void onEditSaved();
    }

    private Button btnEditMap;
    private Button btnCancel;
    private EditText txtName;
    private PhotoMapStore database;
    private Map map;
    private EditDialogListener listener;
    private View rootView;
    private String mapName = "";


    /**
     * Stores the map under the "map" key, which onCreate reads back; onCreateView assumes the map
     * is there.
     */
    public static EditMapDialogFragment newInstance(Map map)
    {
        EditMapDialogFragment fragment = new EditMapDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("map", map);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            map =  getArguments().getParcelable("map");
        }
    }

    /**
     * Uses rootView's window token, so it works only after onCreateView has run.
     */
    final void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the keyboard's visibility rather than only showing it; SHOW_FORCED
     * keeps it open until hideKeyboard closes it.
     */
    final void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_usermap_edit_dialog, container, false);

        btnEditMap = (Button)rootView.findViewById(R.id.btn_edit_map);
        btnEditMap.setOnClickListener(this);

        btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new CancelButtonListener(this));

        //  Update UI with map name.
        txtName = (EditText)rootView.findViewById(R.id.txt_map_name);
        txtName.setText(map.getTitle());
        txtName.setOnFocusChangeListener(new KeyboardFocusListener(this));

        //  Size dialog to 95% of screen width.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // For example, a visible frame 1080 pixels wide gives a minimum width of 1026 pixels.
        int dialogWidth = (int)(displayRectangle.width() * 0.95f);

        rootView.setMinimumWidth(dialogWidth);

        return rootView;
    }

    public void setListener(EditDialogListener listener)
    {
        this.listener = listener;
    }

    void finishEdit(boolean showMessage)
    {
        hideKeyboard();

        if (showMessage) {
            // With the resource text "X" and a new name "Lake", the message reads "X Lake.".
            String message = String.format("%s %s.", getResources().getString(R.string.map_name_updated), mapName);
            // Duration 0 is Snackbar.LENGTH_LONG; the snackbar is attached to the activity's
            // content view, so it stays visible after the dialog is dismissed.
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, 0)
                    .show();
        }

        dismiss();
    }

    public void onClick(View view) {
        database = new PhotoMapStore(getActivity());

        try {
            database.open();
        } catch (SQLException e) { }

        mapName = txtName.getText().toString();
        database.renameMap(map.getMapId(), mapName);
        database.close();

        // finishEdit runs only when a listener is set; the listener is told first, then the
        // keyboard is hidden and the dialog dismissed.
        if (listener != null) {
            listener.onEditSaved();
            finishEdit(true);
        }
    }
}
