package com.dallezo.photoatlas.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A regular RelativeLayout, only it measures its height from its width, which makes it square.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);

    }

    @TargetApi(21)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Height is measured under the width's constraint, and the parent's height spec is ignored. An
     * exact width therefore yields a square, and a wrap_content width lets the children size both
     * sides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //FYI width is passed into both parameters. That makes this RelativeLayout a square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
