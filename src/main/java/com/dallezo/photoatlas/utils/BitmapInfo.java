package com.dallezo.photoatlas.utils;

import android.graphics.Bitmap;

/**
 * Item wrapper that pairs a Bitmap with the inherited error message and success flag.
 */
public class BitmapInfo extends ItemBase {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
