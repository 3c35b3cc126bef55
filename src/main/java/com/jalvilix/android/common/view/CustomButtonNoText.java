/*
 * A plain View made clickable at construction, so it takes clicks and pressed states without
 * drawing text; the two-argument constructor passes the platform button style attribute.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Icon-only push button: a clickable view that shows its pressed state through its background.
 */
public class CustomButtonNoText
extends View {
    public CustomButtonNoText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.buttonStyle);
    }

    public CustomButtonNoText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.setClickable(true);
    }
}
