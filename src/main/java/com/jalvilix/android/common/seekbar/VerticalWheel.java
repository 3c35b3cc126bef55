/*
 * Draws and reports a vertical wheel built on VerticalSeekBar. Progress changes and touch start
 * and end are passed to one WheelListener. Drawing is replaced by the thumb, copies of it above
 * and below, and an optional mask. The centre overlay and the mask get their bounds only in
 * layoutThumb and onSizeChanged, so one set later keeps its old bounds until the next layout or
 * size change.
 */
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Refreshable;
import unnamed.VerticalSeekBarTooltip;
import unnamed.WheelListener;

/**
 * A vertical wheel (pitch bend, modulation): dragged like a track, the thumb repeated over the
 * whole height, the value shown in a bubble beside it.
 */
public class VerticalWheel extends VerticalSeekBar implements Refreshable {

	/**
	 * Drawn over the centre thumb only, not over its copies; its bounds follow the thumb's in
	 * layoutThumb.
	 */
	public Drawable thumbCenterOverlay;
	/**
	 * Drawn last, over all thumbs, shifted right by backgroundSkinX.
	 */
	public Drawable overlayMask;
	public WheelListener wheelListener;

	public VerticalWheel(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A wheel moves by the distance dragged, never jumps to the touched point.
		jumpMode = true;
	}

	@Override
	public void onProgressChanged(float scale, boolean fromUser) {
		// The base class updates first, so getProgress already holds the new value when the
		// listener reads it.
		super.onProgressChanged(scale, fromUser);
		if (wheelListener != null) {
			wheelListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	/**
	 * As with the seek bars, a touch is reported as onStopTrackingTouch and the release as
	 * onStartTrackingTouch: the listeners stop their spring-back when the wheel is grabbed and
	 * start it when it is let go.
	 */
	@Override
	public void onTouchStart() {
		if (wheelListener != null) {
			wheelListener.onStopTrackingTouch(this);
		}
	}

	@Override
	public void onTouchEnd() {
		if (wheelListener != null) {
			wheelListener.onStartTrackingTouch(this);
		}
	}

	public void setOnWheelChangeListener(WheelListener listener) {
		wheelListener = listener;
	}

	public void applyTypeface(ViewGroup root, Typeface typeface) {
		helper.showWithDefaultScale(root, typeface, 0);
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		// Only the repeated thumb and the mask are drawn, like the horizontal wheel.
		Drawable thumb = getThumb();
		if (thumb != null) {
			int x = paddingLeft;
			int y = paddingTop - getThumbOffset();
			int h = getThumbBounds().height();
			canvas.save();
			canvas.translate(x, y);
			thumb.draw(canvas);
			final Drawable tco = thumbCenterOverlay;
			if (tco != null) {
				tco.draw(canvas);
			}
			canvas.restore();

			// Repeat the thumb up and down across the whole height
			int thumbCount = h > 0 ? 1 + getHeight() / h : 0;
			for (int i = 1; i <= thumbCount; i++) {
				canvas.save();
				canvas.translate(x, y - h * i);
				thumb.draw(canvas);
				canvas.restore();
				canvas.save();
				canvas.translate(x, y + h * i);
				thumb.draw(canvas);
				canvas.restore();
			}
		}

		final Drawable mask = overlayMask;
		if (mask != null) {
			canvas.save();
			canvas.translate(backgroundSkinX, 0);
			mask.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (overlayMask != null) {
			int x = backgroundSkinX;
			// Insets the mask by backgroundSkinX on both sides, and onDraw shifts it right by the
			// same x, which centres it: width 300 and x 20 give a 260-wide mask drawn from 20 to
			// 280.
			overlayMask.setBounds(0, 0, w - 2 * x, h);
		}
	}

	@Override
	public void layoutThumb(int h, Drawable thumb, float position) {
		super.layoutThumb(h, thumb, position);
		if (thumbCenterOverlay != null) {
			Rect bounds = thumb.getBounds();
			// Copies the thumb's bounds so the overlay sits exactly on the thumb in the same
			// translated canvas.
			thumbCenterOverlay.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
		}
	}

	public void setOverlayMask(Drawable d) {
		overlayMask = d;
	}

	public void setThumbCenterOverlay(Drawable d) {
		thumbCenterOverlay = d;
	}
}
