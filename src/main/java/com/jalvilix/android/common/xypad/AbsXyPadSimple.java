/*
 * A lighter two-axis pad that turns touches into X and Y progress and draws only a primary and a
 * secondary thumb between a background skin and an overlay mask. Touch handling matches the fuller
 * pad: fineAdjust selects fine relative dragging, swapAxes or reversed select relative dragging,
 * and otherwise the progress seeks to the finger, each ending in setProgressAndNotify. Size and
 * progress changes set the thumb bounds in track space and record the half size that onDraw uses
 * to centre both thumbs. There are no indicators, rotation, progress memory or auto hide, and the
 * secondary thumb is drawn whenever it is set.
 */
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Package-private, so it can be used and subclassed only within this package.
 */
class AbsXyPadSimple extends CustomXyPad {

    /*
     * Alpha and axis settings.
     */
	public static int fullAlpha = 255;
	/**
	 * Static, so every instance shares it; true switches touches to relative dragging.
	 */
	public static boolean swapAxes;
    
    /*
     * Primary Bar.
     */
    public Drawable primaryThumb;
	
    /*
     * Secondary Bar.    
     */
    public Drawable secondaryThumb;
    public boolean secondaryActive = false;
    
	/*
	 * Thumb Values.
	 */
	public int thumbHalfWidth;
	/**
	 * Written by layoutThumb; both thumbs take their size from the view, so this one pair of
	 * fields centres either thumb in onDraw.
	 */
	public int thumbHalfHeight;
	
	/*
	 * Gesture Values.
	 */
	public float origin;
	/**
	 * Float bases carried between drag events so movement smaller than one progress step still
	 * adds up; lastTouchX and lastTouchY are the previous finger position.
	 */
	public float startProgressX;
	public float startProgressY;
	public float lastTouchX;
	public float lastTouchY;
	
	/*
	 * On Touch Up.
	 * 
	 * Provides an empty method for implementing classes.
	 */
	public void onTouchUp() {
	}

	/*
	 * On Touch Down.
	 * 
	 * Provides an empty method for implementing classes.
	 */
	public void onTouchDown() {
	}
	
	/*
	 * Main Attributes.
	 */
    public boolean touchEnabled = true;
    /**
     * Checked by onTouchEvent in this order: fineAdjust, then swapAxes or reversed, else seeking
     * to the finger.
     */
    public boolean fineAdjust = false;
	public boolean reversed = false;
	public float disabledAlpha;
	/**
	 * A disabled axis is reported as progress 0 by every touch mode.
	 */
	public boolean horizontalEnabled = true;
	public boolean verticalEnabled = true;
    
	public Drawable overlayMask;
	public Drawable backgroundSkin;
    
    /*
     * Seek To Touch.
     * 
     * Handles seeking when touched and when dragged outside the view,
     * so that the active side fills when being held at an edge.
     */
    private void seekToTouch(MotionEvent ev) {
		int height = getHeight();
		int trackLength = height - thumbPaddingEnd - thumbPaddingBottom;
		// top counts up from the bottom edge, so higher touches give more progress; origin is
		// added only for touches inside the track.
		int top = height - (int) ev.getY();
		float progressY = 0;
		if (verticalEnabled) {
			float scale;
			float progress;

			// Example: height 120, paddings 10 each, touch at y 40 gives top 80, trackLength 100
			// and scale 0.7, so getMaxY 50 yields 35.
			if (top < thumbPaddingBottom) {
				scale = 0.0f;
				progress = 0.0f;
			} else if (top > height - thumbPaddingEnd) {
				scale = 1.0f;
				progress = 0.0f;
			} else {
				scale = (float) (top - thumbPaddingBottom) / trackLength;
				progress = origin;
			}

			int yscale = getMaxY();
			progress += scale * yscale;
			progressY = progress;
		}
		
		int paddingLeft = thumbPaddingStart;
		int paddingRight = thumbPadding;
		int width = getWidth();
		int trackWidth = width - paddingLeft - paddingRight;
		int left = (int) ev.getX();
		float progressX = 0;
		if (horizontalEnabled) {
			float scale;
			float progress;

			// The X edges compare against the start padding on the left and thumbPadding on the
			// right, and the track width subtracts both paddings.
			if (left < paddingLeft) {
				scale = 0.0f;
				progress = 0.0f;
			} else if (left <= width - paddingRight) {
				// Example: width 220, paddings 10 each, touch at x 60 gives trackWidth 200 and
				// scale 0.25, so getMaxX 80 yields 20.
				scale = (float) (left - paddingLeft) / trackWidth;
				progress = origin;
			} else {
				scale = 1.0f;
				progress = 0.0f;
			}

			int xscale = getMaxX();
			progress += scale * xscale;
			progressX = progress;
		}
		setProgressAndNotify((int) progressX, (int) progressY, true);
    }
    
    /*
	 * Calculates proportional X and Y drag values and adds them to the last
	 * saved X and Y progress values, clamped to the progress range. Calls
	 * setProgressAndNotify with the final X and Y values.
	 */
    private void dragRelative(MotionEvent event) {
		float last = startProgressY;
		float currentY = event.getY();
		// Negated because screen Y grows downward; one full view height of drag covers the whole
		// range, clamped to 0..max.
		float currentDragDistanceY = -(currentY - lastTouchY);
		lastTouchY = currentY;
		float progressY = 0;
		if (verticalEnabled) {
			int yscale = getMaxY();
			int viewRange = getHeight();
			// Example: getMaxY 50, height 100 and a 10 px upward move add 5.
			progressY = last + (currentDragDistanceY * yscale) / viewRange;
			if (progressY > yscale) progressY = yscale;
			else if (progressY < 0) progressY = 0;
			startProgressY = progressY;
		}
		last = startProgressX;
		float currentDragDistanceX = event.getX() - lastTouchX;
		lastTouchX = event.getX();
		float progressX = 0;
		if (horizontalEnabled) {
			int xscale = getMaxX();
			int viewRange = getWidth();
			progressX = last + (currentDragDistanceX * xscale) / viewRange;
			if (progressX > xscale) progressX = xscale;
			else if (progressX < 0) progressX = 0;
			startProgressX = progressX;
		}
		setProgressAndNotify((int) progressX, (int) progressY, true);
	}
	
    /*
	 * Like dragRelative, but the drag distances are divided by 15 for
	 * fine adjustment before being added to the last saved progress values.
	 */
	private void dragFine(MotionEvent event) {
		float last = startProgressY;
		float currentY = event.getY();
		float currentDragDistanceY = -(currentY - lastTouchY);
		lastTouchY = currentY;
		float progressY = 0;
		if (verticalEnabled) {
			int yscale = getMaxY();
			int viewRange = getHeight();
			// One fifteenth of dragRelative's rate: 15 px up over a 100 px view with getMaxY 50
			// adds 0.5.
			progressY = last + (((currentDragDistanceY) / 15.0f) * yscale) / viewRange;
			if (progressY > yscale) progressY = yscale;
			else if (progressY < 0) progressY = 0;
			startProgressY = progressY;
		}
		last = startProgressX;
		float currentDragDistanceX = event.getX() - lastTouchX;
		lastTouchX = event.getX();
		float progressX = 0;
		if (horizontalEnabled) {
			int xscale = getMaxX();
			int viewRange = getWidth();
			progressX = last + (((currentDragDistanceX) / 15.0f) * xscale) / viewRange;
			if (progressX > xscale) progressX = xscale;
			else if (progressX < 0) progressX = 0;
			startProgressX = progressX;
		}
		setProgressAndNotify((int) progressX, (int) progressY, true);
	}
	
    /*
     * Disallow Parent Intercept.
     * 
     * Instructs the parent view not to intercept touch events.
     */
	private void disallowParentIntercept() {
		if (parentView != null) {
			// Sent on each MOVE so a scrolling parent does not take over the gesture.
			parentView.requestDisallowInterceptTouchEvent(true);
		}
	}
    
    /*
     * Layout Thumb.
     * 
     * The thumb is twice the size of the view.
     */
	private void layoutThumb(int w, int h, Drawable thumb, float xs, float ys) {
		// Thumbs are twice the current view size regardless of w and h, which set only the travel
		// range.
		int xscale = getWidth() * 2;
		int yscale = getHeight() * 2;
		int availableHeight = h - thumbPaddingEnd - thumbPaddingBottom;
		int availableWidth = w - thumbPaddingStart - thumbPadding;
		int thumbHeight = yscale;
		int thumbWidth = xscale;
		int halfHeight = thumbHalfHeight = thumbHeight / 2;
		int halfWidth = thumbHalfWidth = thumbWidth / 2;
		// For an even size half*2 equals the size, so top = (1 - ys) * availableHeight and left =
		// xs * availableWidth; ys 1 is the top edge.
		int top = (int) ((1 - ys) * ((availableHeight - thumbHeight) + halfHeight * 2));
		int left = (int) (xs * ((availableWidth - thumbWidth) + halfWidth * 2));
		thumb.setBounds(left, top, (left + thumbWidth), (top + thumbHeight));
	}
    
    /*
     * Layout Primary Drawables.
     */
	private void layoutPrimary(int w, int h) {
		int xscale = getMaxX();
		int yscale = getMaxY();
		float xs = 0;
		float ys = 0;
		// Progress becomes a 0..1 fraction; a maximum of 0 or less keeps it at 0 instead of
		// dividing by it.
		if (xscale > 0) {
			float ratioX = getProgressX();
			xs = ratioX / xscale;
		}
		if (yscale > 0) {
			float ratio = getProgressY();
			ys = ratio / yscale;
		}
		if (primaryThumb != null) {
			layoutThumb(w, h, primaryThumb, xs, ys);
		}
	}
	
	/*
     * Layout Secondary Drawables.
     */
	private void layoutSecondary(int w, int h) {
		int xscale = getMaxX();
		int yscale = getMaxY();
		float xs = 0;
		float ys = 0;
		// Uses secondary progress over the same maxima as the primary thumb.
		if (xscale > 0) {
			float ratioX = getSecondaryProgressX();
			xs = ratioX / xscale;
		}
		if (yscale > 0) {
			float ratio = getSecondaryProgressY();
			ys = ratio / yscale;
		}
		if (secondaryThumb != null) {
			layoutThumb(w, h, secondaryThumb, xs, ys);
		}
	}
    
    public AbsXyPadSimple(Context context, AttributeSet attrs) {
		super(context, attrs);
		disabledAlpha = 0.5f;
	}

	public AbsXyPadSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both constructors set disabledAlpha, so disabled thumbs are dimmed to half alpha.
		disabledAlpha = 0.5f;
	}

	/*
     * Drawable State Changed.
     */
	@Override
	public void drawableStateChanged() {
        super.drawableStateChanged();
        if (primaryThumb != null) {
            if (primaryThumb.isStateful()) {
                int[] state = getDrawableState();
                primaryThumb.setState(state);
            }
            // With the defaults, disabled thumbs get 255 * 0.5 truncated to 127; the secondary
            // thumb gets the same alpha as the primary here.
            primaryThumb.setAlpha(isEnabled()? fullAlpha : (int)(fullAlpha*disabledAlpha));
        }
        if (secondaryThumb != null) {
            if (secondaryThumb.isStateful()) {
                int[] state = getDrawableState();
                secondaryThumb.setState(state);
            }
            secondaryThumb.setAlpha(isEnabled()? fullAlpha : (int)(fullAlpha*disabledAlpha));
        }
    }
	
	/*
	 * On Progress Changed.
	 */
	@Override
	public void onProgressChanged(float progressX, float progressY, boolean fromUser) {
		if (primaryThumb != null) {
			// progressX and progressY are used directly as the 0..1 fractions layoutThumb expects.
			layoutThumb(getWidth(), getHeight(), primaryThumb, progressX, progressY);
			invalidate();
		}
	}
	
	/*
	 * On Secondary Progress Changed.
	 */
	@Override
	public void onSecondaryProgressChanged(float progressX, float progressY) {
		if (secondaryThumb != null) {
			layoutThumb(getWidth(), getHeight(), secondaryThumb, progressX, progressY);
			invalidate();
		}
	}
	
	/*
     * On Draw.
     */
	@Override
	public synchronized void onDraw(Canvas canvas) {
		if (backgroundSkin != null) {
			backgroundSkin.draw(canvas);
		}
		super.onDraw(canvas);
		// Drawn first so the primary thumb is painted over it; both use the same half-size shift
		// to centre on their points.
		if (secondaryThumb != null) {
			canvas.save();
			canvas.translate(thumbPaddingStart - thumbHalfWidth, thumbPaddingEnd - thumbHalfHeight);
			secondaryThumb.draw(canvas);
			canvas.restore();
		}
		if (primaryThumb != null) {
			canvas.save();
			canvas.translate(thumbPaddingStart - thumbHalfWidth, thumbPaddingEnd - thumbHalfHeight);
			primaryThumb.draw(canvas);
			canvas.restore();
		}
		if (overlayMask != null) {
			overlayMask.draw(canvas);
		}
	}
	
	/*
	 * On Size Changed.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (backgroundSkin != null) {
			backgroundSkin.setBounds(0, 0, w, h);
		}
		if (overlayMask != null) {
			overlayMask.setBounds(0, 0, w, h);
		}
		layoutPrimary(w, h);
		layoutSecondary(w, h);
	}
	
	/*
	 * On Touch Event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled touch flag or view returns false so the event passes on; otherwise all events
		// are consumed.
		if (touchEnabled && isEnabled()) {
			switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                setPressed(true);
	                onTouchDown();
	                // On DOWN the last touch equals the event position, so the drag sees zero
	                // delta and only re-sends the current progress.
	                if (fineAdjust) {
	                    lastTouchX = event.getX();
	                    startProgressX = getProgressX();
	                    lastTouchY = event.getY();
	                    startProgressY = getProgressY();
	                    dragFine(event);
	                } else if (swapAxes || reversed) {
	                	lastTouchX = event.getX();
	                    startProgressX = getProgressX();
	                    lastTouchY = event.getY();
	                    startProgressY = getProgressY();
	                	dragRelative(event);
	                } else {
	    				seekToTouch(event);
	    			}
	                break;

	            case MotionEvent.ACTION_MOVE:
	                if (fineAdjust) {
	                	dragFine(event);
	                } else if (swapAxes || reversed) {
	                	dragRelative(event);
	                } else {
	    				seekToTouch(event);
	    			}
	                disallowParentIntercept();
	                break;

	            case MotionEvent.ACTION_UP:
	            	// UP applies one final update in the current mode before ending the press;
	            	// CANCEL only ends it.
	            	if (fineAdjust) {
	                	dragFine(event);
	                } else if (swapAxes || reversed) {
	                	dragRelative(event);
	                } else {
	    				seekToTouch(event);
	    			}
	                onTouchUp();
	                setPressed(false);
	                invalidate();
	                break;

	            case MotionEvent.ACTION_CANCEL:
	            	onTouchUp();
	                setPressed(false);
	                invalidate();
	                break;
	        }
			return true;
		}
		return false;
	}
	
	@Override
	public boolean verifyDrawable(Drawable who) {
		// Both thumbs are recognised in addition to whatever the base class accepts.
		return who == primaryThumb || who == secondaryThumb || super.verifyDrawable(who);
	}
}
