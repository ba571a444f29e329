/*
 * Lists the stored maps through UserMapListFragment and opens UserMapDetailActivity for the one
 * picked, passing its id in the mapId extra that activity reads. onResume marks the my-maps entry
 * in the drawer.
 */
package com.dallezo.photoatlas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.fragments.UserMapListFragment;

public class UserMapListActivity extends BaseDrawerActivity
        implements UserMapListFragment.OnMapSelectedListener {

    @Override
    public void onMapSelected(long mapId) {
        Intent intent = new Intent(this, UserMapDetailActivity.class);
        intent.putExtra("mapId", mapId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermap_list);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupDrawer(getResources().getInteger(R.integer.nav_my_maps));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean baseResult = super.onOptionsItemSelected(item);
        // The method returns true whatever the base result is, so every menu item is reported as
        // handled.
        if (!baseResult) {
        }
        return true;
    }
}
