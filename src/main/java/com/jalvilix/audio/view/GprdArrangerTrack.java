/*
 * A FrameLayout that adds one public field, lengthInBeats, starting at zero, and keeps both
 * inflation constructors.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GprdArrangerTrack extends FrameLayout {
	
	public double lengthInBeats = 0;
	
	public GprdArrangerTrack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GprdArrangerTrack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
