/*
 * Base activity that connects a navigation drawer to the action bar for its subclasses. A subclass
 * calls setupDrawer once its layout and support action bar exist, because the method looks up
 * drawer_layout and nav_view and turns on the home button. setupDrawer then checks the menu item
 * that matches the given index and unchecks the others. The index survives activity recreation
 * through onSaveInstanceState and onCreate. The toggle built in setupDrawer is later used by
 * onConfigurationChanged and onOptionsItemSelected.
 */
package com.dallezo.photoatlas.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.dallezo.photoatlas.R;
import com.google.android.material.navigation.NavigationView;

public class BaseDrawerActivity extends AppCompatActivity {
	protected androidx.drawerlayout.widget.DrawerLayout drawerLayout;
	protected ActionBarDrawerToggle drawerToggle;
    protected NavigationView navigationView;
	protected int selectedIndex;
	protected int selectedItemId;
	protected Context context;

    protected void setupDrawer(int selectedIndex) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView)findViewById(R.id.nav_view);

        // Set the selected menu item
        this.selectedIndex = selectedIndex;
        final Menu menu = navigationView.getMenu();
        MenuItem selectedItem = null;
        // The index is compared with integer resources, not menu positions. An index that matches
        // none leaves selectedItem null, so every item is unchecked and selectedItemId keeps its
        // previous value.
        if (selectedIndex == getResources().getInteger(R.integer.nav_explore))
            selectedItem = menu.findItem(R.id.nav_item_explore);
        else if (selectedIndex == getResources().getInteger(R.integer.nav_my_maps))
            selectedItem = menu.findItem(R.id.nav_item_my_maps);
        else if (selectedIndex == getResources().getInteger(R.integer.nav_settings))
            selectedItem = menu.findItem(R.id.nav_item_settings);
        else if (selectedIndex == getResources().getInteger(R.integer.nav_about))
            selectedItem = menu.findItem(R.id.nav_item_about);

        // Set other items not checked
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item != selectedItem)
                item.setChecked(false);
        }

        if (selectedItem != null) {
            selectedItemId = selectedItem.getItemId();
            selectedItem.setChecked(true);
        }

        // Set up program behavior on selection of an item
        navigationView.setNavigationItemSelectedListener(new NavItemSelectedListener(this));

        // Set up the drawer toggle, to open the drawer when app icon is clicked
        drawerToggle = new NavDrawerToggle(this, this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState makes the toggle's icon match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relies on setupDrawer having run, since drawerToggle is null until then.
		drawerToggle.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Restores the index written in onSaveInstanceState. If the key is absent, selectedIndex
        // keeps its default of 0.
        if (savedInstanceState != null) {
        	if (savedInstanceState.containsKey("selectedIndex"))
            	selectedIndex = savedInstanceState.getInt("selectedIndex");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the selected index, so that it can be restored in onCreate
        savedInstanceState.putInt("selectedIndex", selectedIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle app icon menu item
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        // Only the drawer toggle's item is consumed here. A subclass overriding this method can
        // handle other items when this returns false.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
