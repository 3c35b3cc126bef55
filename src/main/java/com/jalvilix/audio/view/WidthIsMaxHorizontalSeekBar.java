/*
 * Keeps the seek bar's maximum equal to its width in pixels, so each step is one pixel;
 * onSizeChanged resets it after each resize where both dimensions are non-zero.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

/**
 * <p>A horizontal SeekBar with a maximum value equal to its width.</p>
 * 
 */
public class WidthIsMaxHorizontalSeekBar extends HorizontalSeekBar {

	public WidthIsMaxHorizontalSeekBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WidthIsMaxHorizontalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if ((w != 0) && (h != 0)) {
			setMax(w);
		}
	}

}
