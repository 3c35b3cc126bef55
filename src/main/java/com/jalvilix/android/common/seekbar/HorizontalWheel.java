/*
 * Seek bar drawn as a wheel: instead of calling super.onDraw it paints the thumb near the left
 * padding, repeats copies of it one thumb width apart to both sides, then paints an optional
 * centre overlay on the main thumb and an optional mask on top. layoutThumb keeps the centre
 * overlay on the thumb's bounds, and onSizeChanged sizes the mask from backgroundSkinY. The
 * constructor turns jumpMode on and, outside edit mode, creates a WheelPopup helper that onLayout
 * updates while it is visible.
 */
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import unnamed.Refreshable;
import unnamed.WheelPopup;

/**
 * A wheel
 */
public class HorizontalWheel extends AbsHorizontalSeekBar implements Refreshable {

	public Drawable thumbCenterOverlay;
	public Drawable overlayMask;
	public WheelPopup helper;
	
	/**
	 * Listener for wheel changes.
	 */
    public interface OnWheelChangeListener {
    	// Nothing yet
    }

    public HorizontalWheel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }
    
    public HorizontalWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        jumpMode = true;
        
        // In edit mode helper stays null; onLayout checks isInEditMode before using it.
        if (!this.isInEditMode()) {
	        helper = new WheelPopup(context, this);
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
    }

	/**
	 * Returns the listener that listens to changes of the Wheel
	 */
	public OnWheelChangeListener getOnWheelChangeListener() {
		return null;
	}

	@Override
    public void onTouchStart() {
    }
    
    @Override
    public synchronized void onDraw(Canvas canvas) {
        
        Drawable thumb = getThumb();
        if (thumb != null) {
            int thumbOffset = getThumbOffset();
            int pl = paddingLeft;
            // Main thumb is placed at the left padding, shifted back by the thumb offset.
            int x = pl-thumbOffset;
            int y = paddingTop;
            // Spacing between repeated thumbs equals the thumb's laid-out width.
            int w = getThumbBounds().width();
	        canvas.save();
	        canvas.translate(x, y);
	        thumb.draw(canvas);
	        final Drawable tco = thumbCenterOverlay;
	        if (tco != null) {
	        	tco.draw(canvas);
	        }
	        canvas.restore();
	        
	        // Repeat the thumb to both sides across the whole width
	        int thumbCount = 1+(int)((float)getWidth()/(float)w);
	        // Each copy gets its own save and restore, so its translation is relative to the
	        // unshifted canvas.
	        for (int i=1; i<=thumbCount; i++) {
	        	canvas.save();
		        canvas.translate(x-w*i, y);
		        thumb.draw(canvas);
		        canvas.restore();
	        	canvas.save();
		        canvas.translate(x+w*i, y);
		        thumb.draw(canvas);
		        canvas.restore();
	        }
        }
        
        final Drawable mask = overlayMask;
        if (mask != null) {
            // Mask is shifted down by backgroundSkinY, matching the inset used for its height in
            // onSizeChanged.
            int y = backgroundSkinY;
	        canvas.save();
	        canvas.translate(0, y);
        	mask.draw(canvas);
	        canvas.restore();
        }
    }
    
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (!isInEditMode()) {
			if (helper.isVisible()) {
				helper.updateLayout();
			}
		}
	}

	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (overlayMask != null) {
        	int y = backgroundSkinY;
        	// Height leaves backgroundSkinY at the top and the bottom; for h 60 and
        	// backgroundSkinY 8 the mask is 44 high.
        	overlayMask.setBounds(0, 0, w, h-2*y);
        }
    }

	@Override
    public void onTouchEnd() {
    }

	@Override
    public void layoutThumb(int position, Drawable thumb, float scale) {
		super.layoutThumb(position, thumb, scale);
        if (thumbCenterOverlay != null) {
        	Rect bounds = thumb.getBounds();
        	// Overlay copies the thumb's bounds after the superclass positions it, and onDraw
        	// draws both under the same translation, so they line up.
        	thumbCenterOverlay.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }    

	/**
	 * Sets the listener that listens to changes of the Wheel
	 * @param listener
	 */
	public void setOnWheelChangeListener(OnWheelChangeListener listener) {
		// Nothing yet
	}

	/**
	 * Set the Drawable that is drawn over the wheel.
	 * @param i
	 * 		A drawable
	 */
	public void setOverlayMask(Drawable i) {
		overlayMask = i;
	}

	/**
	 * Set the Drawable that is drawn over the centre thumb.
	 * @param i
	 * 		A drawable
	 */
	public void setThumbCenterOverlay(Drawable i) {
		thumbCenterOverlay = i;
	}
}
