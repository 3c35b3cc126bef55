/*
 * Turns touch drags and D-pad presses into progress changes for a knob view and shows them on
 * screen. Drags and keys call updateProgress, which clamps the value to 0..max and, when it
 * changed, passes the fraction on to applyValue. applyValue picks the matching frame drawable and
 * invalidates, and onDraw then paints the background, the base view and the frame in that order. A
 * drag needs ACTION_DOWN to seed lastX, lastY and startProgress, which every later move reads and
 * updates. pendingProgress keeps the value to restore when revertOnRelease is set.
 */
package com.jalvilix.android.common.rotaryknob;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import unnamed.StyleableAttrs;

/**
 * Base of a rotary knob: maps touch drags and D-pad keys to progress and shows the
 * value as one of several frame drawables.
 */
public class AbsRotaryKnob extends CustomRotaryKnob {

    /**
     * Alpha for the enabled state; disabled parts draw at fullAlpha times disabledAlphaFactor,
     * which is 127 with the default factor of 0.5.
     */
    public static int fullAlpha = 255;
    public Rect bounds;
    public Drawable disabledDrawable;
    public Drawable backgroundSkin;
    public Drawable frameDrawable;
    public boolean touchEnabled = true;

    /**
     * Frames are ordered from value 0 to value 1; while this is null, applyValue leaves
     * frameDrawable unchanged.
     */
    public Drawable[] frames; // may be null

	public int keyIncrement = 1;
    /**
     * Progress saved on touch-down for revertOnRelease; -1 means nothing is saved.
     */
    public int pendingProgress = -1;
    public boolean circularMode = false;
    public boolean revertOnRelease = false;
    
	public float lastX, lastY;
	/**
	 * Kept as a float between drag events, so moves smaller than one step add up instead of being
	 * lost when the value is cast to int for updateProgress.
	 */
	public float startProgress;
    public float disabledAlphaFactor; 

    public AbsRotaryKnob(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.checkedAttrs, 0, 0);
        // Falls back to 0.5 when the attribute is not set.
        disabledAlphaFactor = a.getFloat(StyleableAttrs.unusedKind, 0.5f);
        a.recycle();
	}
	
	public AbsRotaryKnob(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.checkedAttrs, 0, 0);                
        disabledAlphaFactor = a.getFloat(StyleableAttrs.unusedKind, 0.5f);
        a.recycle();    
	}

    @Override
	public void applyValue(float value, boolean isFromUser) {
	    if (frames != null) {
	        // frameIndex values: 0,..,N
	        int frameIndex = (int)(((frames.length - 1) * value) + 0.5f);
	        this.frameDrawable = frames[frameIndex];
	        invalidate();			
		}
	}

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (backgroundSkin != null) {
            if (backgroundSkin.isStateful()) {
                int[] states = getDrawableState();
                backgroundSkin.setState(states);
            }            
            backgroundSkin.setAlpha(isEnabled() ? fullAlpha : (int)(fullAlpha * disabledAlphaFactor)); //TODO does this make any sense, if enabled/disabled means nothing to view dis(/or en)abled() 
        }       

        if (disabledDrawable != null) {            
            disabledDrawable.setAlpha(isEnabled() ? fullAlpha : (int)(fullAlpha * disabledAlphaFactor));
        }
    }        
    
    public int getKeyProgressIncrement() {
		return keyIncrement;
	}
    
    public final void disallowParentIntercept() {
		// Does nothing while parent is null.
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/**
	 * An overridable callback method called after a key press has changed the progress.
	 */
	public void onKeyProgressChanged() {
		
	}

	/**
	 * An overridable callback method to indicate when a user has initiated a drag.
	 */
	public void onTouchStart() {
		
	}
	
	/**
	 * An overridable callback method to indicate when a user has stopped dragging.
	 */
	public void onTouchEnd() {
		
	}
	
	/**
	 * Returns the value with the larger magnitude, keeping its sign.
	 */
	public final float pickLarger(float v1, float v2) {
	   float abs1 = v1 < 0 ? -v1 : v1;
	   float abs2 = v2 < 0 ? -v2 : v2;
	   // On equal magnitudes v1 is returned, which in the drag methods favours the vertical
	   // movement.
	   return (abs2 > abs1) ? v2 : v1;
	}
	
    public final void dragFine(MotionEvent event) {
    	float currentProgress = startProgress;
    	float endY = event.getY();
    	// Moving up or right gives a positive delta, so both directions raise the value; each
    	// pixel of movement counts as a third.
    	float yDelta = (lastY - endY)/3;
    	lastY = endY;
    	float endX = event.getX();
    	float xDelta = (endX - lastX)/3;
    	lastX = endX;
    	int pMax = this.getMax();
    	int width = getWidth();
    	float positionPer = pickLarger(yDelta, xDelta);
    	// Fine mode is 15 times slower than dragNormal: on a 300 px wide knob with max 100, a 90
    	// px upward drag gives 30 / 15 * 100 / 300 ≈ 0.67 progress instead of 10.
    	float progressDiff = positionPer / 15 * pMax;
    	float rawProgress = currentProgress + (progressDiff / width);
        if (rawProgress > pMax) {
        	rawProgress = pMax;
        } else if (rawProgress < 0) {
        	rawProgress = 0;
        }
        // The clamped float is stored back, so the next event continues from the exact,
        // untruncated position.
        startProgress = rawProgress;
        updateProgress((int)rawProgress, true);
    }

    public final void dragNormal(MotionEvent event) {
    	float currentProgress = startProgress;
    	float endY = event.getY();
    	float yDelta = (lastY - endY)/3;
    	lastY = endY;
    	float endX = event.getX();
    	float xDelta = (endX - lastX)/3;
    	lastX = endX;
    	int pMax = this.getMax();
    	int width = getWidth();
    	float positionPer = pickLarger(yDelta, xDelta);
    	// Example: with width 300 and max 100, a 90 px upward drag gives yDelta 30 and 30 * 100 /
    	// 300 = 10 progress steps.
    	float progressDiff = positionPer * pMax;
    	float rawProgress = currentProgress + (progressDiff / width);
        if (rawProgress > pMax) {
        	rawProgress = pMax;
        } else if (rawProgress < 0) {
        	rawProgress = 0;
        }
        startProgress = rawProgress;
        updateProgress((int)rawProgress, true);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Drawn first, so the base view and then the current frame paint over it.
        if (backgroundSkin != null) {
            backgroundSkin.draw(canvas);
        }
        super.onDraw(canvas);
        if (frameDrawable != null) {
        	if (bounds != null) {
                // The bounds follow the view size recorded in onSizeChanged; until that has run,
                // the frame keeps whatever bounds it already had.
                frameDrawable.setBounds(bounds);
        	}
            frameDrawable.draw(canvas);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int nextProgress = getProgress();
        
        switch (keyCode) {
        
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Below max, one press adds keyIncrement and updateProgress clamps any overshoot
                // to max; at max the key falls through to the superclass.
                if (nextProgress < getMax()) {
                    updateProgress(nextProgress + keyIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
                break;
            }
            
            case KeyEvent.KEYCODE_DPAD_DOWN: { 
                if (nextProgress > 0) {
                    updateProgress(nextProgress - keyIncrement, true);
                    onKeyProgressChanged();
                    return true;
                }
                break;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The Rect is reused after the first size change, so later resizes do not allocate.
        if (bounds == null) {
            bounds = new Rect(0, 0, w, h);
        } else {
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = w;
            bounds.bottom = h;
        }
        if (backgroundSkin != null) {
            backgroundSkin.setBounds(bounds);
        }        
    }   

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it is passed on to other handlers.
        if (!this.touchEnabled || !isEnabled()) {
            return false;
        }
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:            	
                setPressed(true);
                // Saves the value only when none is pending, so a value saved earlier is kept.
                if (revertOnRelease && pendingProgress==-1) {
                    pendingProgress = getProgress();
                }
            	onTouchStart();
                if (circularMode) {
                	// Seeding lastX and lastY with the down position gives the first drag call a
                	// zero delta, so touching alone does not move the knob.
                	lastY = event.getY();
                	lastX = event.getX();
                	startProgress = getProgress();
                	dragFine(event);
                } else {
                	lastY = event.getY();
                	lastX = event.getX();
                	startProgress = getProgress();
                	dragNormal(event);                	
                }
                break;
                
            case MotionEvent.ACTION_MOVE:            	
            	if (circularMode) {
                	dragFine(event);
                } else {
                	dragNormal(event);                	
                }
            	// Asks the parent to stop intercepting once the user drags, so a scrolling
            	// container does not take over the gesture.
            	disallowParentIntercept();
                break;
                
            case MotionEvent.ACTION_UP:
                // With revertOnRelease set, lifting the finger restores the touch-down value
                // instead of applying a last drag step.
                if (revertOnRelease && pendingProgress!=-1) {
                    updateProgress(pendingProgress, true);
                } else {
                    if (circularMode) {
                    	dragFine(event);
                    } else {
                    	dragNormal(event);                	
                    }
                }
                pendingProgress = -1;
            	onTouchEnd();
                setPressed(false);
                invalidate();
                break;
                
            // Cancel ends the gesture without a final drag step or a revert.
            case MotionEvent.ACTION_CANCEL:
                onTouchEnd();
                setPressed(false);
                invalidate();
                break;
        }

        return true;        
    }

    public void setBackgroundSkin(Drawable skin) {
        this.backgroundSkin = skin;
    }    

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {            
            // Applies the stored progress again, so that, when frames is set, applyValue swaps the
            // frame back from the disabled drawable.
            refresh();
        }
        else {
            this.frameDrawable = this.disabledDrawable;
        }
    }
    
	public void setKeyProgressIncrement(int increment) {
		// Stored as a magnitude; the key handler chooses the direction.
		keyIncrement = increment < 0 ? -increment : increment;
	}

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // keyIncrement == 0 is tested first, so the division never runs with a zero divisor.
        // Example: max 1000 with increment 1 gives 1000 steps, so the increment becomes round(1000
        // / 20) = 50; max 10 keeps an increment of 1.
        if (keyIncrement == 0 || getMax() / keyIncrement > 20) {
            // Keep the number of key steps over the whole range at about 20
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);
    }

}
