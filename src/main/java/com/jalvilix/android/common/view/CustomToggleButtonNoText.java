/*
 * Compound button with no text-sizing logic. Its only addition is a tool-tip helper, created
 * outside the layout editor and refreshed through Refreshable.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import unnamed.Refreshable;
import unnamed.ToolTipHelper;

public class CustomToggleButtonNoText
extends CompoundButton
implements Refreshable {
    public ToolTipHelper toolTipHelper;

    public CustomToggleButtonNoText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842827);
    }

    /**
     * In edit mode toolTipHelper stays null, and refresh would call through a null helper.
     */
    public CustomToggleButtonNoText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    @Override
    public void refresh() {
        this.toolTipHelper.refresh();
    }
}
