/*
 * Drives the search action view. Expanding it hides the other menu items, opens the keyboard,
 * focuses the field and fills in the current keyword. Collapsing it restores the menu and starts a
 * search only when the text differs from fragment.keyword.
 */
package com.dallezo.photoatlas.fragments;

import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.dallezo.photoatlas.R;

class SearchActionListener implements MenuItemCompat.OnActionExpandListener {
    final FlickrMapFragment2 fragment;
    final EditText searchField;

    SearchActionListener(FlickrMapFragment2 f, EditText searchField) {
        this.fragment = f;
        this.searchField = searchField; }


    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        fragment.setMenuItemsVisible(true);
        fragment.hideKeyboard();
        String keyword = searchField.getText().toString();
        // Collapsing with unchanged text, as after a search already run with that keyword, starts
        // no new search.
        if (! keyword.equals(fragment.keyword)) {
            fragment.keyword = keyword;
            fragment.pushKeywordToActivity();
            fragment.searchPhotosInBounds(true); }
        return true; }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The hint reappears on each expansion until its OK button sets keywordHintShown; other
        // ways of closing it leave the flag false.
        if (! fragment.keywordHintShown) {
            Resources res = fragment.getActivity().getResources();
            String msg = res.getString(R.string.keyword_search_hint);
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(res.getString(R.string.keyword_search_title));
            builder.setMessage(msg);
            builder.setNeutralButton(res.getString(R.string.hint_ok), new KeywordHintDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show(); }
        this.searchField.requestFocus();
        fragment.setMenuItemsVisible(false);
        fragment.showKeyboard();
        // fragment.keyword must not be null here; an empty keyword leaves the field's text as it
        // was.
        if (! fragment.keyword.isEmpty()) this.searchField.setText(fragment.keyword);
        return true; } }
