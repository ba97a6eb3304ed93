/*
 * Turns raw touch events into swipe callbacks in four directions: onTouch passes every event to a
 * GestureDetector, and its fling handler compares the start and end points of the gesture and
 * calls one of four empty hook methods that subclasses override. A fling counts only if its larger
 * axis moves more than 100 pixels at more than 100 pixels per second.
 */
package ch.abacus.android.lib.timespinner;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that recognizes flings in the four directions. Override the methods of the
 * directions of interest.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the gesture continue; otherwise the view
                // gets no later events and no fling is seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event may be null; the fling is then ignored and not consumed.
                if (e1 == null || e2 == null) {
                    return false;
                }
                final float dx = e2.getX() - e1.getX();
                final float dy = e2.getY() - e1.getY();
                // The larger movement decides the direction.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Example: dx = -150, dy = 40 and velocityX = -600 pass both checks, so
                    // onSwipeLeft runs.
                    if (Math.abs(dx) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive dy is a swipe toward the bottom;
                    // equal |dx| and |dy| also land in this vertical branch.
                    if (dy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }
}
