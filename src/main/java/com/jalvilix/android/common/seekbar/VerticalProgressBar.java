package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RemoteViews;

/**
 * 
 * Vertical progressbar
 *
 */
@RemoteViews.RemoteView
public class VerticalProgressBar extends CustomProgressBar {
	
    public VerticalProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Prepare the specified drawable for progress display.
	 * @param drawable
	 * 		A drawable
	 */
	@Override
	public void prepareDrawable(Drawable drawable) {
		if (drawable != null) {
			// The callback lets the drawable invalidate this view through invalidateDrawable.
			drawable.setCallback(this);
			// Grow the maximum width to the drawable's minimum width
			final int dw = drawable.getMinimumWidth();
			if (maxWidth < dw) {
				maxWidth = dw;
				// onMeasure caps the width at maxWidth, so layout is requested again. For example,
				// maxWidth 48 with a minimum width of 60 becomes 60.
				requestLayout();
			}
		}
	}
}
