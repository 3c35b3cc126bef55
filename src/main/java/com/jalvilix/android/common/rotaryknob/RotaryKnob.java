/*
 * Knob view whose layout is kept adjusted by a layout resizer. The resizer is created only outside
 * edit mode and is asked to resize on applySkin, and on each layout pass while it reports itself
 * visible.
 */
package com.jalvilix.android.common.rotaryknob;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.LayoutResizer;
import unnamed.Refreshable;

public class RotaryKnob extends AbsRotaryKnob implements Refreshable {

    public LayoutResizer skinHelper;
    
    public RotaryKnob(Context context, AttributeSet attrs) {
        // Uses the platform seek bar style attribute as the default style.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public RotaryKnob(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            // Stays null in edit mode, which is why onLayout checks isInEditMode before using it.
            this.skinHelper = new LayoutResizer(context, this);
        }
    }
             
    @Override
    public void applySkin() {
        this.skinHelper.resize();
    }

    @Override
    public void applyValue(float value, boolean isFromUser) {
        super.applyValue(value, isFromUser);                
    }
    
    public OnRotaryKnobChangeListener getOnRotaryKnobChangeListener() {
        return null;
    }
           
    @Override
    public void onTouchStart() {
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isInEditMode()) {
            if (this.skinHelper.isVisible()) {
                this.skinHelper.resize();
            }            
        }
    }

    public void setOnRotaryKnobChangeListener(OnRotaryKnobChangeListener l) {

    }

    /**
     * Listener for changes of the knob.
     */
    public interface OnRotaryKnobChangeListener {
    }
}
