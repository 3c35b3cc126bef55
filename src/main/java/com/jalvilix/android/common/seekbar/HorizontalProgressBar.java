package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RemoteViews;

/**
 * 
 * Horizontal progressbar
 *
 */
@RemoteViews.RemoteView
public class HorizontalProgressBar extends CustomProgressBar {

    public HorizontalProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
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
			// Grow the maximum height to the drawable's minimum height
			final int dh = drawable.getMinimumHeight();
			if (maxHeight < dh) {
				maxHeight = dh;
				// onMeasure caps the height at maxHeight, so layout is requested again. For
				// example, maxHeight 48 with a minimum height of 60 becomes 60.
				requestLayout();
			}
		}
	}
}
