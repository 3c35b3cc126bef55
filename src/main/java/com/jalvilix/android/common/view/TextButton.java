/*
 * Height-scaled text view with a fixed gravity. The two-argument constructor supplies a default
 * style attribute; the class adds no other behaviour.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextButton
extends DynamicSolidTextView {
    public TextButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842824);
    }

    public TextButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.setGravity(1);
    }
}
