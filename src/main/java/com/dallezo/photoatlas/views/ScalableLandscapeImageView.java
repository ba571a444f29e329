/*
 * Sizes itself from the width spec alone, deriving the height from the drawable's intrinsic
 * proportions.
 */
package com.dallezo.photoatlas.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for landscape photos: it fills the width it is given and takes the height that keeps
 * the bitmap's aspect ratio. Without an image it measures as a plain ImageView.
 */
public class ScalableLandscapeImageView extends ImageView {

    public ScalableLandscapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable image = getDrawable();
        // A zero intrinsic width would divide by zero. A negative one means the drawable has no
        // size of its own, as with a color.
        if (image == null || image.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the size part of the width spec is used. The height spec, including any AT_MOST
        // limit, is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 and a 1600×1200 image give 1080×1200/1600 = 810. Integer
        // division drops any fraction.
        int height = width * image.getIntrinsicHeight() / image.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
