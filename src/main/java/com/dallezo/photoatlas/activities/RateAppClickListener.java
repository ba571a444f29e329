/*
 * Click handler that forwards a tap on the rate link to AboutActivity.rateApp, which opens the
 * store page.
 */
package com.dallezo.photoatlas.activities;

import android.view.View;

class RateAppClickListener implements View.OnClickListener {
    final AboutActivity activity;

    RateAppClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.rateApp();
    }

}
