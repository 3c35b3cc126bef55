/*
 * Replaces the height-based text sizing of DynamicSolidTextView with width-based sizing whenever a
 * positive width factor is set.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Label whose text size follows its height, or its width once a width factor is set.
 */
public class CustomTextView
extends DynamicSolidTextView {
    // -1 means unset: the size follows the height.
    public float customWidthTextBoxFactor = -1.0f;

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.customWidthTextBoxFactor > 0.0f) {
            // Skips the base sizing: width 200 and factor 0.1 give 200 × 0.1 × 0.72 = 14.4.
            this.setTextSize(0, w * this.customWidthTextBoxFactor * 0.72f);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setCustomWidthTextBoxFactor(float factor) {
        this.customWidthTextBoxFactor = factor;
        // Applied at once with the current width, which is 0 before layout, and set again by
        // onSizeChanged.
        this.setTextSize(0, this.getWidth() * factor * 0.72f);
    }
}
