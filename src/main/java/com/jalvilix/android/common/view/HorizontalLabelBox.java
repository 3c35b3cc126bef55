/*
 * Height-scaled label that applies a class-wide typeface, text colour and fixed gravity at
 * construction. It sizes its text from the height minus the label offset given by ButtonDrawables.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import unnamed.ButtonDrawables;

public class HorizontalLabelBox
extends DynamicSolidTextView {
    public static Typeface typeface = null;
    public static int defaultTypefaceStyle = 0;
    public static int textColor = -6710887;


    public HorizontalLabelBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.applyDefaults();
    }

    public HorizontalLabelBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.applyDefaults();
    }

    /**
     * super.onSizeChanged first sets 0.72 * h, and this call then overwrites it with 0.72 * (h -
     * offset). Example: h 60 and offset 10 give 36.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh) {
            this.setTextSize(0, 0.72f * ((float)h - ButtonDrawables.getLabelOffset()));
        }
    }

    private void applyDefaults() {
        if (typeface != null) {
            this.setTypeface(typeface, defaultTypefaceStyle);
        }
        this.setTextColor(textColor);
        this.setGravity(49);
    }

    /**
     * Only boxes constructed afterwards pick this up, since applyDefaults runs only from the
     * constructors.
     */
    public static void setDefaultTypeface(Typeface typeface, int style) {
        HorizontalLabelBox.typeface = typeface;
        HorizontalLabelBox.defaultTypefaceStyle = style;
    }
}
