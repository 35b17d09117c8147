/*
 * A frame that holds one content view from a subclass, follows the finger when dragged and draws a
 * dashed white border while its controls are shown. Every constructor runs init, which adds the
 * content and turns the border on. Dragging moves the whole view by the change in raw screen
 * coordinates between touch events.
 */
package com.quabelio.kidsabclearning;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A sticker that shows getMainView() as its content, moves with a drag and has a border while
 * its controls are visible.
 */
public abstract class StickerView extends FrameLayout {
    /**
     * Raw screen position of the last touch event, used to work out each move's delta.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs inside the superclass constructor, before a subclass's own fields are set, so
     * getMainView must not rely on them.
     */
    private void init() {
        addView(getMainView());
        setControlsVisible(true);
    }

    public abstract View getMainView();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves under the finger; view-relative
                // ones would change with every move. Returning true here is what brings the later
                // MOVE events to this view.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move from raw x 300 to 320 shifts the view 20 pixels right.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    protected void setControlsVisible(boolean isVisible) {
        if (isVisible) {
            GradientDrawable border = new GradientDrawable();
            // A 3-pixel white stroke, drawn as 10-pixel dashes with 6-pixel gaps.
            border.setStroke(3, Color.WHITE, 10, 6);
            setBackground(border);
        } else {
            setBackground(null);
        }
    }
}
