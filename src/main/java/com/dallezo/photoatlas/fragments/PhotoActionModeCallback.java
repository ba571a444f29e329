/*
 * Contextual action bar for a photo long-pressed in UserMapGridFragment. The fragment starts it
 * and sets selectedPhotoId first. Choosing delete opens a confirmation whose buttons are
 * DeletePhotoConfirmListener and CancelDeleteListener. Ending the mode clears the fragment's
 * actionMode and selection.
 */
package com.dallezo.photoatlas.fragments;

import android.view.Menu;
import android.view.MenuItem;

import com.dallezo.photoatlas.R;

class PhotoActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {
    final UserMapGridFragment fragment;

    PhotoActionModeCallback(UserMapGridFragment fragment) { this.fragment = fragment; }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode actionMode) {

        fragment.actionMode = null;
        // -1 marks no selection, matching the field's initial value.
        fragment.selectedPhotoId = -1;
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {

        android.view.MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.menu_usermap_photo_context, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode actionMode, MenuItem item) {

        // Stored here so deletePhoto can finish this mode once the confirmation is answered.
        fragment.actionMode = actionMode;

        int id = item.getItemId();

        if (id == R.id.menu_usermap_photo_delete) {

            androidx.appcompat.app.AlertDialog.Builder aBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity(), R.style.AppCompatAlertDialogStyle);

            aBuilder.setTitle("Delete photo");
            aBuilder.setMessage("Are you sure you want to delete this photo?");

            aBuilder.setPositiveButton(android.R.string.yes,
                    new DeletePhotoConfirmListener(this)
            );

            aBuilder.setNegativeButton(android.R.string.no,
                    new CancelDeleteListener(this)
            );

            aBuilder.show();
        }
        // True is returned for every item, including ones other than delete, so every click counts
        // as handled.
        return true;
    }
}
