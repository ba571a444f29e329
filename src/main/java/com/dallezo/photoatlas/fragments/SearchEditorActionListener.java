/*
 * Editor action listener that makes the keyboard's next or done key call the owning
 * CreateMapDialogFragment's createMap. The action id is masked with IME_MASK_ACTION first, so
 * extra flag bits don't stop the match. Other actions return false and are left to the text view.
 */
package com.dallezo.photoatlas.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener{

    final CreateMapDialogFragment owner;

    SearchEditorActionListener(CreateMapDialogFragment createmapdialogfragment)
    {
        owner = createmapdialogfragment;
    }

    public boolean onEditorAction(TextView textview, int id, KeyEvent keyevent)
    {
        // Both the next and the done action create the map and consume the event.
        if((id & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT || (id & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)
        {
            owner.createMap();
            return true;
        } else
        {
            return false;
        }
    }
}
