/*
 * Height-scaled text view that applies the class-wide typeface, style and text colour in every
 * constructor. Changing these statics affects only views created afterwards, unless applyDefaults
 * is called again on an existing view.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class DynamicTextView
extends DynamicSolidTextView {
    public static Typeface typeface = null;
    public static int defaultTypefaceStyle = 0;
    public static int textColor = -4276546;

    public DynamicTextView(Context context) {
        super(context);
        this.applyDefaults();
    }

    public DynamicTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.applyDefaults();
    }

    public DynamicTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.applyDefaults();
    }

    public static void setDefaultTypeface(Typeface typeface, int style) {
        DynamicTextView.typeface = typeface;
        DynamicTextView.defaultTypefaceStyle = style;
    }

    /**
     * A null typeface keeps whatever the superclass constructor set; the colour is applied in
     * every case.
     */
    public final void applyDefaults() {
        if (typeface != null) {
            this.setTypeface(typeface, defaultTypefaceStyle);
        }
        this.setTextColor(textColor);
    }
}
