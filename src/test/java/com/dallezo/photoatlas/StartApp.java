/*
 * Builds the launcher activity, follows the intent it starts into PhotosActivity, waits for the
 * map screen to settle, prints what it shows and renders the decor view into a PNG, with any open
 * dialog drawn on top. Native graphics mode is what makes the draw calls produce real pixels
 * rather than an empty bitmap.
 */
package com.dallezo.photoatlas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.photoatlas.activities.PhotosActivity;
import com.dallezo.photoatlas.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start. Android is the app's host, and here Robolectric stands in for it: this starts the
 * Flickr stand-in, launches the launcher activity, follows the intent it starts into the Explore
 * screen, lets the map settle, prints what the screen holds and saves its picture as
 * target/explore.png. Run it with the README's start command; the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        PhotosActivity explore = Robolectric.buildActivity(PhotosActivity.class, next).setup().get();
        View screen = explore.getWindow().getDecorView();
        // On a first run the welcome dialog shows, and the find-photos text appears once the map
        // is up. Either one means the screen has something worth capturing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null || withText(screen, "Find photos in this area") != null);

        int markers = 0;
        // Markers are counted as the image views that carry a content description, which holds the
        // photo title; other images in the container are left out.
        for (ImageView view : views(explore.findViewById(R.id.fragment_container), ImageView.class)) {
            if (view.getContentDescription() != null) markers++;
        }
        System.out.println("Activity: " + explore.getClass().getSimpleName());
        System.out.println("Title:    " + explore.getSupportActionBar().getTitle());
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:   " + dialogText(dialog, androidx.appcompat.R.id.alertTitle)
                    + ": " + dialogText(dialog, android.R.id.message));
        }
        System.out.println("Markers:  " + markers);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        // A dialog draws in its own window, so screen.draw leaves it out. It is drawn afterwards
        // on a canvas moved so that it sits centred: a 1080-wide screen and an 800-wide dialog
        // give an x offset of 140.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the stream throws.
        File file = new File("target/explore.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:  " + file.getAbsolutePath());
    }
}
