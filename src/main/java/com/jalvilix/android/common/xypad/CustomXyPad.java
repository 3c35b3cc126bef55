/*
 * Keeps the state of a two-axis pad: a primary and a secondary position, each clamped to 0..maxX
 * and 0..maxY. Each change is reported to subclasses as a fraction of the maxima. The setters
 * clamp and store a value, then call postUpdate only when a coordinate actually changed.
 * postUpdate dispatches at once on the thread that constructed the view; on any other thread it
 * fills one of two reusable runnables and posts it to the view. dispatchUpdate then calls
 * onProgressChanged or onSecondaryProgressChanged, and SavedState carries the four positions
 * across instance-state saves.
 */
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RemoteViews;

import unnamed.PadValueListener;

/**
 * <p>A XY pad custom view implementation.</p>
 *
 * @see #postUpdate(boolean, int, int, boolean)
 * @see PendingUpdate
 * 
 */
@RemoteViews.RemoteView
public abstract class CustomXyPad extends View implements PadValueListener {

	/**
	 * Upper bounds for each axis, 100 after init and never negative once set through setMaxValues.
	 */
	public int maxX;
	public int maxY;
	public int progressX;
	public int progressY;
	public int secondaryProgressX;
	public int secondaryProgressY;
	public int thumbPadding;
	public int thumbPaddingBottom;
	public int thumbPaddingEnd;
	public int thumbPaddingStart;
	public ViewParent parentView;
	
	/**
	 * Reused for every off-thread primary update: its fields are overwritten before each post, and
	 * run reads them only when it executes, so a queued run delivers the latest values.
	 */
	public PendingUpdate primaryUpdate = new PendingUpdate(0, 0, 0, false);
	/**
	 * Mode 11 selects the secondary callback in dispatchUpdate.
	 */
	public PendingUpdate secondaryUpdate = new PendingUpdate(11, 0, 0, false);
	public class PendingUpdate implements Runnable {
		public int mode;
		public int x;
		public int y;
		public boolean fromUser;
		
		public PendingUpdate(int mode, int x, int y, boolean fromUser) {
			this.mode = mode;
			this.x = x;
			this.y = y;
			this.fromUser = fromUser;
		}
		
		public void run() {
			dispatchUpdate(mode, x, y, fromUser);
		}
	}
	
	public boolean barsOverlay = false;

	/**
	 * Taken while the field initialisers run in the constructor, so it is the id of the thread
	 * that created the view.
	 */
	public long uiThreadId = Thread.currentThread().getId();

	
	public static class SavedState extends BaseSavedState {
		
		public int progressX;
		public int progressY;
		public int secondaryProgressX;
		public int secondaryProgressY;
		
		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		/**
		 * Reads the four ints in the same order writeToParcel writes them; changing one order
		 * without the other would mix the values.
		 */
		public SavedState(Parcel in) {
			super(in);
			progressX = in.readInt();
			progressY = in.readInt();
			secondaryProgressX = in.readInt();
			secondaryProgressY = in.readInt();
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progressX);
			out.writeInt(progressY);
			out.writeInt(secondaryProgressX);
			out.writeInt(secondaryProgressY);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR
				= new Parcelable.Creator<SavedState>() {
					public SavedState createFromParcel(Parcel in) {
						return new SavedState(in);
					}
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
			};
	}

	public CustomXyPad(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomXyPad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
		suppressInvalidate = false;
	}

	private void init() {
		maxX = 100;
		maxY = 100;
		progressX = 0;
		progressY = 0;
		secondaryProgressX = 0;
		secondaryProgressY = 0;		
	}

	/**
	 * Always true when the bars do not overlay; with overlay, true only when the primary and
	 * secondary positions differ on either axis.
	 */
	public boolean isPositionChanged() {
		return (!barsOverlay || (progressX != secondaryProgressX) || (progressY != secondaryProgressY));
	}
	
	/**
	 * Converts to fractions of the maxima: with maxX 200, x 50 gives px 0.25. A maximum of 0
	 * leaves the fraction at 0 instead of dividing by zero, and a mode other than 0 or 11 triggers
	 * no callback.
	 */
	public synchronized void dispatchUpdate(int mode, int x, int y, boolean fromUser) {
		float py = 0;
		float px = 0;

		if (maxX > 0) {
			px = (float) x / (float) maxX;
		}
		if (maxY > 0) {
			py = (float) y / (float) maxY;
		}
		
		if (mode == 0) {
			onProgressChanged(px, py, fromUser);
		} else if (mode == 11) {
			onSecondaryProgressChanged(px, py);
		}
	}

	public void onProgressChanged(float px, float py, boolean fromUser) {
		// do nothing by default.
	}
	
	public void onSecondaryProgressChanged(float px, float py) {
		// do nothing by default.
	}

	/**
	 * Dispatches a position update directly when called on the thread that created this view,
	 * otherwise posts it to this view to be dispatched there.
	 * 
	 * @param mainPos <code>true</code> for the main position, <code>false</code> for the secondary position
	 * @param progressX the new X value
	 * @param progressY the new Y value
	 * @param fromUser indicates whether or not this is an update made by the user
	 */
	public final synchronized void postUpdate(boolean mainPos, int progressX, int progressY, boolean fromUser) {
		if (uiThreadId == Thread.currentThread().getId()) {
			dispatchUpdate((mainPos ? 0 : 11), progressX, progressY, fromUser);
		} else {
			// Only one runnable exists per position, so posting it again while it is still queued
			// can make it run twice with the same latest values.
			if (mainPos) {
				primaryUpdate.x = progressX;
				primaryUpdate.y = progressY;
				primaryUpdate.fromUser = fromUser;
				post(primaryUpdate);
			} else {
				secondaryUpdate.x = progressX;
				secondaryUpdate.y = progressY;
				secondaryUpdate.fromUser = fromUser;
				post(secondaryUpdate);
			}
		}
	}
	
	public Shape getDrawableShape() {
		final float roundedCorner = 5.0F;
		// Eight radii give an x and y radius for each of the four corners, all 5 px, with no inner
		// cutout.
		final float [] radii = {roundedCorner,
							  roundedCorner,
							  roundedCorner,
							  roundedCorner,
							  roundedCorner,
							  roundedCorner,
							  roundedCorner,
							  roundedCorner};
		return new RoundRectShape(radii, null, null);
	}
	
	public synchronized int getMaxX() {
		return maxX;
	}

	public synchronized int getMaxY() {
		return maxY;
	}
	public synchronized int getProgressX() {
		return progressX;
	}

	public synchronized int getProgressY() {
		return progressY;
	}

	public synchronized int getSecondaryProgressX() {
		return secondaryProgressX;
	}

	public synchronized int getSecondaryProgressY() {
		return secondaryProgressY;
	}

	/**
	 * Each position is clamped on its own and reported only if it changed, primary first.
	 */
	public void setProgressValues(int px, int py, int spx, int spy) {		
		setProgressPosition(px, py);
		setSecondaryProgressPosition(spx, spy);
	}

	/**
	 * Negative maxima become 0, and a lowered maximum pulls any position above it down, reporting
	 * that with fromUser false. For example, maxX going from 100 to 50 with progressX 80 sets
	 * progressX to 50 and reports px = 1.0. A redraw is requested once if either maximum changed.
	 */
	public synchronized void setMaxValues(int x, int y) {
		
		boolean needUpdate = false;
		boolean primaryChanged = false;
		boolean secondaryChanged = false;
		
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		
		if (x != maxX) {
			maxX = x;
			if (progressX > maxX) {
				progressX = maxX;
				primaryChanged = true;
			}
			if (secondaryProgressX > maxX) {
				secondaryProgressX = maxX;
				secondaryChanged = true;
			}
			needUpdate = true;
		}		
		if (y != maxY) {
			maxY = y;
			if (progressY > maxY) {
				progressY = maxY;
				primaryChanged = true;
			}
			if (secondaryProgressY > maxY) {
				secondaryProgressY = maxY;
				secondaryChanged = true;
			}
			needUpdate = true;
		}	
		if (needUpdate) {
			postInvalidate();
		}
		if (primaryChanged) {
			postUpdate(true, progressX, progressY, false);
		}
		if (secondaryChanged) {
			postUpdate(false, secondaryProgressX, secondaryProgressY, false);
		}
	}

	public synchronized void setProgressPosition(int x, int y) {
		int difx = 0;
		int dify = 0;
		boolean fromUser = false;
		
		// For example, with maxima of 100, a call with (-5, 300) becomes (0, 100).
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		
		if (x > maxX) {
			x = maxX;
		}
		if (y > maxY) {
			y = maxY;
		}

		if (x != progressX) {
			progressX = x;
			difx = 1;
		}
		if (y != progressY) {
			progressY = y;
			dify = 1;
		}
		
		if ((difx != 0) || (dify != 0)) {
			postUpdate(true, x, y, fromUser);
		}
	}

	public synchronized void setProgressAndNotify(int x, int y, boolean fromUser) {
		// like setProgressPosition, but passes the given fromUser flag on with the update
		
		int difx = 0;
		int dify = 0;

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		
		if (x > maxX) {
			x = maxX;
		}
		if (y > maxY) {
			y = maxY;
		}

		if (x != progressX) {
			progressX = x;
			difx = 1;
		}
		if (y != progressY) {
			progressY = y;
			dify = 1;
		}

		// The values being compared are the clamped ones, so repeating a call with the same
		// position, or with one that clamps to it, sends no callback.
		if ((difx != 0) || (dify != 0)) {
			postUpdate(true, x, y, fromUser);
		}
	}
	
	/**
	 * Secondary updates always report fromUser as false.
	 */
	public synchronized void setSecondaryProgressPosition(int x, int y) {
		boolean needUpdate = false;
		
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		if (x > maxX) {
			x = maxX;
		}
		if (y > maxY) {
			y = maxY;
		}

		if (x != secondaryProgressX) {
			secondaryProgressX = x;
			needUpdate = true;
		}
		if (y != secondaryProgressY) {
			secondaryProgressY = y;
			needUpdate = true;
		}
		
		if (needUpdate) {
			postUpdate(false, x, y, false);
		}
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state that onSaveInstanceState built; the maxima are not saved, so
		// the restored positions are clamped against the current maxima.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		// Going through the setters reports any restored position that differs from the current
		// one, with fromUser false.
		setProgressPosition(ss.progressX, ss.progressY);
		setSecondaryProgressPosition(ss.secondaryProgressX, ss.secondaryProgressY);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Force our ancestor class to save its state
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		
		ss.progressX = progressX;
		ss.progressY = progressY;
		ss.secondaryProgressX = secondaryProgressX;
		ss.secondaryProgressY = secondaryProgressY;
		
		return ss;
	}

	/**
	 * While true, postInvalidate is dropped, which also silences the redraw requested by
	 * setMaxValues.
	 */
	public boolean suppressInvalidate;

	@Override
	public void postInvalidate() {
		if (!suppressInvalidate) {
			super.postInvalidate();
		}
	}

	public void setBarsOverlay(boolean barsOverlay) {
		this.barsOverlay = barsOverlay;
	}
	
	/**
	 * One value is applied to all four thumb padding sides.
	 */
	public void setThumbPadding(int padding) {
		thumbPaddingBottom = padding;
		thumbPadding = padding;
		thumbPaddingEnd = padding;
		thumbPaddingStart = padding;
	}

	@Override
	public void setVisibility(int visibility) {
		// Calls with the visibility the view already has are ignored.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
		}
	}
		
	@Override
	public boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who);
	}
	
	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Redraws the whole view for a drawable this view accepts, and defers to View for any
		// other.
		if (verifyDrawable(drawable)) {
			invalidate();
		} else {
			super.invalidateDrawable(drawable);
		}
	}
	
}
