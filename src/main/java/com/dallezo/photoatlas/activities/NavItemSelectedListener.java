/*
 * Handles taps in the navigation drawer of BaseDrawerActivity screens. Tapping an item other than
 * the one in selectedItemId records the new id, sets selectedIndex from the matching integer
 * resource and starts that destination's activity. Tapping the current item only closes the
 * drawer.
 */
package com.dallezo.photoatlas.activities;

import android.content.Intent;
import android.view.MenuItem;

import com.dallezo.photoatlas.R;
import com.google.android.material.navigation.NavigationView;

class NavItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    final BaseDrawerActivity activity;

    NavItemSelectedListener(BaseDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Only navigate when a different item than the current one is chosen
        if (menuItem.getItemId() != activity.selectedItemId) {
            activity.selectedItemId = menuItem.getItemId();
            // An id with no case here still becomes selectedItemId, but no activity is started.
            switch (menuItem.getItemId()) {
                case R.id.nav_item_explore:
                    activity.selectedIndex = activity.getResources().getInteger(R.integer.nav_explore);
                    Intent explore = new Intent(activity.context, PhotosActivity.class);
                    activity.startActivity(explore);
                    break;
                case R.id.nav_item_my_maps:
                    activity.selectedIndex = activity.getResources().getInteger(R.integer.nav_my_maps);
                    Intent maps = new Intent(activity.context, UserMapListActivity.class);
                    activity.startActivity(maps);
                    break;
                case R.id.nav_item_settings:
                    activity.selectedIndex = activity.getResources().getInteger(R.integer.nav_settings);
                    Intent settings = new Intent(activity.context, SettingsActivity.class);
                    activity.startActivity(settings);
                    break;
                case R.id.nav_item_about:
                    activity.selectedIndex = activity.getResources().getInteger(R.integer.nav_about);
                    Intent about = new Intent(activity.context, AboutActivity.class);
                    activity.startActivity(about);
                    break;
            }
        }
        // Runs in every case, so the drawer also closes when the current item is tapped again.
        activity.drawerLayout.closeDrawers();
        // Returning true tells NavigationView to show the tapped item as the selected one.
        return true;
    }

}
