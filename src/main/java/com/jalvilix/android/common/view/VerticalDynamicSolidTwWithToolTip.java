/*
 * Vertical variant of the height-scaled text view, with a tool-tip helper built outside the layout
 * editor. attachToolTip attaches through the helper and then sets the helper's offset to 24;
 * initToolTip is an alias of it.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Refreshable;
import unnamed.ToolTipHelper;

public class VerticalDynamicSolidTwWithToolTip
extends VerticalDynamicSolidTextView
implements Refreshable {
    public ToolTipHelper toolTipHelper;


    public VerticalDynamicSolidTwWithToolTip(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    public VerticalDynamicSolidTwWithToolTip(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    @Override
    public void refresh() {
        this.toolTipHelper.refresh();
    }

    public void attachToolTip(ViewGroup viewGroup, Typeface typeface, int style) {
        this.toolTipHelper.attach(viewGroup, typeface, style);
        // Assigned after attach on every call, so the offset is 24 after each attach made through
        // this view.
        this.toolTipHelper.offset = 24;
    }

    public void initToolTip(ViewGroup viewGroup, Typeface typeface, int style) {
        this.attachToolTip(viewGroup, typeface, style);
    }
}
