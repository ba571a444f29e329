/*
 * Shows the splash layout, immediately starts PhotosActivity and finishes itself, so the back key
 * on the photos screen does not return here.
 */
package com.dallezo.photoatlas.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallezo.photoatlas.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = new Intent(this, PhotosActivity.class);
        startActivity(intent);
        finish();

    }
}
