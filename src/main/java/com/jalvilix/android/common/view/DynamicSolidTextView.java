/*
 * Text view whose text size tracks its height. Whenever the height changes, onSizeChanged passes
 * the new height to setScaledTextSize, which sets the size to 0.72 times that value; subclasses
 * override that method to change the ratio. setText always uses the class-wide buffer type, and
 * setTypeface records the style in typefaceStyle.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicSolidTextView
extends TextView {
    public static TextView.BufferType bufferType = TextView.BufferType.NORMAL;
    public int typefaceStyle;

    public DynamicSolidTextView(Context context) {
        super(context);
    }

    public DynamicSolidTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DynamicSolidTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Example: a height of 50 gives a text size of 36.
     */
    public void setScaledTextSize(int size) {
        this.setTextSize(0, 0.72f * (float)size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change only in width leaves the text size alone.
        if (h != oldh) {
            this.setScaledTextSize(h);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, DynamicSolidTextView.bufferType);
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        super.setTypeface(typeface, style);
        this.typefaceStyle = style;
    }
}
