/*
 * Click handler for the contact link: builds an email draft to a fixed address with the app name
 * as subject, and starts it only if some app can take it.
 */
package com.dallezo.photoatlas.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ContactClickListener implements View.OnClickListener {
    final AboutActivity activity;

    ContactClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String address = "contact@mail.example";
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));  // only email app should handle this
        // EXTRA_EMAIL expects a String array, even for a single recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Atlas");
        // With no matching app, startActivity would throw ActivityNotFoundException; here the tap
        // simply does nothing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

}
