package com.jalvilix.android.common.rotaryknob;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import unnamed.PadValueListener;

/**
 * A view that displays progress.
 */
public class CustomRotaryKnob extends View implements PadValueListener {    

	/**
	 * One instance is shared for all posts. If it is posted again before running, each queued run
	 * dispatches the most recently written values.
	 */
	public class ProgressTask implements Runnable
	{
		public int progress;
		public boolean notify;

		public ProgressTask(int progress, boolean notify)
		{
			this.progress = progress;
			this.notify = notify;
		}

		@Override
		public void run()
		{
			dispatchProgress(progress, notify);
		}
	}

	public ProgressTask task = new ProgressTask(0, false);

	/**
	 * Taken on the thread that constructs the view; postProgress treats that thread as the UI
	 * thread.
	 */
	public long uiThreadId = Thread.currentThread().getId();
	
    public int max;
    public int progress;
    
    public ViewParent parent; // may be null
    
    public boolean suppressInvalidate;
    
    public CustomRotaryKnob(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }    
        
    public CustomRotaryKnob(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetDefaults();                     
        // Progress starts at 0 within a range of 0..100 set by resetDefaults.
        this.suppressInvalidate = false;
    }    

    public synchronized void dispatchProgress(int progress, boolean isFromUser) {
    	// Example: progress 25 with max 100 gives 0.25. A max of 0 yields 0 rather than dividing
    	// by zero.
    	applyValue(this.max > 0 ? (float)progress / (float)this.max : 0.0f, isFromUser);
    }
    
    /**
     * Called on each progress change.
     * 
     * @param value The progress relative to the maximum, between 0.0 and 1.0.
     */
    public void applyValue(float value, boolean isFromUser) {
    	
    }

    public final void resetDefaults() {
        this.max = 100;
        this.progress = 0;
    }
    
    public final synchronized void postProgress(int progress, boolean isFromUser) {
    	// On the constructing thread the value is applied at once; from other threads it is queued
    	// through post.
    	if (uiThreadId == Thread.currentThread().getId()) {
    		dispatchProgress(progress, isFromUser);
    	} else {
    		task.progress = progress;
    		task.notify = isFromUser;
    		post(task);
    	}
    }
    
    /**
     * Sets the current progress to the specified value and applies it if it changed.
     * 
     * @param progress The new progress, between 0 and {@link #getMax()}
     * @param isFromUser True if the change was made by the user.
     */
    public synchronized void updateProgress(int progress, boolean isFromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > this.max) {
            progress = this.max;
        }
        // An unchanged value dispatches nothing; use refresh to apply it again.
        if (progress != this.progress) {
            this.progress = progress;
            postProgress(progress, isFromUser);
        }
    }

    /**
     * Applies the current progress again.
     */
    public void refresh() {
        // Dispatches even when nothing changed, marked as not from the user.
        postProgress(this.progress, false);
    }
    
    /**
     * @return The maximum progress amount.
     * 
     */
    public synchronized int getMax() {
        return this.max;
    }
    
    /**
     * @return The current progress.
     */
    public synchronized int getProgress() {
        return this.progress;
    }
       
    
	@Override
    public void invalidateDrawable(Drawable drawable) {
        // Drawables this view does not recognise are handed to the default handling.
        if (verifyDrawable(drawable)) {
            invalidate();            
        } else {
            super.invalidateDrawable(drawable);
        }
    }

	@Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects state produced by onSaveInstanceState. The restored value is clamped to the max
        // at restore time and is not marked as from the user.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        
        setProgress(ss.progress);
    }
    
    @Override
    public Parcelable onSaveInstanceState() {

        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.progress = this.progress;

        return ss;
    }
    
    /**
     * While suppressInvalidate is set, redraw requests through this method are dropped, including
     * the one from setMax.
     */
    @Override
    public void postInvalidate() {
        if (!this.suppressInvalidate) {
            super.postInvalidate();
        }
    }

    /**
     * <p>Change the maximum value of the knob. If the current level is more than the new
     * max, the progress will become the new max.</p>
     *
     * @param max the new max value of the knob
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            postInvalidate();
            
            // Lowering max below the current progress clamps it and dispatches the new value as
            // not from the user.
            if (this.progress > max) {
                this.progress = max;
                postProgress(this.progress, false);
            }
        }
    }
    
    /**
     * Sets the current progress to the specified value.
     * 
     * @param progress The new progress, between 0 and {@link #getMax()}
     */    
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > this.max) {
            progress = this.max;
        }
        if (progress != this.progress) {
            this.progress = progress;
            postProgress(this.progress, false);
        }
    }
    
    @Override
    public void setVisibility(int v) {
        // Setting the same visibility again does nothing.
        if (getVisibility() != v) {
            super.setVisibility(v);
        }        
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);
    }

    /**
     * A save state wrapper for this view.
     *
     * @see View.BaseSavedState
     */
    public static class SavedState extends BaseSavedState {
        public int progress;
        
        /**
         * Constructor called from {@link CustomRotaryKnob#onSaveInstanceState()}
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }
        
        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // The read order must match the write order in writeToParcel.
            this.progress = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };  
        
    }
}
