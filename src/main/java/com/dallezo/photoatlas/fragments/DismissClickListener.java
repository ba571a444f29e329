/*
 * View click listener that calls the owning CreateMapDialogFragment's hideKeyboard and then
 * dismisses that fragment's dialog.
 */
package com.dallezo.photoatlas.fragments;

import android.view.View;

class DismissClickListener implements View.OnClickListener{
    final CreateMapDialogFragment owner;

    DismissClickListener(CreateMapDialogFragment createmapdialogfragment)
    {
        owner = createmapdialogfragment;
    }

    public void onClick(View view)
    {
        owner.hideKeyboard();
        owner.getDialog().dismiss();
    }
}
