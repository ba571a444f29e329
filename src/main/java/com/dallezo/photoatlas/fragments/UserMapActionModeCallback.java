package com.dallezo.photoatlas.fragments;

import android.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.Map;

/**
 * Contextual actions for a selected map in UserMapListFragment: delete after confirmation, or
 * edit.
 */
class UserMapActionModeCallback implements a.a.c.b_2.a_2 {
    final UserMapListFragment fragment;

    UserMapActionModeCallback(UserMapListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(a.a.c.b_2 actionMode) {
        // Cleared so the fragment no longer holds a finished mode.
        fragment.actionMode = null;
    }

    @Override
    public boolean a(a.a.c.b_2 actionMode, Menu menu) {
        // inflate the menu resource and add the items to the action bar.
        android.view.MenuInflater inflater = actionMode.d();
        inflater.inflate(R.menu.menu_usermap_context, menu);
        return true;
    }

    @Override
    public boolean b(a.a.c.b_2 actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean a(a.a.c.b_2 actionMode, MenuItem menuItem) {

        // get a reference to the currently selected map.
        Map selectedMap = (Map) fragment.gridView.getItemAtPosition(fragment.activatedPosition);
        fragment.actionMode = actionMode;

        // The map is read once before the switch, so the prompt text and its confirm listener both
        // refer to the same map.
        switch (menuItem.getItemId()) {

            case R.id.menu_usermap_delete: {

                // prompt the user before deleting.
                androidx.appcompat.app.n.a_2 aBuilder = new androidx.appcompat.app.n.a_2(fragment.getActivity(), R.style.AppCompatAlertDialogStyle);

                aBuilder.b("Delete map");
                aBuilder.a("Are you sure you want to delete the collection " + selectedMap.getTitle() + "?");

                // confirm button.
                aBuilder.b(android.R.string.yes,
                        new DeleteMapConfirmListener(this, selectedMap)
                );

                // add buttons
                aBuilder.a(android.R.string.no,
                        new CancelDeleteMapListener(this)
                );

                aBuilder.c();

                // Delete leaves the action mode running. Only the edit branch finishes it here.
                break;
            }

            case R.id.menu_usermap_edit: {

                FragmentManager fm = fragment.getFragmentManager();

                EditMapDialogFragment editMapDialogFragment = EditMapDialogFragment.newInstance(selectedMap);
                editMapDialogFragment.setListener(fragment.self);

                // show dialog
                editMapDialogFragment.show(fm, "edit_map");

                // clear the selection.
                actionMode.a();

                break;
            }
        }
        // Returns true for every item, including ones it does not recognise.
        return true;
    }
}
