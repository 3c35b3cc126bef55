package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Refreshable;
import unnamed.XyPadPopup;
import unnamed.XyPadTooltip;

/**
 * Pad view that forwards touch and progress events to one optional listener and drives two labels,
 * an XyPadTooltip and an XyPadPopup.
 */
public class XyPad extends AbsXyPad implements Refreshable {

	public OnXyPadChangeListener onChangeListener;

	public XyPadTooltip xLabel;
	public XyPadPopup yLabel;

	public XyPad(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XyPad(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Labels are created only outside edit mode. In the layout editor both stay null, so the
		// label methods below must not be called there.
		if (!isInEditMode()) {
			xLabel = new XyPadTooltip(context, this);
			yLabel = new XyPadPopup(context, this);
		}
	}

	public void setLabels(String xText, String yText) {
		// A null text leaves that label untouched, so one axis can be updated alone.
		if (xText != null) xLabel.showText(xText);
		if (yText != null) yLabel.showTooltip(yText);
	}
	public void resetLabels() {
		xLabel.removeView();
		yLabel.removeView();
	}

	public void initLabels(ViewGroup labelGroup, float xFactor, Typeface typeface) {
		// Both labels get the same xFactor and typeface.
		xLabel.show(labelGroup, xFactor, typeface, 0);
		yLabel.show(labelGroup, xFactor, typeface, 0);
	}
	public void initLabelsDefault(ViewGroup labelGroup, Typeface typeface) {
		xLabel.showWithDefaultScale(labelGroup, typeface, 0);
		yLabel.showWithDefaultScale(labelGroup, typeface, 0);
	}

	@Override
	public void refresh() {
		xLabel.scheduleHide();
		yLabel.scheduleHide();
	}

	@Override
	public void onProgressChanged(float progressX, float progressY, boolean fromUser) {
		// Super runs first so the listener reads the progress it has just stored. The listener
		// gets the int getters, not the float arguments.
		super.onProgressChanged(progressX, progressY, fromUser);
		if (onChangeListener != null) {
			onChangeListener.onProgressChanged(this, getProgressX(), getProgressY(), fromUser);
		}
	}

	public void setPosition(int x, int y) {
		setProgressPosition(x, y);
	}

	public void setSecondaryPosition(int x, int y) {
		setSecondaryProgressPosition(x, y);
	}

	// The value as (y, x) with its modulated position behind it, as the panels read them
	public void setFaderPair(int y, int x, int modulatedY, int modulatedX) {
		setPosition(x, y);
		setSecondaryPosition(modulatedX, modulatedY);
	}

	public XyPad.OnXyPadChangeListener getOnXyPadChangeListener() {
		return onChangeListener;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Skipped in edit mode, where the labels do not exist. Hidden labels are not resized.
		if (!isInEditMode()) {
			if (xLabel.isVisible()) {
				xLabel.adjustWidth();
			}
			if (yLabel.isVisible()) {
				yLabel.updateWidth();
			}
		}
	}

	@Override
	public void onTouchDown() {
		super.onTouchDown();
		// Tracking events fire after the base class has handled the touch, and are dropped when no
		// listener is set.
		if (onChangeListener != null) {
			onChangeListener.onStartTracking(this);
		}
	}

	@Override
	public void onTouchUp() {
		super.onTouchUp();
		if (onChangeListener != null) {
			onChangeListener.onStopTracking(this);
		}
	}

	/**
	 * Sets a listener to receive notifications of changes to the two progress levels.
	 *
	 * @param l
	 *            The broadcast listener.
	 */
	public void setOnXyPadChangeListener(XyPad.OnXyPadChangeListener l) {
		onChangeListener = l;
	}


	/**
	 * A callback that notifies clients when the progress levels have been changed.
	 */
	public interface OnXyPadChangeListener {

		/**
		 * Notification that the progress levels have changed.
		 *
		 * @param view
		 *            The view whose progress has changed
		 * @param progressX
		 *            The current progress level for X.
		 * @param progressY
		 *            The current progress level for Y.
		 * @param fromUser
		 *            True if the progress change was initiated by the user.
		 */
		void onProgressChanged(XyPad view, int progressX, int progressY, boolean fromUser);

		/**
		 * Notification that the user has started a touch gesture.
		 *
		 * @param view
		 *            The view in which the touch gesture began
		 */
		void onStartTracking(XyPad view);

		/**
		 * Notification that the user has finished a touch gesture.
		 *
		 * @param view
		 *            The view in which the touch gesture ended
		 */
		void onStopTracking(XyPad view);
	}
}
