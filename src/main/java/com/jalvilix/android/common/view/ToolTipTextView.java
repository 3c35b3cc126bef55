/*
 * Height-scaled text view that caps its text at a maximum derived from the height, and on each
 * setText rescales the text to fit the width between its paddings. setScaledTextSize, called from
 * the inherited onSizeChanged, stores the maximum as 0.5555556 times the height and applies it.
 * setText shrinks text that overflows and grows text that leaves more than 5 units free, both
 * capped at the maximum. A grown size that then overflows is rolled back.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class ToolTipTextView
extends DynamicSolidTextView {
    /**
     * Upper bound for fitted sizes; it stays 0 until the first height change.
     */
    public float maxTextSize;

    public ToolTipTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ToolTipTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void setScaledTextSize(int size) {
        this.maxTextSize = 0.5555556f * (float)size;
        this.setTextSize(0, this.maxTextSize);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (text == null) return;
        if (layoutParams == null) return;
        if (layoutParams.width == -2) return;
        // scale the text to fill the available width, never above maxTextSize
        float textSize = this.getTextSize();
        float textWidth = this.getPaint().measureText(text.toString());
        // Leaves a 2-unit margin on top of the padding. A zero width before layout ends the method
        // at the next check.
        float availableWidth = (float)this.getWidth() - (float)this.getPaddingLeft() - (float)this.getPaddingRight() - 2.0f;
        if (availableWidth <= 0.0f) return;
        if (textWidth > availableWidth) {
            // Size scales linearly with measured width. Example: size 20, text 200 wide and room
            // 100 give 10, kept as long as it is under maxTextSize.
            float fittedSize = textSize / textWidth * availableWidth;
            float maxSize = this.maxTextSize;
            float newSize = fittedSize;
            if (fittedSize > maxSize) {
                newSize = maxSize;
            }
            this.setTextSize(0, newSize);
            return;
        }
        // Text within 5 units of the available width is left as is, so a near fit causes no
        // resize.
        if (!(textWidth < availableWidth - 5.0f)) return;
        float fittedSize = textSize / textWidth * availableWidth;
        float maxSize = this.maxTextSize;
        float newSize = fittedSize;
        if (fittedSize > maxSize) {
            newSize = maxSize;
        }
        this.setTextSize(0, newSize);
        // fall back to the previous size if the enlarged text no longer fits
        if (!(this.getPaint().measureText(text.toString()) > availableWidth)) return;
        this.setTextSize(0, textSize);
    }
}
