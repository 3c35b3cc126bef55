/*
 * A LinearLayout that owns a ToolTipHelper outside edit mode. applyTypeface attaches that tooltip
 * to a parent group with the given typeface and style 0, and refresh passes straight to the
 * helper.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.Refreshable;
import unnamed.ToolTipHelper;

/**
 * Clickable box of views with a tooltip of its own.
 */
public class CustomLinearLayout
extends LinearLayout
implements Refreshable {
    /**
     * Stays null in edit mode.
     */
    public ToolTipHelper toolTipHelper;

    public CustomLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Skipped in the layout editor, so applyTypeface and refresh need the helper built in a
        // running app.
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    public CustomLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    public void applyTypeface(ViewGroup viewGroup, Typeface typeface) {
        this.toolTipHelper.attach(viewGroup, typeface, 0);
    }

    @Override
    public void refresh() {
        this.toolTipHelper.refresh();
    }
}
