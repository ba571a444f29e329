/*
 * Reacts only to the keyboard's search action. It takes the field text as the keyword, searches
 * even if the keyword is unchanged, pushes it to the activity and collapses the view. Other
 * actions return false, so default handling goes on.
 */
package com.dallezo.photoatlas.fragments;

import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final FlickrMapFragment2 fragment;
    final EditText searchField;
    final MenuItem menuItem;

    SearchEditorActionListener2(FlickrMapFragment2 fragment, EditText searchField, MenuItem menuItem) {
        super();
        this.fragment = fragment;
        this.searchField = searchField;
        this.menuItem = menuItem; }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.keyword = this.searchField.getText().toString();
            fragment.searchPhotosInBounds(true);
            fragment.pushKeywordToActivity();
            // The keyword is set before collapsing, so a collapse handler comparing it with the
            // field finds the two equal.
            menuItem.collapseActionView();
            return true; }
        return false; } }
