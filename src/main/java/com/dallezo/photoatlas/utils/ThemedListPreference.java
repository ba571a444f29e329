/*
 * Shows the list preference's dialog as usual, then recolours its title text and title divider
 * with the app's accent color.
 */
package com.dallezo.photoatlas.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dallezo.photoatlas.R;

/**
 * A special preference dialog that can be used to ensure that the color scheme used on the
 * preference dialogs matches the app's theme color.
 */
public class ThemedListPreference extends ListPreference {
    public ThemedListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public ThemedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(Bundle state) {
        // super.showDialog must run first, since it creates the dialog that getDialog returns.
        super.showDialog(state);

        Resources res = getContext().getResources();
        final Window dialogWindow = getDialog().getWindow();
        // One color value is read once and applied to both views.
        int accentColor = res.getColor(R.color.accent);

        // title text
        final int alertTitleId = res.getIdentifier("alertTitle", "id", "android");
        // The platform ids are looked up by name at runtime; where no such view is found, the null
        // check skips the recolouring instead of failing.
        final TextView alertTitle = (TextView) dialogWindow.findViewById(alertTitleId);
        if (alertTitle != null) {
            alertTitle.setTextColor(accentColor);
        }

        // title divider
        final int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
        final View titleDivider = dialogWindow.findViewById(titleDividerId);
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(accentColor);
        }
    }
}
