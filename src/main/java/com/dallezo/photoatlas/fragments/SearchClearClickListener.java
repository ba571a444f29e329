/*
 * Clears the keyword and the field, searching again only if a keyword had been set, then collapses
 * the view and pushes the empty keyword to the activity. The field is emptied before collapsing,
 * so a collapse handler comparing text with keyword sees no change.
 */
package com.dallezo.photoatlas.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

class SearchClearClickListener implements View.OnClickListener {
    final FlickrMapFragment2 fragment;
    final EditText searchField;
    final MenuItem menuItem;

    SearchClearClickListener(FlickrMapFragment2 fragment, EditText searchField, MenuItem menuItem) {
        super();
        this.fragment = fragment;
        this.searchField = searchField;
        this.menuItem = menuItem; }

    @Override
    public void onClick(View v) {
        if (! fragment.keyword.isEmpty()) {
            fragment.keyword = "";
            fragment.searchPhotosInBounds(true); }
        searchField.setText("");
        menuItem.collapseActionView();
        fragment.pushKeywordToActivity(); } }
