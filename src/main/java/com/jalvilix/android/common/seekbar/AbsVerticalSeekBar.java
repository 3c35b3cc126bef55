package com.jalvilix.android.common.seekbar;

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
 * A vertical SeekBar/ProgressBar which supports dynamically accepting a (possibly
 * different) thumb (in multiple states) and progress indicator state. It also provides
 * hooks for key and touch processing.
 * The value 0 is at the bottom, and the maximum value to be set is at the top.
 * Accordingly, all drag event processing is inverted as needed.
 */
public class AbsVerticalSeekBar extends VerticalProgressBar
{
    /**
     * thumb is the drawable that is drawn and laid out. updateThumbState swaps in thumbPrim,
     * thumbSec or thumbDisabled depending on the enabled and secondary state.
     */
    public Drawable                 thumb,thumbPrim,thumbSec,thumbDisabled;
    /**
     * layoutThumb overwrites this with half the view width, so a value given to setThumbOffset
     * lasts only until the next thumb layout.
     */
    public int                      thumbOffset;
    public float                    shortSideSkinPaddingFactor;
    public float                    longSideSkinPaddingFactor;
    public int                      backgroundSkinX,backgroundSkinY;
    public Drawable                 backgroundSkin;
    public float                    verticalPaddingFactor = 0.0f;
    public boolean          touchEnabled            = true;

    public int              keyProgressIncrement    = 1;
    /**
     * Holds the progress captured at touch down when commitOnRelease is set. -1 means nothing is
     * captured; every ACTION_UP resets it to -1.
     */
    public int              keyDownProgress         = -1;
    /**
     * dragProgress keeps the fractional progress between move events, so small drags add up.
     * lastTouch is the y of the previous event.
     */
    public float            dragProgress,lastTouch;
    public boolean          fineDragMode            = false;
    public boolean          jumpMode                = false;
    public boolean          commitOnRelease         = false;

    public float            startOffset;
    /**
     * Static, so changing it affects every instance.
     */
    public static int       maxAlpha                = 255;
    public float            disabledAlphaFactor;

    public static final Rect emptyBounds            = new Rect();
    /**
     * Static, so switching it changes the touch handling of every vertical seek bar at once.
     */
    public static boolean   preciseTouchMode        = false;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs)
    {
        // This constructor reads the disabled-alpha attribute with the same 0.5 fallback.
        super(context, attrs);

        TypedArray a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.checkedAttrs, 0, 0);

        disabledAlphaFactor = a.getFloat(StyleableAttrs.unusedKind, 0.5f);

        a.recycle();
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.checkedAttrs, 0, 0);

        // With the 0.5 fallback, disabled drawables get alpha (int)(255 * 0.5) = 127.
        disabledAlphaFactor = a.getFloat(StyleableAttrs.unusedKind, 0.5f);

        a.recycle();
    }

    /**
     * Called on every ACTION_MOVE so that a scrolling parent does not take over the gesture while
     * the thumb is dragged.
     */
    private void disallowParentIntercept()
    {
        if (parent != null)
        {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateThumbState()
    {
        Drawable d = null;

        // Disabled takes priority over secondaryActive. A null choice leaves the current thumb in
        // place.
        if (isEnabled())
            d = secondaryActive ? thumbSec : thumbPrim;
        else
            d = thumbDisabled;

        if ((d != null) && (d != thumb))
        {
            setThumb(d);
        }
    }

    private void dragFine(MotionEvent event)
    {
        // Use the distance traveled since the last touch event, scaled down,
        // to compute the new progress.
        float progress  = dragProgress;
        float y         = event.getY();
        // Screen y grows downward while progress grows upward, so the sign is flipped: moving up
        // 30 px gives diff +30.
        float diff      = -(y - lastTouch);
        lastTouch       = y;
        int   max       = getMax();

        // Fine mode divides movement by 15. Example: height 300, max 150 and a 30 px upward drag
        // give 1 unit.
        progress += diff / 15.0f * max / getHeight();

        // Clamping before storing keeps dragProgress within [0, max], so reversing the drag at an
        // end takes effect at once.
        if (progress > max)
        {
            progress = max;
        }
        else if (progress < 0.0f)
        {
            progress = 0.0f;
        }

        dragProgress    = progress;

        setProgressFromUser((int)progress, true);
    }

    /**
     * Set the thumb to be associated with the slider.
     *
     * @param d The thumb drawable.
     */
    private void setThumb(Drawable d)
    {
        boolean needUpdate;
        // The old thumb's callback is cleared so it can no longer invalidate this view. A relayout
        // is needed only when an existing thumb is replaced.
        if (thumb != null && d != thumb)
        {
            thumb.setCallback(null);
            needUpdate = true;
        }
        else
        {
            needUpdate = false;
        }

        if (d != null)
        {
            d.setCallback(this);
        }
        thumb = d;

        invalidate();

        if (needUpdate)
        {
            updateThumbPosition(getWidth(), getHeight());
        }
    }

    private void dragTrack(MotionEvent event)
    {
        // Use the distance traveled since the last touch event
        // to compute the new progress.
        float progress  = dragProgress;
        float y         = event.getY();
        float diff      = -(y - lastTouch);
        lastTouch       = y;
        int   max       = getMax();

        // Maps one to one: dragging the full height changes progress by max. Example: height 200,
        // max 100 and a 50 px upward drag give 25.
        progress += diff * max / getHeight();

        if (progress > max)
        {
            progress = max;
        }
        else if (progress < 0.0f)
        {
            progress = 0.0f;
        }

        dragProgress    = progress;

        setProgressFromUser((int)progress, true);
    }

    /** {@inheritDoc} */
    @Override
    public void onProgressChanged(float progress, boolean fromUser)
    {
        Drawable d          = thumb;
        if (d != null)
        {
            // progress is passed unchanged to layoutThumb as its position, together with the
            // height.
            layoutThumb(getHeight(), d, progress);
            invalidate();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void drawableStateChanged()
    {
        super.drawableStateChanged();

        boolean   enabled = isEnabled();
        Drawable  progressDrawable = getProgressDrawable();

        if (progressDrawable != null)
        {
            // Disabled drawables are dimmed by disabledAlphaFactor, and enabled ones are restored
            // to full maxAlpha.
            progressDrawable.setAlpha(enabled ? maxAlpha : (int)(maxAlpha * disabledAlphaFactor));
        }

        Drawable progressDrawablePrim = getProgressDrawablePrim();
        // The identity check skips a drawable that is the same object as the main progress
        // drawable, which was already set above.
        if ((progressDrawablePrim != null) && (progressDrawablePrim != progressDrawable))
        {
            progressDrawablePrim.setAlpha(enabled ? maxAlpha : (int)(maxAlpha * disabledAlphaFactor));
        }

        Drawable progressDrawableSec = getProgressDrawableSec();
        if ((progressDrawableSec != null) && (progressDrawableSec != progressDrawable))
        {
            progressDrawableSec.setAlpha(enabled ? maxAlpha : (int)(maxAlpha * disabledAlphaFactor));
        }

        if (thumbDisabled != null)
        {
            // The disabled thumb is always dimmed because it is shown only while disabled.
            thumbDisabled.setAlpha((int)(maxAlpha * disabledAlphaFactor));
        }

        Drawable d = thumb;

        if ((d != null) && d.isStateful())
        {
            int[] drawableState = getDrawableState();
            d.setState(drawableState);
        }
    }

    /**
     * @return The current increment to use when the user presses an arrow key.
     */
    public int getKeyProgressIncrement()
    {
        return keyProgressIncrement;
    }

    /**
     * @return The current thumb drawable.
     *
     * @see #setThumb(android.graphics.drawable.Drawable)
     */
    public Drawable getThumb()
    {
        return thumb;
    }

    /**
     * Returns the bounds of the current thumb.
     *
     * @return The bounds of the thumb, or an empty rectangle if there is no thumb.
     */
    public Rect getThumbBounds()
    {
        // emptyBounds is shared by all instances, so a caller that writes to it changes it for
        // everyone.
        return (thumb == null) ? emptyBounds : thumb.getBounds();
    }

    /**
     * Returns the vertical offset applied when drawing the thumb.
     *
     * @return The thumb offset.
     */
    public int getThumbOffset()
    {
        return thumbOffset;
    }

    /**
     * Hook for keyboard arrow key processing, executed after the new
     * progress value is set.
     */
    public void onKeyProgress()
    {
    }

    /**
     * Hook for custom touch processing, executed when the thumb is touched
     * but before the touch position is processed.
     */
    public void onTouchStart()
    {
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void onDraw(Canvas canvas)
    {
        // Draw order is background skin, then the track from super, then the thumb on top.
        if (backgroundSkin != null)
        {
            canvas.save();

            canvas.translate(backgroundSkinX, backgroundSkinY);

            backgroundSkin.draw(canvas);

            canvas.restore();
        }

        super.onDraw(canvas);

        if (thumb != null)
        {
            canvas.save();

            // Shifting up by thumbOffset centres the thumb over the padded track. Example: h 300,
            // w 40, padding 20: position 0 gives thumbPos 260, drawn at 260..300 at the bottom.
            canvas.translate(paddingLeft, paddingTop - thumbOffset);

            thumb.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        int     progress = getProgress();

        // DPAD_UP raises progress, which matches max at the top. The guards only test the ends;
        // the step itself is not clamped here.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (progress < getMax())
                {
                    setProgressFromUser(progress + keyProgressIncrement, true);
                    onKeyProgress();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress > 0)
                {
                    setProgressFromUser(progress - keyProgressIncrement, true);
                    onKeyProgress();
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d          = getCurrentDrawable();
        int      thumbSize  = 0;

        Drawable thumb = this.thumb;

        if (thumb != null)
        {
            // The thumb's intrinsic width, not its height, is the lower bound of the measured width.
            thumbSize = thumb.getIntrinsicWidth();
        }

        int dw = 0;
        int dh = 0;

        // Without a current drawable, both measured sizes are padding only, even when a thumb
        // exists.
        if (d != null)
        {
            dw = Math.max(minWidth, Math.min(maxWidth, d.getIntrinsicWidth()));
            // the measured width is at least the thumb width
            dw = Math.max(thumbSize, dw);
            dh = Math.max(minHeight, Math.min(maxHeight, d.getIntrinsicHeight()));
        }

        dw += paddingLeft + paddingRight;
        dh += paddingTop + paddingBottom;

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
                             resolveSize(dh, heightMeasureSpec));
    }

    /** {@inheritDoc} */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Drawable d          = getCurrentDrawable();
        // Vertical padding scales with width: w 40 and factor 0.5 give 20 px at the top and
        // bottom. It must be set before the setBounds call and updateThumbPosition.
        paddingTop          = paddingBottom = (int)(w * verticalPaddingFactor);

        if (d != null)
        {
            d.setBounds(0, 0, w - paddingRight - paddingLeft,
                        h - paddingBottom - paddingTop);
        }

        // Both skin insets scale with width. The short factor gives the x inset and the long
        // factor gives the y inset, for example w 40 and long 0.25 give y 10.
        backgroundSkinX     = (int)(w * shortSideSkinPaddingFactor);
        backgroundSkinY     = (int)(w * longSideSkinPaddingFactor);

        d                   = backgroundSkin;
        if (d != null)
        {
            d.setBounds(0, 0, w - backgroundSkinX - backgroundSkinX,
                               h - backgroundSkinY - backgroundSkinY);
        }

        updateThumbPosition(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false while disabled lets the events go elsewhere. Returning true keeps the
        // rest of the gesture coming here.
        if (touchEnabled && isEnabled())
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    setPressed(true);

                    // The value is captured only when none is held, so a later DOWN keeps the
                    // first captured value.
                    if (commitOnRelease && (keyDownProgress == -1))
                        keyDownProgress = getProgress();

                    onTouchStart();

                    // Drag modes anchor lastTouch at the down y, so the first call moves nothing;
                    // seekToTouch jumps straight to the touched point.
                    if (fineDragMode)
                    {
                        lastTouch       = event.getY();
                        dragProgress    = getProgress();
                        dragFine(event);
                    }
                    else if (preciseTouchMode || jumpMode)
                    {
                        lastTouch       = event.getY();
                        dragProgress    = getProgress();
                        dragTrack(event);
                    }
                    else
                    {
                        seekToTouch(event);
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    if (fineDragMode)
                    {
                        dragFine(event);
                    }
                    else if (preciseTouchMode || jumpMode)
                    {
                        dragTrack(event);
                    }
                    else
                    {
                        seekToTouch(event);
                    }

                    disallowParentIntercept();

                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    // With commitOnRelease, the progress captured at touch down is issued again,
                    // and the release position is not processed.
                    if (commitOnRelease && (keyDownProgress != -1))
                        setProgressFromUser(keyDownProgress, true);
                    else if (fineDragMode)
                    {
                        dragFine(event);
                    }
                    else if (preciseTouchMode || jumpMode)
                    {
                        dragTrack(event);
                    }
                    else
                    {
                        seekToTouch(event);
                    }

                    keyDownProgress = -1;

                    onTouchEnd();

                    setPressed(false);

                    invalidate();

                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                {
                    onTouchEnd();

                    setPressed(false);

                    invalidate();

                    break;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Hook for custom touch processing, executed when the thumb is released
     * but after any processing is performed.
     */
    public void onTouchEnd()
    {
    }

    /**
     * Called when the thumb is moved to "position", a value between 0 and 1.0.
     *
     * @param h           The bar height.
     * @param d           The thumb drawable.
     * @param position    The thumb position (0-1.0).
     */
    public void layoutThumb(int h, Drawable d, float position)
    {
        int   w             = getWidth();

        // The thumb is a w by w square, and thumbOffset is set to w/2. The (1 - position) term
        // puts max at the top: position 1 gives thumbPos 0.
        int   top           = 0;
        // 0 is at the bottom, so the position is measured from the top inverted
        int   thumbPos      = (int)((1.0f - position) *
                (h - paddingTop - paddingBottom - w + 2 * (thumbOffset = (w / 2))));

        d.setBounds(top, thumbPos, top + w, thumbPos + w);
    }

    /**
     * Set the drawable used to skin the background of the seekbar.
     *
     * @param d The skin drawable.
     */

    public void setBackgroundSkin(Drawable d)
    {
        backgroundSkin = d;
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        updateThumbState();
    }

    /**
     * Sets the increment to use when the user presses an arrow key.
     *
     * @param increment The increment to add or subtract when the user
     *                  presses a key.
     */
    public void setKeyProgressIncrement(int increment)
    {
        // Only the magnitude is stored; the key decides the direction.
        keyProgressIncrement = (increment < 0) ? -increment: increment;
    }

    /**
     * Set the long-side padding factor. Specifically, set the factor by which to multiply
     * the current view width in order to calculate the vertical padding of the
     * background skin drawable.
     *
     * @param factor The long-side padding factor.
     */
    public void setLongSideSkinPaddingFactor(float factor)
    {
        longSideSkinPaddingFactor = factor;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setMax(int max)
    {
        super.setMax(max);

        // The increment is re-derived when it is 0 or gives more than 20 steps. Example: max 1000
        // with step 1 gives 50. A larger existing step is kept.
        if ((keyProgressIncrement == 0) || (getMax() / keyProgressIncrement > 20))
        {
            setKeyProgressIncrement(Math.max(1, Math.round((float)getMax() / 20)));
        }
    }

    @Override
    public void setSecondaryActive(boolean secondaryActive)
    {
        super.setSecondaryActive(secondaryActive);

        updateThumbState();
    }

    /**
     * Set the short-side padding factor. Specifically, set the factor by which to multiply
     * the current view width in order to calculate the horizontal padding of the
     * background skin drawable.
     *
     * @param factor The short-side padding factor.
     */
    public void setShortSideSkinPaddingFactor(float factor)
    {
        shortSideSkinPaddingFactor = factor;
    }

    /**
     * Set the thumb to be associated with disabled-state rendering.
     *
     * @param d The thumb drawable.
     */
    public void setThumbDisabled(Drawable d)
    {
        thumbDisabled = d;

        updateThumbState();
    }

    /**
     * Sets the vertical offset applied when drawing the thumb.
     *
     * @param offset The thumb offset.
     */
    public void setThumbOffset(int offset)
    {
        thumbOffset = offset;

        invalidate();
    }

    /**
     * Set the thumb to be associated with primary-state rendering.
     *
     * @param d The thumb drawable.
     */
    public void setThumbPrim(Drawable d)
    {
        thumbPrim = d;

        updateThumbState();
    }

    /**
     * Set the thumb to be associated with secondary-state rendering.
     *
     * @param d The thumb drawable.
     */
    public void setThumbSec(Drawable d)
    {
        thumbSec = d;

        updateThumbState();
    }

    /**
     * Set the vertical padding factor. Specifically, set the factor by which to multiply
     * the current view width in order to calculate vertical padding. The Thumb and
     * Track drawables get set up within the padded region. Seek-to-touch functionality
     * is relative to this padding.
     *
     * @param factor The vertical padding factor.
     */
    public void setVerticalPaddingFactor(float factor)
    {
        verticalPaddingFactor = factor;
    }

    /** {@inheritDoc} */
    @Override
    public boolean verifyDrawable(Drawable who)
    {
        // Only the active thumb is accepted here, so invalidations from inactive thumbs depend on
        // super.
        return  (who == thumb) ||
                super.verifyDrawable(who);
    }

    /**
     * Converts the touch position into a progress value and issues a
     * user caused progress change.
     *
     * @param event The motion event.
     */
    private void seekToTouch(MotionEvent event)
    {
        float   offset;
        float   progress;
        int     h                   = getHeight();
        int     available           = h - paddingTop - paddingBottom;

        // Converts to distance from the bottom. Example: h 300 and y 100 give touch 200; with
        // padding 20 that maps to (200 - 20) / 260, about 0.69 of max.
        int     touch               = h - (int)event.getY();

        // A touch below the bottom padding gives 0, and one above the top padding gives max.
        // startOffset is added only inside the padded region.
        if (touch < paddingBottom)
        {
            offset      = 0.0f;
            progress    = 0.0f;
        }
        else if (touch > h - paddingTop)
        {
            offset      = 0.0f;
            progress    = 1.0f;
        }
        else
        {
            offset      = startOffset;
            progress    = (touch - paddingBottom) / (float)available;
      }

        progress = offset + progress * getMax();

        setProgressFromUser((int)progress, true);
    }

    /**
     * Updates the thumb positions using the current bounds.
     *
     * @param w The current view width.
     * @param h The current view height.
     */
    private void updateThumbPosition(int w, int h)
    {
        Drawable    d           = thumb;
        float       scale;
        int         max         = getMax();

        // A max of 0 would divide by zero, so the thumb is placed at the bottom.
        if (max > 0)
        {
            float   progress    = (float)getProgress();

            scale = progress / max;
        }
        else
        {
            scale = 0.0f;
        }

        if (d != null)
        {
            layoutThumb(h, d, scale);
        }
    }
}
