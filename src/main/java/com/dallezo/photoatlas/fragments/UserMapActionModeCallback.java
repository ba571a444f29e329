/*
 * Contextual action bar for a map selected in UserMapListFragment. Each item click looks up the
 * map at the fragment's activatedPosition in its grid view. Delete asks for confirmation and hands
 * that map to DeleteMapConfirmListener. Edit opens EditMapDialogFragment with the fragment's self
 * as listener and ends the mode. Ending the mode clears the fragment's actionMode.
 */
package com.dallezo.photoatlas.fragments;

import android.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.Map;

class UserMapActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
    final UserMapListFragment fragment;

    UserMapActionModeCallback(UserMapListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode actionMode) {
        fragment.actionMode = null;
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
        // inflate the menu resource and add the items to the action bar.
        android.view.MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_usermap_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu is not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode actionMode, MenuItem menuItem) {

        // get a reference to the currently selected map.
        Map selectedMap = (Map) fragment.gridView.getItemAtPosition(fragment.activatedPosition);
        // The map was looked up before the switch, so both branches act on the entry at
        // activatedPosition when the item was clicked.
        fragment.actionMode = actionMode;

        // Ids other than delete and edit do nothing here but still return true.
        switch (menuItem.getItemId()) {

            case R.id.menu_usermap_delete: {

                // prompt the user before deleting.
                androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle);

                aBuilder.setTitle("Delete map");
                // The prompt names the map by title, and the same Map object goes to the confirm
                // listener, so the map deleted is the one named.
                aBuilder.setMessage("Are you sure you want to delete the collection " + selectedMap.getTitle() + "?");

                // confirm button.
                aBuilder.setPositiveButton(android.R.string.yes,
                        new DeleteMapConfirmListener(this, selectedMap)
                );

                // add buttons
                aBuilder.setNegativeButton(android.R.string.no,
                        new CancelDeleteMapListener(this)
                );

                // The action mode stays open while the confirmation is shown; only the edit branch
                // finishes it here.
                aBuilder.show();

                break;
            }

            case R.id.menu_usermap_edit: {

                FragmentManager fm = fragment.getFragmentManager();

                EditMapDialogFragment editMapDialogFragment = EditMapDialogFragment.newInstance(selectedMap);
                // Edits made in the dialog are reported to the fragment's self listener.
                editMapDialogFragment.setListener(fragment.self);

                // show dialog
                editMapDialogFragment.show(fm, "edit_map");

                // clear the selection.
                actionMode.finish();

                break;
            }
        }
        return true;
    }
}
