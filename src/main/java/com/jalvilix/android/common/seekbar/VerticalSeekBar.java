package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.Refreshable;
import unnamed.VerticalSeekBarTooltip;

/**
 * A vertical seek bar is an extension of vertical progress bar that adds a
 * draggable thumb.
 * <p>
 * Clients of the seek bar can attach a
 * {@link VerticalSeekBar.VerticalSeekBarChangeListener} to be notified of
 * the user's actions.
 */
public class VerticalSeekBar extends AbsVerticalSeekBar implements Refreshable {
	
    /**
     * The listener to be notified upon changes in the vertical seek bar.
     */
	public VerticalSeekBarChangeListener changeListener;
	
    /**
     * The helper object that handles the tooltip
     */
    public VerticalSeekBarTooltip helper;
    
    /**
     * A callback that notifies clients when the progress level has been
     * changed. This includes changes that were initiated by the user as well
     * as changes that were initiated programmatically.
     */
    public interface VerticalSeekBarChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         * 
         * @param seekBar
         *            The SeekBar whose progress has changed
         * @param progress
         *            The current progress level. This will be in the range
         *            0..max where max was set by
         *            {@link CustomProgressBar#setMax(int)}. (The default value for
         *            max is 100.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         * @param seekBar
         *            The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(VerticalSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         * @param seekBar
         *            The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
    
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		
        if (!this.isInEditMode()) {
	        // The helper exists only outside edit mode. refresh, setLabel, reset, applyTypeface
	        // and applyTypefaceScaled all dereference it without a null check.
	        helper = new VerticalSeekBarTooltip(context, this);
	    }
    }
    
	/**
	 * Refresh
	 */
    @Override
	public void refresh() {
    	helper.scheduleHide();
	}

    @Override
    public void onProgressChanged(float scale, boolean fromUser) {
    	super.onProgressChanged(scale, fromUser);
        if (changeListener != null) {
        	// Listeners receive the integer progress in 0..max rather than the scale passed to
        	// this method.
        	changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }
    
    /**
     * Returns the listener that listens to changes of the vertical seekbar
     */
    public VerticalSeekBarChangeListener getOnSeekBarChangeListener() {
    	return changeListener;
    }

    @Override
    public void onTouchStart() {
        if (changeListener != null) {
        	changeListener.onStopTrackingTouch(this);
        }
    }
    
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (!isInEditMode()) {
			// Guarded by the edit mode check, because the helper is null in edit mode.
			if (helper.isVisible()) {
				helper.updateTooltipWidth();
			}
		}
	}

	@Override
    public void onTouchEnd() {
        if (changeListener != null) {
        	changeListener.onStartTrackingTouch(this);
        }
    }

    /**
     * Sets a listener to receive notifications of changes to the vertical
     * seekbar's progress level. Also provides notifications of when the user
     * starts and stops a touch gesture within the seekbar.
     * @param l
     *            The seek bar notification listener
     * 
     * @see VerticalSeekBarChangeListener
     */
    public void setOnSeekBarChangeListener(VerticalSeekBarChangeListener l) {
    	// Passing null removes the listener. Every notification checks for null before calling it.
    	changeListener = l;
    }

	/**
	 * Set the tooltip text.
	 * @param label
	 */
	public void setLabel(String label) {
		helper.setTooltipText(label);
	}
	
	/**
	 * Reset the tooltip
	 */
	public void reset() {
		helper.removeView();
	}

	/**
	 * Apply Typeface to all Views in a ViewGroup with scaling
	 * 
	 * @param root
	 * @param percentageVsPixel
	 * @param typeface
	 * @param style
	 */
	public void applyTypefaceScaled(ViewGroup root, float percentageVsPixel, Typeface typeface, int style) {
		// All arguments go to the helper unchanged; this class does no scaling of its own.
		helper.show(root, percentageVsPixel, typeface, style);
	}

	/**
	 * Apply Typeface to all Views in a ViewGroup
	 * 
	 * @param root
	 * @param typeface
	 * @param style
	 */
	public void applyTypeface(ViewGroup root, Typeface typeface, int style) {
		helper.showWithDefaultScale(root, typeface, style);
	}	
}
