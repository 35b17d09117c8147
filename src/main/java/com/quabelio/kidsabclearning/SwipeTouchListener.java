/*
 * Turns a view's touch events into horizontal swipe callbacks for a subclass. DOWN records the x
 * position, each MOVE reports the change since the previous event and updates it, and UP or CANCEL
 * ends the swipe.
 */
package com.quabelio.kidsabclearning;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal moves on a view. Each move passes the distance since the last event,
 * positive leftwards, and the release ends the swipe.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {
    /**
     * x of the previous event, relative to the view; set on DOWN and on each MOVE.
     */
    private float lastX;

    public SwipeTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Returning true claims the gesture, so the MOVE and UP events that follow come
                // here too.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger went left: a move from x 200 to 150 gives 50 and calls
                // onSwipeLeft(50).
                float distanceMoved = lastX - event.getX();
                lastX = event.getX();
                if (distanceMoved > 0) {
                    onSwipeLeft(distanceMoved);
                } else if (distanceMoved < 0) {
                    // onSwipeRight gets the negative value as it is, such as -30 for a move from
                    // 150 to 180; a zero move calls neither method.
                    onSwipeRight(distanceMoved);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onSwipeEnd();
                return true;
            default:
                // Other actions, such as a second finger, are not handled here.
                return false;
        }
    }

    public abstract void onSwipeLeft(float distanceMoved);

    public abstract void onSwipeRight(float distanceMoved);

    public abstract void onSwipeEnd();
}
