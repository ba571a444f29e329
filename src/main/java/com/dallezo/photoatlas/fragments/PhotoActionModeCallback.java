package com.dallezo.photoatlas.fragments;

import android.view.Menu;
import android.view.MenuItem;

import com.dallezo.photoatlas.R;

/**
 * Contextual actions for a long-pressed photo in UserMapGridFragment. Only the delete item is
 * handled.
 */
class PhotoActionModeCallback implements a.a.c.b_2.a_2 {
    final UserMapGridFragment fragment;

    PhotoActionModeCallback(UserMapGridFragment fragment) { this.fragment = fragment; }

    @Override
    public void a(a.a.c.b_2 actionMode) {

        // Resetting both fields lets the next long press start a new action mode.
        fragment.actionMode = null;
        fragment.selectedPhotoId = -1;
    }

    @Override
    public boolean a(a.a.c.b_2 actionMode, Menu menu) {

        android.view.MenuInflater inflater = actionMode.d();
        inflater.inflate(R.menu.menu_usermap_photo_context, menu);

        return true;
    }

    @Override
    public boolean b(a.a.c.b_2 actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean a(a.a.c.b_2 actionMode, MenuItem item) {

        // Stored here so deletePhoto can finish the mode after the prompt is answered.
        fragment.actionMode = actionMode;

        int id = item.getItemId();

        if (id == R.id.menu_usermap_photo_delete) {

            androidx.appcompat.app.n.a_2 aBuilder = new androidx.appcompat.app.n.a_2(fragment.e(), R.style.AppCompatAlertDialogStyle);

            aBuilder.b("Delete photo");
            aBuilder.a("Are you sure you want to delete this photo?");

            aBuilder.b(android.R.string.yes,
                    new DeletePhotoConfirmListener(this)
            );

            aBuilder.a(android.R.string.no,
                    new CancelDeleteListener(this)
            );

            aBuilder.c();
        }
        return true;
    }
}
