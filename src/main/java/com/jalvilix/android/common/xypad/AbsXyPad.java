/*
 * A two-axis touch pad view that turns touches into X and Y progress. It draws a primary and a
 * secondary thumb, each with an optional indicator, over a background skin and under an overlay
 * mask. Each touch uses one of three modes: seeking straight to the finger, relative dragging, or
 * fine dragging at one fifteenth of the relative rate; all three end in setProgressAndNotify.
 * Progress callbacks and size changes place the drawables by setting bounds in track space, and
 * onDraw shifts each by the padding and its half size so it is centred on its point. Toggling the
 * secondary bar swaps the idle and active drawable pairs between the two bars.
 */
package com.jalvilix.android.common.xypad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.XyPadRotationAnimator;

public class AbsXyPad extends CustomXyPad {
	
    /*
     * Alpha and axis settings.
     */
	public static int fullAlpha = 255;
	/**
	 * Static, so every pad in the process shares it; when true, touches use relative dragging
	 * instead of seeking to the finger.
	 */
	public static boolean swapAxes;
    
    /*
     * Primary Bar.
     */
    public Drawable primaryThumb;
    public Drawable primaryIndicator;
    /**
     * The idle and active pairs are what swapThumbDrawables chooses from; primaryThumb and
     * primaryIndicator hold whichever pair is currently installed on the primary bar.
     */
    public Drawable primaryThumbIdle;
    public Drawable primaryThumbActive;
    public Drawable primaryIndicatorIdle;
    public Drawable primaryIndicatorActive;
	/**
	 * Read by layoutIndicator as the indicator size when above zero; both primary setters store
	 * one square size here, while layoutThumb ignores these and sizes thumbs from the view.
	 */
	public int thumbWidth;
	public int thumbHeight;
	
    /*
     * Secondary Bar.    
     */
    public Drawable secondaryThumb;
    public Drawable secondaryIndicator;
    /**
     * Selects which drawable pair each bar receives; change it through setSecondaryActive so the
     * drawables are swapped at the same time.
     */
    public boolean secondaryActive = false;
    
	/*
	 * Rotation Values.
	 */
	public int rotation;
	
	/*
	 * Thumb Values.
	 */
	public int primaryThumbHalfWidth;
	/**
	 * Written by layoutThumb for every thumb it places and read by onDraw to centre both thumbs;
	 * since thumbs are sized from the view, one pair of fields fits both.
	 */
	public int primaryThumbHalfHeight;
	
	/*
	 * Indicator Values.
	 */
	public int indicatorHalfWidth;
	/**
	 * Written by layoutIndicator and used by onDraw to centre both indicators, so the indicator
	 * laid out last decides the value.
	 */
	public int indicatorHalfHeight;
	
	/*
	 * Gesture Values.
	 */
	public float origin;
	/**
	 * Float bases carried between drag events, so movement smaller than one progress step still
	 * adds up across a gesture; lastTouchX and lastTouchY hold the previous finger position for
	 * the per-event delta.
	 */
	public float startProgressX;
	public float startProgressY;
	public float lastTouchX;
	public float lastTouchY;
	
	/*
	 * Redraws the pad after reading the primary indicator bounds.
	 */
	public Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			int left = primaryIndicator.getBounds().left;
			invalidate();
		}
		
	};
	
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
	 * Swap Thumb Drawables.
	 * 
	 * Swap in the primary and secondary thumb graphics and their
	 * indicators when switching between primary and secondary views.
	 */
	public final void swapThumbDrawables() {
		// With secondaryActive true the primary bar gets the active thumb and indicator and the
		// secondary bar gets the idle ones; with it false the pairs trade places.
		Drawable newPrimaryThumb = secondaryActive ? primaryThumbActive : primaryThumbIdle;
		Drawable newSecondaryThumb = secondaryActive ? primaryThumbIdle : primaryThumbActive;
		Drawable newPrimaryIndicator = secondaryActive ? primaryIndicatorActive : primaryIndicatorIdle;
		Drawable newIndicator = secondaryActive ? primaryIndicatorIdle : primaryIndicatorActive;
		// Skipped when the chosen thumb is null or already installed, so setting one pair before
		// the other leaves the current drawables in place and repeated calls do nothing.
		if ((newPrimaryThumb != null) && (newPrimaryThumb != this.primaryThumb)) {
			setPrimaryDrawables(newPrimaryThumb, newPrimaryIndicator);
		}
		if ((newSecondaryThumb != null) && (newSecondaryThumb != this.secondaryThumb)) {
			setSecondaryDrawables(newSecondaryThumb, newIndicator);
		}
	}
	
	/*
	 * Activate Secondary.
	 * 
	 * Activates the secondary intensity bar.
	 */
	public void setSecondaryActive(boolean active) {
		secondaryActive = active;
		swapThumbDrawables();
		// The indicator rotation is cleared whenever the bar is toggled, so onDraw draws the
		// primary indicator unrotated until rotation is set again.
		rotation = 0;
	}
	
	/*
	 * Main Attributes.
	 */
    public boolean touchEnabled = true;
    /**
     * Touch mode flags, checked by onTouchEvent in this order: fineAdjust first, then swapAxes or
     * reversed for relative dragging, else seeking to the finger.
     */
    public boolean fineAdjust = false;
	public boolean reversed = false;
	/**
	 * Multiplier for drawable alpha while the view is disabled; both constructors set it to 0.5.
	 */
	public float disabledAlpha;
	
	/*
	 * Auto Hide.
	 */
	public static boolean autoHideEnabled;
    /**
     * Started by fadeIn and stopped by fadeOut; the static autoHideEnabled switch decides, for
     * every pad, whether visibility changes drive it.
     */
    public XyPadRotationAnimator autoHider;
    /**
     * A value of -1 on both axes means no snapshot; onTouchEvent fills them on DOWN when
     * rememberProgress is set, then restores and resets them on UP.
     */
    public int savedProgressX = -1;
	public int savedProgressY = -1;
	public boolean rememberProgress = false;
	/**
	 * A disabled axis is sent as progress 0 by every touch mode rather than keeping its current
	 * value.
	 */
	public boolean horizontalEnabled = true;
	public boolean verticalEnabled = true;
    
	/**
	 * Both are stretched to the full view in onSizeChanged; the skin is drawn first and the mask
	 * last.
	 */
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
		// Y is flipped so that top counts pixels up from the bottom edge, making higher touches
		// give larger progress.
		int top = height - (int) ev.getY();
		float progressY = 0;
		if (verticalEnabled) {
			float scale;
			float progress;

			// Below the bottom padding clamps to 0 and above the top padding clamps to the
			// maximum; only inside the track is origin added. Example: height 200, both paddings
			// 10, touch at y 110 gives top 90, trackLength 180 and scale (90-10)/180 = 0.444, so
			// with getMaxY 100 and origin 0 the Y progress is 44 after the int cast.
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
				// Example: width 300, paddings 20 each, touch at x 170 gives trackWidth 260 and
				// scale 150/260 = 0.577, so getMaxX 100 yields 57 after truncation. A touch
				// exactly at width - paddingRight still takes this branch with scale 1.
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
		// Both axes are truncated toward zero and sent together with fromUser true.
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
		// Screen Y grows downward, so the delta is negated and dragging up raises progress.
		float currentDragDistanceY = -(currentY - lastTouchY);
		lastTouchY = currentY;
		float progressY = 0;
		if (verticalEnabled) {
			int yscale = getMaxY();
			int viewRange = getHeight();
			// One full view height of drag spans the whole range. Example: getMaxY 100, height 200
			// and the finger moving up 20 px raises progress by 20*100/200 = 10, which is then
			// clamped to 0..100.
			progressY = last + (currentDragDistanceY * yscale) / viewRange;
			if (progressY > yscale) progressY = yscale;
			else if (progressY < 0) progressY = 0;
			// The clamped value becomes the base for the next event, so dragging past an edge and
			// back does not have to undo the overshoot.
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
			// Same as dragRelative at one fifteenth of the rate: a 20 px upward drag over a 200 px
			// view with getMaxY 100 adds 20/15*100/200 = 0.667 instead of 10.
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
			// Called on each MOVE so a scrolling parent cannot take over the gesture once the
			// finger moves.
			parentView.requestDisallowInterceptTouchEvent(true);
		}
	}
    
    /*
	 * Set Background Skin.
	 * 
	 * Sets the background image.
	 */
    public void setBackgroundSkin(Drawable drawable) {
    	backgroundSkin = drawable;
    }
    
    /*
	 * Set Overlay Mask.
	 * 
	 * Sets the image overlay shown above the indicators.
	 */
    public void setOverlayMask(Drawable overlay) {
    	overlayMask = overlay;
    }
    
    /*
     * Layout Indicator.
     * 
     * Places the indicator at the given progress fractions, using the
     * configured thumb size or the drawable's intrinsic size.
     */
	public final void layoutIndicator(int w, int h, Drawable indicator, float xs, float ys) {
		int thumbWidth = this.thumbWidth;
		int thumbHeight;
		// A positive configured width means the configured size is used for both dimensions;
		// otherwise the drawable's intrinsic size is used.
		if (thumbWidth > 0) {
			thumbHeight = this.thumbHeight;
		} else {
			thumbWidth = indicator.getIntrinsicWidth();
			thumbHeight = indicator.getIntrinsicHeight();
		}
		int availableHeight = h - thumbPaddingEnd - thumbPaddingBottom;
		int availableWidth = w - thumbPaddingStart - thumbPadding;
		// The half sizes are stored for onDraw, which shifts the indicator back by them so its
		// centre, not its corner, sits on the progress point.
		int halfHeight = indicatorHalfHeight = thumbHeight / 2;
		int halfWidth = indicatorHalfWidth = thumbWidth / 2;
		// For an even size, (available - size) + half*2 equals the available length, so top is (1
		// - ys) times the track height and ys 1 is the top. Example: h 200, paddings 10 each, ys
		// 0.25 gives top = 0.75 * 180 = 135. An odd size shortens the span by one pixel.
		int top = (int) ((1 - ys) * ((availableHeight - thumbHeight) + halfHeight * 2));
		int left = (int) (xs * ((availableWidth - thumbWidth) + halfWidth * 2));
		// Bounds are relative to the track's top-left corner; onDraw adds the padding when
		// drawing.
		indicator.setBounds(left, top, left + thumbWidth, top + thumbHeight);
	}
	
	/*
     * Set Indicator Idle Drawables.
     */
	public void setPrimaryIdleDrawables(Drawable thumb, Drawable indicator, int thumbSize) {
		primaryThumbIdle = thumb;
		primaryIndicatorIdle = indicator;
		// thumbSize sets both width and height for layoutIndicator; swapThumbDrawables then
		// installs the pair on whichever bar secondaryActive selects.
		thumbWidth = thumbSize;
		thumbHeight = thumbSize;
		swapThumbDrawables();
	}
	
	/*
     * Set Indicator Active Drawables.
     */
	public void setPrimaryActiveDrawables(Drawable thumb, Drawable indicator, int thumbSize) {
		primaryThumbActive = thumb;
		primaryIndicatorActive = indicator;
		// Same as the idle setter; whichever of the two runs last decides the indicator size.
		thumbWidth = thumbSize;
		thumbHeight = thumbSize;
		swapThumbDrawables();
	}
	
	/*
     * Set Indicator Drawables.
     */
	public final void setPrimaryDrawables(Drawable thumb, Drawable indicator) {
        // The replaced drawable's callback is cleared so it can no longer invalidate this view.
        if (primaryThumb != null && thumb != primaryThumb) {
            primaryThumb.setCallback(null);
        }
        boolean indicatorReplaced = false;
        if (primaryIndicator != null && indicator != primaryIndicator) {
        	primaryIndicator.setCallback(null);
        	indicatorReplaced = true;
        }
        if (thumb != null) {
            // The view becomes the callback of the new drawables, and verifyDrawable accepts them
            // so their invalidations redraw the pad.
            thumb.setCallback(this);
        }
        primaryThumb = thumb;
        if (indicator != null) {
        	indicator.setCallback(this);
        }
        primaryIndicator = indicator;
        invalidate();
        // Only a replaced indicator triggers a relayout at the current size; a new thumb keeps the
        // bounds it already had until the next layout.
        if (indicatorReplaced) {
        	layoutPrimary(getWidth(), getHeight());
        }
    }
    
    /*
	 * Layout Primary Bar.
	 */
	public final void layoutPrimary(int w, int h) {
		int xscale = getMaxX();
		int yscale = getMaxY();
		float xs = 0;
		float ys = 0;
		// Progress becomes a 0..1 fraction of each maximum; a maximum of 0 or less leaves the
		// fraction at 0 instead of dividing by it. Example: progress 30 with getMaxX 120 gives xs
		// 0.25.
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
		if (primaryIndicator != null) {
			layoutIndicator(w, h, primaryIndicator, xs, ys);
		}
	}
	
	/*
     * Set Indicator Drawables.
     */
	public final void setSecondaryDrawables(Drawable thumb, Drawable indicator) {
        // Mirrors setPrimaryDrawables for the secondary pair, relaying out through layoutSecondary
        // when the indicator changes.
        if (secondaryThumb != null && thumb != secondaryThumb) {
            secondaryThumb.setCallback(null);
        }
        boolean indicatorReplaced = false;
        if (secondaryIndicator != null && indicator != secondaryIndicator) {
        	secondaryIndicator.setCallback(null);
        	indicatorReplaced = true;
        }
        if (thumb != null) {
            thumb.setCallback(this);
        }
        secondaryThumb = thumb;
        if (indicator != null) {
        	indicator.setCallback(this);
        }
        secondaryIndicator = indicator;
        invalidate();
        if (indicatorReplaced) {
        	layoutSecondary(getWidth(), getHeight());
        }
    }
    
    public AbsXyPad(Context context, AttributeSet attrs) {
		super(context, attrs);
		disabledAlpha = 0.5f;
		// autoHider is built only outside edit mode, so layout previews never create the animator.
		if (!isInEditMode()) autoHider = new XyPadRotationAnimator(this);
	}
	
	/*
     * Layout Secondary Drawables.
     */
	public final void layoutSecondary(int w, int h) {
		int xscale = getMaxX();
		int yscale = getMaxY();
		float xs = 0;
		float ys = 0;
		// Same as layoutPrimary but reads secondary progress, divided by the same maxima as the
		// primary bar.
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
		if (secondaryIndicator != null) {
			layoutIndicator(w, h, secondaryIndicator, xs, ys);
		}
	}
	
	public AbsXyPad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Disabled drawables are drawn at half alpha.
		disabledAlpha = 0.5f;
		if (!isInEditMode()) autoHider = new XyPadRotationAnimator(this);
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
            // With the default values, disabled drawables get 255 * 0.5 = 127.5, truncated to 127.
            primaryThumb.setAlpha(isEnabled()? fullAlpha : (int)(fullAlpha*disabledAlpha));
        }
        if (primaryIndicator != null) {
            if (primaryIndicator.isStateful()) {
                int[] state = getDrawableState();
                primaryIndicator.setState(state);
            }
            primaryIndicator.setAlpha(isEnabled()? fullAlpha : (int)(fullAlpha*disabledAlpha));
        }
        if (secondaryThumb != null) {
        	int alpha = fullAlpha;
            // When barsOverlay is set the secondary drawables use alpha 170 instead of full, and
            // 85 when disabled.
            if (barsOverlay) {
            	alpha = 170;
            }
            if (secondaryThumb.isStateful()) {
                int[] state = getDrawableState();
                secondaryThumb.setState(state);
            }
            secondaryThumb.setAlpha(isEnabled()? alpha : (int)(alpha*disabledAlpha));
        }
        if (secondaryIndicator != null) {
        	int alpha = fullAlpha;
            if (barsOverlay) {
            	alpha = 170;
            }
            if (secondaryIndicator.isStateful()) {
                int[] state = getDrawableState();
                secondaryIndicator.setState(state);
            }
            secondaryIndicator.setAlpha(isEnabled()? alpha : (int)(alpha*disabledAlpha));
        }
    }
	
	/*
     * Layout Thumb.
     * 
     * The thumb is twice the size of the view.
     */
	public final void layoutThumb(int w, int h, Drawable thumb, float xs, float ys) {
		// Thumb size comes from the current view size, while w and h set only the travel range.
		int xscale = getWidth() * 2;
		int yscale = getHeight() * 2;
		int availableHeight = h - thumbPaddingEnd - thumbPaddingBottom;
		int availableWidth = w - thumbPaddingStart - thumbPadding;
		int thumbHeight = yscale;
		int thumbWidth = xscale;
		int halfHeight = primaryThumbHalfHeight = thumbHeight / 2;
		int halfWidth = primaryThumbHalfWidth = thumbWidth / 2;
		// As in layoutIndicator, half*2 equals the even size, so top = (1 - ys) * availableHeight
		// and left = xs * availableWidth. Example: w 300, paddings 20 each, xs 0.5 gives left 130.
		int top = (int) ((1 - ys) * ((availableHeight - thumbHeight) + halfHeight * 2));
		int left = (int) (xs * ((availableWidth - thumbWidth) + halfWidth * 2));
		thumb.setBounds(left, top, (left + thumbWidth), (top + thumbHeight));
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
		// Both bars are relaid out from their current progress so the drawables follow the new
		// dimensions.
		layoutPrimary(w, h);
		layoutSecondary(w, h);
	}
	
	/*
	 * On Progress Changed.
	 */
	@Override
	public void onProgressChanged(float progressX, float progressY, boolean fromUser) {
		if (primaryThumb != null) {
			// The incoming values go straight to layoutThumb and layoutIndicator as xs and ys,
			// which treat them as 0..1 fractions with 1 at the right and top.
			layoutThumb(getWidth(), getHeight(), primaryThumb, progressX, progressY);
			invalidate();
		}
		if (primaryIndicator != null) {
			layoutIndicator(getWidth(), getHeight(), primaryIndicator, progressX, progressY);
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
		if (secondaryIndicator != null) {
			layoutIndicator(getWidth(), getHeight(), secondaryIndicator, progressX, progressY);
			invalidate();
		}
	}
	
	/**
	 * Requires primaryThumb to be set; the bounds are in track space, before onDraw's padding
	 * shift.
	 */
	public Rect getThumbPrimBounds() {
		return primaryThumb.getBounds();
	}
	
	/**
	 * Requires secondaryThumb to be set; the bounds are in track space as well.
	 */
	public Rect getThumbSecBounds() {
		return secondaryThumb.getBounds();
	}
	
	/*
     * On Draw.
     */
	@Override
	public synchronized void onDraw(Canvas canvas) {
		// Draw order sets the stacking: skin, base view, secondary thumb and indicator, primary
		// thumb, primary indicator, then the mask on top.
		if (backgroundSkin != null) {
			backgroundSkin.draw(canvas);
		}
		super.onDraw(canvas);
		// Secondary drawables are drawn only while isPositionChanged reports true.
		boolean secondary = isPositionChanged();
		if (secondary && secondaryThumb != null) {
			canvas.save();
			canvas.translate(thumbPaddingStart - primaryThumbHalfWidth, thumbPaddingEnd - primaryThumbHalfHeight);
			secondaryThumb.draw(canvas);
			canvas.restore();
		}
		if (secondary && secondaryIndicator != null) {
			canvas.save();
			canvas.translate(thumbPaddingStart - indicatorHalfWidth, thumbPaddingEnd - indicatorHalfHeight);
			secondaryIndicator.draw(canvas);
			canvas.restore();
		}
		if (primaryThumb != null) {
			canvas.save();
			canvas.translate(thumbPaddingStart - primaryThumbHalfWidth, thumbPaddingEnd - primaryThumbHalfHeight);
			primaryThumb.draw(canvas);
			canvas.restore();
		}
		if (primaryIndicator != null) {
			canvas.save();
			Rect b1 = primaryIndicator.getBounds();
	        // The pivot is the indicator's on-screen centre: its bounds start at left, and the
	        // following translate adds the padding and subtracts half its size. rotation is in
	        // degrees.
	        float primaryThumbX = b1.left + thumbPaddingStart;
	        float primaryThumbY = b1.top + thumbPaddingEnd;
	        canvas.rotate(rotation, primaryThumbX, primaryThumbY);
			canvas.translate(thumbPaddingStart - indicatorHalfWidth, thumbPaddingEnd - indicatorHalfHeight);
			primaryIndicator.draw(canvas);
			canvas.restore();
		}
		if (overlayMask != null) {
			overlayMask.draw(canvas);
		}
	}
	
	/*
	 * On Touch Event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch or the view is disabled the event is not consumed and passes on; otherwise
		// every event is consumed.
		if (touchEnabled && isEnabled()) {
			switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                setPressed(true);
	                // The -1 check keeps the first snapshot taken in a gesture.
	                if (rememberProgress && savedProgressX == -1 && savedProgressY == -1) {
		                savedProgressX = getProgressX();
		                savedProgressY = getProgressY();
	                }
	                onTouchDown();
	                // On DOWN the last position equals the event position, so the drag call sees
	                // zero delta and only re-sends the current progress; in relative modes the
	                // thumb does not jump to the finger.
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
	            	// With rememberProgress, lifting the finger restores the progress from before
	            	// the gesture instead of applying the final position. Only UP resets the
	            	// snapshot to -1; CANCEL leaves it.
	            	if (rememberProgress && savedProgressX != -1 && savedProgressY != -1) {
		            	setProgressAndNotify(savedProgressX, savedProgressY, true);
	            	} else if (fineAdjust) {
	                	dragFine(event);
	                } else if (swapAxes || reversed) {
	                	dragRelative(event);
	                } else {
	    				seekToTouch(event);
	    			}
	            	savedProgressX = -1;
	        		savedProgressY = -1;
	                onTouchUp();
	                setPressed(false);
	                invalidate();
	                break;

	            case MotionEvent.ACTION_CANCEL:
	            	// CANCEL ends the press without a final progress update.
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
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility other than VISIBLE, such as INVISIBLE or GONE, stops the animator; edit
		// mode is skipped because autoHider is not created there.
		if (autoHideEnabled && !isInEditMode()) {
			if (visibility == View.VISIBLE) {
				fadeIn();
				return;
			}
			fadeOut();
		}
	}
	
	@Override
	public boolean verifyDrawable(Drawable who) {
		// Claiming all four drawables lets their scheduled invalidations reach this view.
		return who == primaryThumb || who == primaryIndicator || who == secondaryThumb || who == secondaryIndicator || super.verifyDrawable(who);
	}
	

	/*
	 * Fade In Animation.
	 * 
	 * Starts the animator when a primary indicator is set.
	 */
	public void fadeIn() {
		if (primaryIndicator != null) {
			autoHider.start();
		}
	}
	
	/*
	 * Fade Out Animation.
	 * 
	 * Stops the animator.
	 */
	public void fadeOut() {
		// Requires autoHider, which is null in edit mode.
		autoHider.stop();
	}
}
