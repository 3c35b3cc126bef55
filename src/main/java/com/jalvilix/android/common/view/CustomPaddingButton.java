/*
 * Adds right and bottom padding to CustomButton, each a share of the current width or height. It
 * is worked out again on every size change and whenever a factor is set.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * CustomButton that keeps its text clear of an icon: bottom and right padding as a share of its
 * height and width. A factor of -1 (the default) means no such padding.
 */
public class CustomPaddingButton
extends CustomButton {
    public float bottomPaddingFactor = -1.0f;
    public float rightPaddingFactor = -1.0f;

    public CustomPaddingButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.buttonStyle);
    }

    public CustomPaddingButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void updatePadding(int w, int h) {
        // Rounded to the nearest pixel; a factor of 0 or below gives no padding. Height 80 and
        // factor 0.25 give 20.
        int bottom = this.bottomPaddingFactor > 0.0f ? (int)(0.5f + h * this.bottomPaddingFactor) : 0;
        int right = this.rightPaddingFactor > 0.0f ? (int)(0.5f + w * this.rightPaddingFactor) : 0;
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs after CustomButton's own size handling, so its right and bottom values replace any
        // text padding set there.
        super.onSizeChanged(w, h, oldw, oldh);
        this.updatePadding(w, h);
    }

    public void setBottomPaddingFactor(float factor) {
        this.bottomPaddingFactor = factor;
        // Before layout the width and height are 0, so the padding stays 0 until onSizeChanged.
        this.updatePadding(this.getWidth(), this.getHeight());
    }

    public void setRightPaddingFactor(float factor) {
        this.rightPaddingFactor = factor;
        this.updatePadding(this.getWidth(), this.getHeight());
    }

    public void applyTypeface(ViewGroup viewGroup, Typeface typeface) {
        this.toolTipHelper.attach(viewGroup, typeface, 0);
    }
}
