/*
 * Drawer toggle for BaseDrawerActivity screens. The constructor hands the host activity, the
 * drawer layout and the two accessibility description strings to ActionBarDrawerToggle. The open
 * and close callbacks add nothing to the base class behavior.
 */
package com.dallezo.photoatlas.activities;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

class NavDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {
    final BaseDrawerActivity activity;

    NavDrawerToggle(BaseDrawerActivity activity,
                    Activity hostActivity,
                    DrawerLayout drawerLayout,
                    int openDrawerContentDescRes,
                    int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
    }

}
