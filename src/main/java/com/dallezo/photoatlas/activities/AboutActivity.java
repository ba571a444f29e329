/*
 * Fills an about screen: it shows the installed version name, turns several text views into
 * underlined or HTML links, and wires three of them to click listener classes.
 * RateAppClickListener calls back into rateApp, LicenseClickListener calls showLicenses, and
 * ContactClickListener builds its own email intent. The remaining views open their web page
 * through a link span set up by setHtmlLink. onResume marks the about entry in the navigation
 * drawer each time the screen comes back to the front.
 */
package com.dallezo.photoatlas.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallezo.photoatlas.R;

public class AboutActivity extends BaseDrawerActivity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		// getVersionName yields an empty string when the package lookup fails, so the label then
		// reads just "Version ".
		tvVersion.setText("Version " + getVersionName());

		TextView tvRateApp = (TextView) findViewById(R.id.tv_rate_app);
        // OR-ing in the underline flag keeps the view's other paint flags intact. These views are
        // plain text with a click listener rather than link spans, so the underline is their only
        // visual cue that they can be tapped.
        tvRateApp.setPaintFlags(tvRateApp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvRateApp.setOnClickListener(new RateAppClickListener(this));

		TextView tvContact = (TextView) findViewById(R.id.tv_contact);
        tvContact.setPaintFlags(tvContact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvContact.setOnClickListener(new ContactClickListener(this));

		TextView tvBlog = (TextView) findViewById(R.id.tv_dtt_blog);
		setHtmlLink(tvBlog, "http://www.blog.example", "Developer Blog");

		TextView tvGoogleLicense = (TextView) findViewById(R.id.tv_googleplay);
		tvGoogleLicense.setText(getString(R.string.android_license));
		tvGoogleLicense.setTextColor(getResources().getColor(R.color.green));
        tvGoogleLicense.setPaintFlags(tvGoogleLicense.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvGoogleLicense.setOnClickListener(new LicenseClickListener(this));

		TextView tvPrivacyPolicy = (TextView) findViewById(R.id.tv_google_privacy_policy);
		setHtmlLink(tvPrivacyPolicy, "http://www.google.com/privacy.html", "Google Privacy Policy");

		TextView tvApacheLicense = (TextView) findViewById(R.id.tv_apache);
		setHtmlLink(tvApacheLicense, "http://www.apache.org/licenses/LICENSE-2.0", "Apache License");

		TextView tvMitLicense = (TextView) findViewById(R.id.tv_mit);
		setHtmlLink(tvMitLicense, "http://opensource.org/licenses/MIT", "MIT License");

		TextView tvIcons8 = (TextView) findViewById(R.id.tv_icons8);
		setHtmlLink(tvIcons8,"http://icons8.com/android-icons", "Icons8.com");

		TextView tvIcons4Android = (TextView) findViewById(R.id.tv_icons4android);
		setHtmlLink(tvIcons4Android,"http://icons4android.com", "Icons4Android.com");

        TextView tvMapIcons = (TextView) findViewById(R.id.tv_map_icons);
        setHtmlLink(tvMapIcons,"http://mapicons.example/", "mapicons.example");
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onCreate, so returning here from another drawer
        // destination marks this screen as the current entry again.
        setupDrawer(getResources().getInteger(R.integer.nav_about));
    }
    
    /**
     * Wraps text in an anchor tag and parses it with Html.fromHtml, which turns it into a URLSpan.
     * LinkMovementMethod makes that span respond to taps; without it the link is drawn but does
     * nothing. url and text go into the markup as given.
     */
    private void setHtmlLink(TextView textView, String url, String text) {
    	String linkHtml = "<a href=\"" + url + "\">" + text + "</a>";
    	textView.setText(Html.fromHtml(linkHtml));
        textView.setLinkTextColor(getResources().getColor(R.color.accent));
    	textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  
    /**
     * Reads versionName of this app's own package; any Throwable from the lookup leaves the empty
     * default in place.
     */
    private String getVersionName() {
    	String version = "";
    	try {
    	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    	version = pInfo.versionName;
    	} catch (Throwable t) { }
    	return version;
    }

    /**
     * The market: scheme targets an installed app store, with this package name so the page for
     * this app opens. NO_HISTORY keeps the store activity out of the back stack once the user
     * leaves it, and NEW_DOCUMENT with MULTIPLE_TASK open it in a task of its own rather than on
     * top of this one.
     */
    final void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the web page
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * Builds a cancelable dialog whose message is the open-source license text returned by
     * GooglePlayServicesUtil. Its single positive button uses DismissClickListener, which only
     * closes the dialog.
     */
    final void showLicenses() {
        String licenses = com.google.android.gms.common.GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
        String title = "Android Open Source Project";
        String buttonText = getResources().getString(R.string.close);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(licenses);
        builder.setPositiveButton(buttonText, new DismissClickListener(this));
        builder.create().show();
    }

}
