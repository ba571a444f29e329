/*
 * Watches touches in dispatchTouchEvent, which sees every event before the wrapped map does, and
 * always passes the event on to super so that map gestures work as before.
 */
package com.dallezo.photoatlas.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and tells its listener when a finger goes down on the map and when it comes
 * up again. The touches still reach the map.
 */
public class PhotoMapLayout extends FrameLayout {

    public interface MapTouchListener {
        void onTouchDown();
        void onTouchUp();
    }

    private MapTouchListener touchListener;

    public PhotoMapLayout(Context context) {
        super(context);
    }

    public void setTouchListener(MapTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            int action = event.getActionMasked();
            // Only the first finger's DOWN is reported. Further fingers send ACTION_POINTER_DOWN,
            // which is ignored here.
            if (action == MotionEvent.ACTION_DOWN) {
                touchListener.onTouchDown();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchListener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
