/*
 * Sizes itself from the height spec alone, deriving the width from the drawable's intrinsic
 * proportions.
 */
package com.dallezo.photoatlas.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for portrait photos: it fills the height it is given and takes the width that keeps
 * the bitmap's aspect ratio. Without an image it measures as a plain ImageView.
 */
public class ScalablePortraitImageView extends ImageView {

    public ScalablePortraitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable image = getDrawable();
        // A zero intrinsic height would divide by zero. A negative one means the drawable has no
        // size of its own, as with a color.
        if (image == null || image.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the size part of the height spec is used. The width spec, including any AT_MOST
        // limit, is ignored.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a height of 1920 and a 1200×1600 image give 1920×1200/1600 = 1440. Integer
        // division drops any fraction.
        int width = height * image.getIntrinsicWidth() / image.getIntrinsicHeight();
        setMeasuredDimension(width, height);
    }
}
