/*
 * Abstract progress view that keeps a primary and a secondary progress value clamped to 0..max and
 * shows them by setting the level of the matching layers of its current drawable. Each setter
 * clamps its value, stores it and calls postProgressUpdate. On the thread that built the view that
 * call applies the value at once; on any other thread it posts one of two reusable ProgressTask
 * runnables. Both paths end in applyProgress, which calls onProgressChanged for the primary layer.
 * Drawables from attributes are rebuilt by wrapDrawable, subclasses adjust them in
 * prepareDrawable, and the primary and secondary drawables are switched through secondaryActive.
 */
package com.jalvilix.android.common.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewParent;
import android.widget.RemoteViews;

import unnamed.PadValueListener;
import unnamed.StyleableAttrs;

/**
 * Progress bar with primary and secondary progress, switchable primary and
 * secondary drawables and optionally overlaid bars.
 */
@RemoteViews.RemoteView
public abstract class CustomProgressBar extends View implements PadValueListener {
    /**
     * Size limits that onMeasure clamps the drawable's intrinsic size to; initDefaults sets 24 and
     * 48, and attributes or prepareDrawable may change them.
     */
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    /**
     * Layer id that primary progress is written to; setProgresses may swap it with
     * secondaryProgressId when barsOverlay is set.
     */
    public int progressId = android.R.id.progress;
    /**
     * Makes the next setProgress push its value even when it is unchanged, so after a layer-id
     * swap the value reaches its new layer; the setter clears it once used.
     */
    public boolean forceProgressUpdate = false;
    public int secondaryProgressId = android.R.id.secondaryProgress;
    public boolean forceSecondaryUpdate = false;
    public int progress;
    public int secondaryProgress;
    public int max;
    public Drawable progressDrawable;
    public Drawable progressDrawablePrim;
    public Drawable progressDrawableSec;
    public Drawable currentDrawable;
    /**
     * Holds the first bitmap wrapDrawable meets; later bitmaps do not replace it.
     */
    public Bitmap cachedBitmap;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    /**
     * True only while the constructor reads attributes; postInvalidate does nothing during that
     * time.
     */
    public boolean initializing;
    public ViewParent parent;
    /**
     * Reused for every off-thread primary update, its fields are overwritten before each post, so
     * two posts made before the first one runs both apply the latest values.
     */
    public ProgressTask progressTask = new ProgressTask(android.R.id.progress, 0, false);
    public ProgressTask secondaryProgressTask = new ProgressTask(android.R.id.secondaryProgress, 0, false);
    public boolean secondaryActive = false;
    public boolean barsOverlay = false;
    /**
     * Id of the thread that ran the constructor; postProgressUpdate compares the calling thread
     * against it to decide whether to post.
     */
    public long ownerThreadId = Thread.currentThread().getId();

    /**
     * Applies a progress value from another thread on the UI thread.
     */
    public class ProgressTask implements Runnable {

        public int progressId;
        public int progress;
        public boolean fromUser;

        public ProgressTask(int progressId, int progress, boolean fromUser) {
            this.progressId = progressId;
            this.progress = progress;
            this.fromUser = fromUser;
        }

        @Override
        public void run() {
            // Runs on the view's thread via post, and so applies the value there.
            applyProgress(progressId, progress, fromUser);
        }
    };

    /**
     * SavedState
     */
    public static class SavedState extends BaseSavedState {
        
        public int progress;
        public int secondaryProgress;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state, then progress, then
            // secondary progress.
            progress = in.readInt();
            secondaryProgress = in.readInt();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
         */
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(secondaryProgress);
        }

        /**
         * Creator that Parcel uses to rebuild SavedState instances through the Parcel constructor.
         */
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

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults are set first because the attribute reads below pass the current fields as
        // fallbacks.
        initDefaults();

		final TypedArray a = context.obtainStyledAttributes(attrs, 
				StyleableAttrs.colorAttrs, defStyle, 0);
		
		// Suppresses the postInvalidate calls made by setProgressDrawable and setMax until the
		// attributes are applied.
		initializing = true;

		Drawable drawable = a.getDrawable(StyleableAttrs.kindFive);
		if (drawable != null) {
			// Top-level bitmaps are not clipped, but layers with the progress or secondary
			// progress id inside a LayerDrawable still are.
			drawable = wrapDrawable(drawable, false);
			// Setting the drawable can raise maxHeight or maxWidth, so the
			// size attributes are read after it.
			setProgressDrawable(drawable);
		}

		// If an attribute is present its value replaces any limit that prepareDrawable raised.
		minWidth = a.getDimensionPixelSize(StyleableAttrs.kindSix, minWidth);
		maxWidth = a.getDimensionPixelSize(StyleableAttrs.unsetKind, maxWidth);
		minHeight = a.getDimensionPixelSize(StyleableAttrs.kindSeven, minHeight);
		maxHeight = a.getDimensionPixelSize(StyleableAttrs.kindOne, maxHeight);

		// Max is set before the progress values so they are clamped against the styled max; for
		// example, max 50 and progress 80 leave progress at 50.
		setMax(a.getInt(StyleableAttrs.kindTwo, max));   

		setProgress(a.getInt(StyleableAttrs.kindThree, progress));   

		setSecondaryProgress(a.getInt(StyleableAttrs.kindFour, secondaryProgress));   

		initializing = false;
		
		a.recycle();
    }

    /**
     * Initialize defaults
     */
    private void initDefaults() {
        max = 100;
        progress = 0;
        secondaryProgress = 0;
        minWidth = 24;
        maxWidth = 48;
        minHeight = 24;
        maxHeight = 48;
    }

    /**
     * Apply a progress value to the layer with the given id.
     */
    public synchronized void applyProgress(int progressId, int progress, boolean fromUser) {
        // Fraction of max; for example progress 30 with max 120 gives 0.25, and max 0 gives 0
        // instead of dividing by zero.
        float scale = max > 0 ? (float) progress / (float) max : 0;

		final Drawable progressDrawable = currentDrawable;
		if (progressDrawable != null) {
			Drawable progressLayer = progressDrawable;
			// With a LayerDrawable only the layer with the given id gets the level; if no layer
			// has that id the whole drawable does.
			if (progressDrawable instanceof LayerDrawable) {
				final Drawable finalDrawable = ((LayerDrawable) progressDrawable)
						.findDrawableByLayerId(progressId);
				if (finalDrawable != null) {
					progressLayer = finalDrawable;
				}
			}
			else {
				// A horizontal bar without layers is resized instead; with width 220, padding 10
				// on each side and scale 0.25, the width is 200*0.25+0.5 = 50.5, truncated to 50.
				if (this instanceof HorizontalProgressBar) {
					progressDrawable.setBounds(0, 0, (int)((getWidth()-paddingRight-paddingLeft)*scale+0.5f), getHeight()-paddingBottom-paddingTop);
					invalidateDrawable(progressDrawable);
				}
				progressLayer = null;
			}

			// Levels run from 0 to 10000, so scale 0.25 becomes level 2500.
			final int level = (int) (scale * 10000.0F);
			(progressLayer != null ? progressLayer : progressDrawable)
					.setLevel(level);
		} else {
            // Without a drawable there is nothing to set a level on, so the view is simply
            // redrawn.
            invalidate();
        }

        // Only the layer currently mapped to the primary value notifies; after a swap
        // postProgressUpdate still passes progressId for primary updates, so notification follows
        // the primary value.
        if (progressId == this.progressId) {
            onProgressChanged(scale, fromUser);
        }
    }
    
    /**
     * Called to notify the client when the progress level has changed. Clients
     * can use the fromUser parameter to distinguish user-initiated changes from
     * those that occurred programmatically.
     * 
     * @param scale
     *            The current progress level. This will be in the range 0..1
     * @param fromUser
     *            True if the progress change was initiated by the user.
     */
    public void onProgressChanged(float scale, boolean fromUser) { }

    /**
     * (non-Javadoc)
     * @see android.view.View#drawableStateChanged()
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Pushes the view's new state into the progress drawable if it is stateful.
        applyDrawableState();
    }

	/**
	 * Prepare the specified drawable for progress display.
	 * @param drawable
	 * 		A drawable
	 */
	public abstract void prepareDrawable(Drawable drawable);

    /**
     * Post progress update
     * @param primary
     *            True for the primary progress, false for the secondary one
     */
    public final synchronized void postProgressUpdate(boolean primary, int progress, boolean fromUser) {
        long threadId = Thread.currentThread().getId();
        // If called from owner thread directly then do not use the handler
        if (ownerThreadId == threadId) {
            // Same thread: applied synchronously and no runnable is queued.
            applyProgress(primary ? progressId : secondaryProgressId, progress, fromUser);
        }
        else {
            if (primary) {
                progressTask.progressId = progressId;
                progressTask.progress = progress;
                progressTask.fromUser = fromUser;
                post(progressTask);
            }
            else {
                secondaryProgressTask.progressId = secondaryProgressId;
                secondaryProgressTask.progress = progress;
                secondaryProgressTask.fromUser = fromUser;
                post(secondaryProgressTask);
            }
        }
    }

    /**
     * Set progresses
     */
    public void setProgresses(int progress, int secondaryProgress) {
    	// With overlaid bars, swap the layer ids depending on which value is larger
    	if (barsOverlay) {
            // With progress 70 and secondary 40 the primary value moves to the secondary layer and
            // the secondary value to the progress layer; the force flags make both setters below
            // push even if the numbers did not change.
            int foregroundId = this.progressId;
            if (secondaryProgress < progress) {
            	if (foregroundId != android.R.id.secondaryProgress) {
            		this.progressId = android.R.id.secondaryProgress;
            		this.secondaryProgressId = android.R.id.progress;
            		forceSecondaryUpdate = true;
            		forceProgressUpdate = true;
            	}
            }
        	else if (foregroundId != android.R.id.progress) {
    			this.progressId = android.R.id.progress;
        		this.secondaryProgressId = android.R.id.secondaryProgress;
        		forceSecondaryUpdate = true;
        		forceProgressUpdate = true;
        	}
    	}
        // Both setters run after the id swap, so each value goes to its new layer.
        setProgress(progress);
        setSecondaryProgress(secondaryProgress);
    }

    /**
     * Get the drawable that will be drawn for this progress bar
     */
    public Drawable getCurrentDrawable() {
        return currentDrawable;
    }
    
    /**
     * The shape used for drawables made from bitmaps
     */
    public Shape getDrawableShape() {
        // Eight radii, one x and one y for each of the four corners, all 5 pixels.
        final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
        return new RoundRectShape(roundedCorners, null, null);
    }
    
    /**
     * Get max progress
     */
    @ViewDebug.ExportedProperty
    public synchronized int getMax() {
        return max;
    }
    
    /**
     * Get progress
     */
    @ViewDebug.ExportedProperty
    public synchronized int getProgress() {
        return progress;
    }
    
    /**
     * Get progress drawable
     */
    public Drawable getProgressDrawable() {
        return progressDrawable;
    }
    
    public Drawable getProgressDrawablePrim() {
        return progressDrawablePrim;
    }

    public Drawable getProgressDrawableSec() {
        return progressDrawableSec;
    }

    /**
     * Get secondary progress
     */
    @ViewDebug.ExportedProperty
    public synchronized int getSecondaryProgress() {
        return secondaryProgress;
    }

    /**
     * Set progress with the given origin
     */
    public synchronized void setProgressFromUser(int progress, boolean fromUser) {
        // Clamped to 0..max before comparing, so out-of-range input behaves like the nearest
        // bound.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        	// Unchanged values are skipped unless a layer-id swap forced the update.
        	if (progress != this.progress || forceProgressUpdate) {
            this.progress = progress;
            postProgressUpdate(true, progress, fromUser);
            forceProgressUpdate = false;
        }
    }
    
    public final void updateProgressDrawable() {
        // A null choice leaves the current drawable in place.
        Drawable d = secondaryActive ? progressDrawableSec : progressDrawablePrim;
        if (d != null) {
            // A new drawable carries no levels yet, so both stored values are pushed again after
            // switching.
            if (d != progressDrawable) {
                setProgressDrawable(d);

        	    postProgressUpdate(true, progress, false);
        	    postProgressUpdate(false, secondaryProgress, false);
            }
        }
    }
    
    /**
     * (non-Javadoc)
     * @see android.view.View#invalidateDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public void invalidateDrawable(Drawable dr) {
        // The progress drawable is redrawn through this view's own invalidate; other drawables go
        // to the default handling.
        if (verifyDrawable(dr)) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }
    
    /**
     * (non-Javadoc)
     * @see android.view.View#verifyDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }
    
    /**
     * Wrap drawable
     * @param animate
     *            True to clip bitmap drawables horizontally
     */
    public final Drawable wrapDrawable(Drawable drawable, boolean animate) {
        // Rebuilds a LayerDrawable layer by layer; layers with the progress or secondary progress
        // id are wrapped with clipping, and the ids are copied back by index onto the new
        // LayerDrawable.
        if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            final int n = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[n];

            for (int i = 0; i < n; i++) {
                int id = background.getId(i);
                outDrawables[i] = wrapDrawable(background.getDrawable(i),
                		id == android.R.id.progress || id == android.R.id.secondaryProgress);
            }

            LayerDrawable newBg = new LayerDrawable(outDrawables);

            for (int i = 0; i < n; i++) {
                newBg.setId(i, background.getId(i));
            }

            return newBg;
        }
        else if (drawable instanceof StateListDrawable) {
            final StateListDrawable out = new StateListDrawable();
            return out;
        }
        else if (drawable instanceof BitmapDrawable) {
            // Keep the first bitmap seen
        	Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (cachedBitmap == null) {
                cachedBitmap = bitmap;
            }
    		// The bitmap becomes the shader of a rounded shape, repeating horizontally and
    		// stretching its edge pixels vertically.
    		drawable = new ShapeDrawable(getDrawableShape());
    		((ShapeDrawable) drawable).getPaint().setShader(
    				new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
            // A left-gravity horizontal ClipDrawable shows only part of its width; level 2500
            // shows the left quarter.
            return (animate ? new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) : drawable);
        }
        
        // Drawables of other kinds are returned as given.
        return drawable;
    }
    
    /**
     * Set drawable bounds
     */
    public final void setDrawableBounds(int w, int h) {
        // Bounds start at 0,0 and exclude padding; a 220 pixel width with padding 10 on each side
        // gives 200, and onDraw shifts the canvas by the left and top padding to match.
        w -= paddingRight + paddingLeft;
        h -= paddingBottom + paddingTop;
        Drawable d = progressDrawable;
        if (d != null) {
            d.setBounds(0, 0, w, h);
        }
    }
    
    /**
     * Apply drawable state
     */
    public final void applyDrawableState() {
        int[] state = getDrawableState();
        Drawable d = progressDrawable;
        if (d != null && d.isStateful()) {
            d.setState(state);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable d = currentDrawable;
        if (d != null) {
            // translate canvas appropriately
            canvas.save();
            // Moves the origin to the padded corner, where setDrawableBounds placed the drawable's
            // 0,0.
            canvas.translate(paddingLeft, paddingTop);
            try {
            	d.draw(canvas);
            }
            catch (RuntimeException ex) {
            	// drawing errors are ignored
            }
            finally {
            	// Restoring in finally keeps save and restore balanced even when draw throws.
            	canvas.restore();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = currentDrawable;
        int dw = 0;
        int dh = 0;
        if (d != null) {
            // Intrinsic size is clamped into the min and max range; for example an intrinsic width
            // of 300 with limits 24 and 48 gives 48, and a drawable without intrinsic size (-1)
            // gives 24.
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }
        // State is refreshed here as well, so the drawable has it before the first draw.
        applyDrawableState();
        dw += paddingLeft + paddingRight;
        dh += paddingTop + paddingBottom;
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState produced by onSaveInstanceState; any other Parcelable fails the
        // cast.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restored values go through the setters, so they are clamped against the current max.
        setProgress(ss.progress);
        setSecondaryProgress(ss.secondaryProgress);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.progress = progress;
        ss.secondaryProgress = secondaryProgress;

        return ss;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Drawable bounds follow every size change.
        setDrawableBounds(w, h);
    }
    
    /**
     * Skipped while the view is being initialized
     */
	@Override
	public void postInvalidate() {
		if (!initializing) {
			super.postInvalidate();
		}
	}

    /**
     * Set whether the primary and secondary bars overlay each other
     * @param barsOverlay
     */
    public void setBarsOverlay(boolean barsOverlay) {
    	this.barsOverlay = barsOverlay;
    }

    /**
     * (non-Javadoc)
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Switching enabled state may change which drawable is current.
        updateProgressDrawable();
    }
    
    /**
     * Set max
     * @param max
     */
    public synchronized void setMax(int max) {
    	// A negative max becomes 0, which then clamps both progress values to 0.
    	if (max < 0) {
    		max = 0;
    	}
        if (max != this.max) {
            this.max = max;
            postInvalidate();

            // Values above the new max are lowered and pushed to their layers; values below it are
            // left as they are.
            if (progress > max) {
                progress = max;
                postProgressUpdate(true, progress, false);
            }
            if (secondaryProgress > max) {
                secondaryProgress = max;
                postProgressUpdate(false, secondaryProgress, false);
            }
        }
    }
    
    /**
     * Set progress
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
    	// Unchanged values are skipped unless a layer-id swap forced the update.
    	if (progress != this.progress || forceProgressUpdate) {
            this.progress = progress;
		    postProgressUpdate(true, this.progress, false);
            forceProgressUpdate = false;
        }
    }
    
    /**
     * Set progress drawable
     * @param drawable
     */
    public void setProgressDrawable(Drawable drawable) {
        boolean needUpdate;
        // A follow-up update is needed only when a different drawable replaces an existing one;
        // the old one is detached from this view first.
        if (progressDrawable != null && drawable != progressDrawable) {
            progressDrawable.setCallback(null);
            needUpdate = true;
        }
        else {
        	needUpdate = false;
        }
        
        // Called even with null; the subclasses shown check for null themselves.
        prepareDrawable(drawable);

        progressDrawable = drawable;
        currentDrawable = progressDrawable;
        postInvalidate();

        if (needUpdate) {
            // A replacing drawable gets bounds and state here, since no size change will follow to
            // set them.
            setDrawableBounds(getWidth(), getHeight());
            applyDrawableState();
        }
    }
    
    /**
     * Set progress drawable for primary level
     * @param drawable
     */
    public void setProgressDrawablePrim(Drawable drawable) {
    	progressDrawablePrim = drawable;
    	updateProgressDrawable();
    }

    /**
     * Set progress drawable for secondary level
     * @param drawable
     */
    public void setProgressDrawableSec(Drawable drawable) {
    	progressDrawableSec = drawable;
    	updateProgressDrawable();
    }
    
    /**
     * Select the secondary drawable instead of the primary one
     * @param secondaryActive
     */
    public void setSecondaryActive(boolean secondaryActive) {
    	this.secondaryActive = secondaryActive;
    	updateProgressDrawable();
    }
    
    /**
     * Set secondary progress
     * @param secondaryProgress
     */
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        if (secondaryProgress < 0) {
        	secondaryProgress = 0;
        }
        if (secondaryProgress > max) {
        	secondaryProgress = max;
        }
        	// Unchanged values are skipped unless a layer-id swap forced the update.
        	if (secondaryProgress != this.secondaryProgress || forceSecondaryUpdate) {
        	this.secondaryProgress = secondaryProgress;
		    postProgressUpdate(false, secondaryProgress, false);
            forceSecondaryUpdate = false;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#setVisibility(int)
     */
    @Override
    public void setVisibility(int v) {
        // A call with the current visibility does nothing.
        if (getVisibility() != v) {
            super.setVisibility(v);
        }
    }
}
