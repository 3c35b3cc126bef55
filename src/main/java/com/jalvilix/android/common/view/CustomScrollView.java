/*
 * Limits a ScrollView's scrolling to gestures that start in an edge strip. Each down event records
 * whether it lands there. Until the next down, the view intercepts and handles events only if it
 * did.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view for a page of controls: a drag scrolls it only when it starts in the scroll area,
 * the strip of scrollAreaPercent of the width at the right edge (scrollDirection 1) or the left
 * edge (0). Everywhere else the touches go to the controls, so knobs and sliders can be dragged
 * without moving the page.
 */
public class CustomScrollView
extends ScrollView {
    public int scrollDirection = 1;
    public int scrollAreaPercent = 100;
    public boolean dragInArea = false;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollAreaPercent(int percent) {
        this.scrollAreaPercent = percent;
    }

    public boolean inScrollArea(float x) {
        // Example: width 1000 and 20 percent give a 200-pixel strip, so x from 800 up on the
        // right, or up to 200 on the left; the default 100 covers the whole width.
        float area = getWidth() * scrollAreaPercent / 100f;
        return scrollDirection == 1 ? x >= getWidth() - area : x <= area;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragInArea = inScrollArea(ev.getX());
        }
        return dragInArea && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragInArea = inScrollArea(ev.getX());
        }
        // Returning false on a down outside the strip means the rest of that gesture is not sent
        // here.
        return dragInArea && super.onTouchEvent(ev);
    }
}
