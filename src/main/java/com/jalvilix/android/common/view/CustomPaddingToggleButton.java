/*
 * Pads a CustomToggleButton from its height: the bottom from bottomPaddingFactor and, once a
 * horizontal share is set, left, right and top as well. The padding is worked out again on each
 * size change and by each setter.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CustomToggleButton that keeps its text clear of an icon: bottom padding as a share of its
 * height. A factor of -1 (the default) means no such padding.
 */
public class CustomPaddingToggleButton
extends CustomToggleButton {
    public float bottomPaddingFactor = -1.0f;
    // Text padding as shares of the height (horizontal, top, bottom); -1 means unset.
    public float textPaddingX = -1.0f;
    public float textPaddingTop = -1.0f;

    public CustomPaddingToggleButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842827);
    }

    public CustomPaddingToggleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void updatePadding(int h) {
        // A factor of 0 or below gives no bottom padding.
        int bottom = this.bottomPaddingFactor > 0.0f ? (int)(0.5f + h * this.bottomPaddingFactor) : 0;
        // Without a horizontal share the other three sides keep their current padding. Example:
        // height 60, shares 0.1 and 0.05 and bottom factor 0.2 give 6 at the sides, 3 on top and
        // 12 at the bottom.
        if (this.textPaddingX >= 0.0f) {
            int x = (int)(0.5f + h * this.textPaddingX);
            this.setPadding(x, (int)(0.5f + h * this.textPaddingTop), x, bottom);
        } else {
            this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), bottom);
        }
    }

    /**
     * Horizontal and top padding, and the bottom padding factor, as shares of the height.
     */
    public void setTextPadding(float x, float top, float bottom) {
        this.textPaddingX = x;
        this.textPaddingTop = top;
        this.bottomPaddingFactor = bottom;
        this.updatePadding(this.getHeight());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the base class on every size change, so this padding replaces any padding set
        // there.
        this.updatePadding(h);
    }

    public void setBottomPaddingFactor(float factor) {
        this.bottomPaddingFactor = factor;
        this.updatePadding(this.getHeight());
    }
}
