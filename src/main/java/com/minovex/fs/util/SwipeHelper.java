package com.minovex.fs.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Watches touch events for a horizontal swipe and tells the listener when one is done. It only
 * reports while enabled.
 */
public class SwipeHelper extends GestureDetector.SimpleOnGestureListener {
    private final GestureDetector detector;
    private final SwipeListener listener;
    private boolean enabled = true;

    public SwipeHelper(Context context, SwipeListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void handleTouchEvent(MotionEvent event) {
        if (enabled)
            detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) return false;
        if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
            // a swipe to the left is 3 (close the drawer), to the right 4 (open it)
            listener.onDrawerStateChanged(e2.getX() < e1.getX() ? 3 : 4);
            listener.onSwipeDone();
            return true;
        }
        return false;
    }

    public interface SwipeListener {
        void onDrawerStateChanged(int newState);

        void onSwipeDone();
    }
}
