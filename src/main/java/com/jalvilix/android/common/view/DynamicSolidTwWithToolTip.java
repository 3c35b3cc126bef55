/*
 * Height-scaled text view with a tool-tip helper. Both constructors build the helper except in the
 * layout editor, and the other methods pass text, attachment settings and refresh requests to it.
 * initToolTip and setToolTip are aliases of attachToolTip and setToolTipText.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Refreshable;
import unnamed.ToolTipHelper;

public class DynamicSolidTwWithToolTip
extends DynamicSolidTextView
implements Refreshable {
    public ToolTipHelper toolTipHelper;


    public DynamicSolidTwWithToolTip(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // In the layout editor the helper is not created, so the forwarding methods would reach a
        // null field.
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    public DynamicSolidTwWithToolTip(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    @Override
    public void refresh() {
        this.toolTipHelper.refresh();
    }

    public void setToolTipText(String text) {
        this.toolTipHelper.setText(text);
    }

    /**
     * The typeface and style go to the helper unchanged; this view's own typeface is not touched.
     */
    public void attachToolTip(ViewGroup viewGroup, Typeface typeface, int style) {
        this.toolTipHelper.attach(viewGroup, typeface, style);
    }

    public void initToolTip(ViewGroup viewGroup, Typeface typeface, int style) {
        this.attachToolTip(viewGroup, typeface, style);
    }

    public void setToolTip(String text) {
        this.setToolTipText(text);
    }
}
