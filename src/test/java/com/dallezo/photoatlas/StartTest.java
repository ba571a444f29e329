package com.dallezo.photoatlas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallezo.photoatlas.activities.PhotosActivity;
import com.dallezo.photoatlas.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensExploreMap() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), next.getComponent().getClassName());
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, next).setup().get();
        waitUntil(() -> shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null);
    }
}
