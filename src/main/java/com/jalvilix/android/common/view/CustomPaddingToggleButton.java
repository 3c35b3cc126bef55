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

    public CustomPaddingToggleButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842827);
    }

    public CustomPaddingToggleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void updatePadding(int h) {
        int bottom = this.bottomPaddingFactor > 0.0f ? (int)(0.5f + h * this.bottomPaddingFactor) : 0;
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updatePadding(h);
    }

    public void setBottomPaddingFactor(float factor) {
        this.bottomPaddingFactor = factor;
        this.updatePadding(this.getHeight());
    }
}
