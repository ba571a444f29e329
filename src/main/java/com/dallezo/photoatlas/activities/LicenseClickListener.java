/*
 * Click handler that forwards a tap on the license link to AboutActivity.showLicenses, which opens
 * the licenses dialog.
 */
package com.dallezo.photoatlas.activities;

import android.view.View;

class LicenseClickListener implements View.OnClickListener {
    final AboutActivity activity;

    LicenseClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLicenses();
    }

}
