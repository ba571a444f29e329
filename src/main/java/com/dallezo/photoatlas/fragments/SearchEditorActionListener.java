package com.dallezo.photoatlas.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements android.widget.TextView.OnEditorActionListener{

    final CreateMapDialogFragment owner;

    SearchEditorActionListener(CreateMapDialogFragment createmapdialogfragment)
    {
        owner = createmapdialogfragment;
    }

    public boolean onEditorAction(TextView textview, int id, KeyEvent keyevent)
    {
        // The action code is masked with 0xff. Codes 5 and 6 are EditorInfo's IME_ACTION_NEXT and
        // IME_ACTION_DONE; both create the map and consume the event.
        if((id & 0xff) == 5 || (id & 0xff) == 6)
        {
            owner.createMap();
            return true;
        } else
        {
            return false;
        }
    }
}
