/*
 * Draws a zoomed, step-style waveform around a center position in a ParameterSource. Values from
 * scale() are plotted outward from the middle column: the right half starts at the primary center
 * and steps forward, and the left half starts at the secondary center and steps backward. mirror
 * and centerPriority change these directions and offsets. The window width is waveSegmentSize,
 * scaled by the source's getMaxValue() relative to 44100 and cached until the source or size
 * setting changes. With no source only scale lines are drawn. When the view is seekable,
 * horizontal drags move both centers, clamped to the source's getMinValue() bound, and report the
 * change to OnCenterPosChangeListener; two quick taps fire OnDoubleClickListener.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ButtonDrawables;
import unnamed.DisplayInfo;
import unnamed.ElapsedTimer;
import unnamed.ParameterSource;

public class WaveformDetailVisualizer extends View {

  public interface OnDoubleClickListener {
    void onDoubleClick(WaveformDetailVisualizer me);
  }

  public interface OnCenterPosChangeListener {
    void onCenterPosChanged(WaveformDetailVisualizer me, float centerPos);
  }

  public Drawable overlayMask;
  public ParameterSource sampleBuffer;

  /**
   * A negative center means unset. If both centers are negative, only the scales are drawn.
   */
  public float primaryCenterPos = -1;
  public float secondaryCenterPos = -1;
  /**
   * 2 shifts the right half one position later; 1 shifts the left half one position earlier.
   */
  public int centerPriority = 0;
  /**
   * 2 draws the right half backward from the secondary center; 1 draws the left half forward from
   * the center.
   */
  public int mirror = 0;
  /**
   * setWaveSegmentSize keeps this value even, so the window splits into two equal halves.
   */
  public int waveSegmentSize = 200;
  /**
   * cached
   */
  public int cachedWaveSegmentSize = -1;
  public int channel = 0;

  public OnDoubleClickListener onDoubleClickListener;
  public OnCenterPosChangeListener onCenterPosChangeListener;
  /**
   * These timers exist only while a double-click listener is set. Without them, drags are not
   * throttled and taps are not detected.
   */
  public ElapsedTimer tapTimer;
  public ElapsedTimer dragTimer;

  /**
   * sub-sample remainder of the touch scroll
   */
  public float fractionalOffset = 0;
  /**
   * Holds the x of the last handled touch event, so each scroll step uses only the movement since
   * then.
   */
  public float touchStartX;

  public boolean seekable;

  public Paint paint;
  public int primaryWaveformColor;
  public int secondaryWaveformColor;
  public int centerScaleColor;
  public int scaleColor;
  public int secondaryScaleColor;

  public float strokeWidth = DisplayInfo.shortSidePx / 800f;

  public static void drawCenterLine(float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {
    float midHeight = viewHeight * 0.5f;
    canvas.drawLine(padding, midHeight, viewWidth - padding, midHeight, paint);
  }

  /**
   * With height 200 and padding 10, the lines sit 45 px above and below the middle, at 55 and 145,
   * which is where values of ±0.5 plot. The stroke width is halved here (at least 1), and callers
   * restore it afterward.
   */
  public static void drawEdgeLines(float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {
    float midHeight = viewHeight * 0.5f;
    float scaleHeight = (midHeight - padding) * 0.5f;
    float strokeWidth = paint.getStrokeWidth();
    if ((strokeWidth *= 0.5f) < 1) {
      strokeWidth = 1;
    }
    paint.setStrokeWidth(strokeWidth);
    canvas.drawLine(padding, midHeight - scaleHeight, viewWidth - padding, midHeight - scaleHeight, paint);
    canvas.drawLine(padding, midHeight + scaleHeight, viewWidth - padding, midHeight + scaleHeight, paint);
  }

  /**
   * x is computed in double. With width 420, padding 10 and 200 samples, x = 100 maps to 10 +
   * 100*400/200 = 210, the center. A value of 1 reaches the top padding and -1 the bottom padding.
   */
  public static void drawWaveSegment(float sampleX1, float sampleY1, float sampleX2, float sampleY2, float numSamples, float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {
    float viewMidY = viewHeight * 0.5f;
    float viewDiamY = viewMidY - padding;
    double viewDiamX = viewWidth - padding - padding;
    float viewX1 = padding + (float) (sampleX1 * viewDiamX / numSamples);
    float viewX2 = padding + (float) (sampleX2 * viewDiamX / numSamples);
    float viewY1 = viewMidY - (sampleY1 * viewDiamY);
    float viewY2 = viewMidY - (sampleY2 * viewDiamY);
    canvas.drawLine(viewX1, viewY1, viewX2, viewY2, paint);
  }

  /**
   * Example: a getMaxValue() of 48000 with size 200 gives 9600000/44100 = 217 by integer division,
   * rounded down to the even 216. When there is no source, or the value is exactly 44100,
   * waveSegmentSize is used. The result is cached even without a source, so setFloatBufferCursor
   * must reset it.
   */
  private int getDynamicWaveSegmentSize() {

    int dynamicWaveSegmentSize = cachedWaveSegmentSize;

    if (dynamicWaveSegmentSize == -1) {
      ParameterSource cursor = sampleBuffer;
      if (cursor != null) {
        int bufSize = cursor.getMaxValue();
        if (bufSize != 44100) {
          dynamicWaveSegmentSize = bufSize * waveSegmentSize / 44100;
          dynamicWaveSegmentSize -= (dynamicWaveSegmentSize % 2);
          cachedWaveSegmentSize = dynamicWaveSegmentSize;
        }
      }
      if (cachedWaveSegmentSize == -1) {
        cachedWaveSegmentSize = dynamicWaveSegmentSize = waveSegmentSize;
      }
    }

    return dynamicWaveSegmentSize;
  }

  public final void drawStaticWaveform(Canvas canvas) {

    Paint paint = this.paint;
    float padding = ButtonDrawables.getPadding();
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    float strokeWidth = this.strokeWidth;

    paint.setStrokeWidth(strokeWidth);
    paint.setColor(scaleColor);

    drawCenterLine(viewWidth, viewHeight, padding, canvas, paint);
    paint.setColor(secondaryScaleColor);
    drawEdgeLines(viewWidth, viewHeight, padding, canvas, paint);

    paint.setStrokeWidth(strokeWidth);
  }

  /**
   * Requires a non-null source, which onDraw checks before calling this method.
   */
  public final void drawBufferWaveform(Canvas canvas) {

    ParameterSource cursor = sampleBuffer;

    Paint paint = this.paint;
    float padding = ButtonDrawables.getPadding();
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    int channel = this.channel;
    int loopStartPoint = cursor.getMinValue();
    int numSamples = getDynamicWaveSegmentSize();
    int halfNumSamples = numSamples >> 1;
    float strokeWidth = this.strokeWidth;

    paint.setStrokeWidth(strokeWidth);
    paint.setColor(centerScaleColor);

    // A full-height vertical line at the middle column marks the center position.
    drawWaveSegment(numSamples * 0.5f, 1, numSamples * 0.5f, -1 ,numSamples, viewWidth, viewHeight, padding, canvas, paint);

    paint.setColor(scaleColor);

    drawCenterLine(viewWidth, viewHeight, padding, canvas, paint);
    paint.setColor(secondaryScaleColor);
    drawEdgeLines(viewWidth, viewHeight, padding, canvas, paint);

    // Restores the width halved by drawEdgeLines, so waveform lines use the full width.
    paint.setStrokeWidth(strokeWidth);

    float centerPos1 = primaryCenterPos;
    float centerPos2 = secondaryCenterPos;

    if (centerPos1 < 0 && centerPos2 < 0) {
      return;
    }

    float centerPos;

    // With only the primary center set, it also serves as the left half's start. With both set,
    // the right half starts at the primary center and the left half at the secondary center.
    if (centerPos2 < 0) { // only the first one is set
      centerPos = centerPos1;
      centerPos2 = centerPos1;
    }
    else if (centerPos1 < 0) { // only the second one is set
      centerPos = centerPos2;
    }
    else {
      centerPos = centerPos1;
    }

    paint.setColor(primaryWaveformColor);

    // Values at centerPos2 - i are placed at columns halfNumSamples + i, mirroring the left half
    // onto the right.
    if (mirror == 2) {
      for (int i = 0; i < halfNumSamples; i++) {
        float startPoint = centerPos2 - i;
        int viewOffset = halfNumSamples + i;
        float sample = cursor.scale(startPoint, channel, true);
        // Each pass draws a one-column flat step and then a vertical riser to the next value,
        // giving a step plot.
        drawWaveSegment(viewOffset, sample, viewOffset + 1, sample, numSamples, viewWidth, viewHeight, padding, canvas, paint);
        if (startPoint - 1 < 0) {
          break;
        }
        drawWaveSegment(viewOffset + 1, sample, viewOffset + 1, cursor.scale(startPoint - 1, channel, true), numSamples, viewWidth, viewHeight, padding, canvas, paint);
      }
    }
    else {

      boolean backward = centerPriority == 2;

      for (int i = 0; i < halfNumSamples; i++) {

        // Example: with center 1000 and i = 0, the step shows the value at 1000 and the riser goes
        // to 1001. With priority 2 these become 1001 and 1002.
        float startPoint1 = centerPos + i;
        float startPoint2 = startPoint1 + 1;

        if (backward) {
          startPoint1 = startPoint2;
          startPoint2 += 1;
        }

        // Drawing stops once a position would pass getMinValue() - 1.
        int loopEndPoint = loopStartPoint;

        if (startPoint1 > loopEndPoint -1) {
          break;
        }

        int viewOffset = halfNumSamples + i;
        float sample = cursor.scale(startPoint1, channel, true);
        drawWaveSegment(viewOffset, sample, viewOffset + 1, sample, numSamples, viewWidth, viewHeight, padding, canvas, paint);
        if (startPoint2 > loopEndPoint - 1) {
          break;
        }

        drawWaveSegment(viewOffset + 1, sample, viewOffset + 1, cursor.scale(startPoint2, channel, true), numSamples, viewWidth, viewHeight, padding, canvas, paint);
      }
    }

    paint.setColor(secondaryWaveformColor);

    // The left half shows values at centerPos + i, stepping leftward from the middle column, as a
    // mirror of the right half.
    if (mirror == 1) {
      for (int i = 0; i < halfNumSamples; i++) {
        float startPoint = centerPos + i;
        int viewOffset = halfNumSamples - i;
        float sample = cursor.scale(startPoint, channel, true);
        drawWaveSegment(viewOffset, sample, viewOffset - 1, sample, numSamples, viewWidth, viewHeight, padding, canvas, paint);
        if (startPoint + 1 > loopStartPoint - 1) {
          break;
        }
        drawWaveSegment(viewOffset - 1, sample, viewOffset - 1, cursor.scale(startPoint + 1, channel, true), numSamples, viewWidth, viewHeight, padding, canvas, paint);
      }
    }
    else {

      boolean backward = centerPriority == 1;

      for (int i = 0; i < halfNumSamples; i++) {

        // Positions count down from centerPos2. Priority 1 starts one earlier, and drawing stops
        // before any negative position.
        float startPoint1 = centerPos2 - i;
        float startPoint2 = startPoint1 - 1;

        if (backward) {
          startPoint1 = startPoint2;
          startPoint2 -= 1;
        }

        if (startPoint1 < 0) {
          break;
        }

        int viewOffset = halfNumSamples - i;
        float sample = cursor.scale(startPoint1, channel, true);
        drawWaveSegment(viewOffset, sample, viewOffset - 1, sample, numSamples, viewWidth, viewHeight, padding, canvas, paint);
        if (startPoint2 < 0) {
          break;
        }
        drawWaveSegment(viewOffset - 1, sample, viewOffset - 1, cursor.scale(startPoint2, channel, true), numSamples, viewWidth, viewHeight, padding, canvas, paint);
      }
    }
  }

  public final void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(false);
    paint.setStyle(Paint.Style.STROKE);
  }

  public final void resetWaveSegmentSize() {
    cachedWaveSegmentSize = -1;
  }

  /**
   * The drag delta becomes a sample offset: with 200 samples, width 400 and dX = +10, dS =
   * 200*(-4.5)/400 = -2.25, so the center moves back 2 and -0.25 is carried in fractionalOffset.
   * The carried remainder stays in [-0.5, 0.5), so slow drags of a fraction of a sample per event
   * still build up. Dragging right moves the center backward.
   */
  public final void scrollByTouch(MotionEvent event) {
    float newCenterPos = primaryCenterPos;
    float dX = event.getX() - touchStartX;
    touchStartX = event.getX();
    int viewWidth = this.getWidth();
    int numSamples = getDynamicWaveSegmentSize();
    float dS = numSamples * (-dX * 0.45f) / viewWidth;
    float fracDiff = fractionalOffset + dS;
    int diff = 0;
    while(fracDiff >= 0.5f) {
      diff++;
      fracDiff -= 1;
    }
    while(fracDiff < -0.5f) {
      diff--;
      fracDiff += 1;
    }
    fractionalOffset = fracDiff;
    newCenterPos += diff;
    // This compares the rounded step before clamping, so a drag past either end still calls
    // setCenterPos and the listener with the clamped value.
    if (newCenterPos != primaryCenterPos) {
      ParameterSource cursor = sampleBuffer;
      int bufSize = cursor.getMinValue();
      if (newCenterPos > bufSize -1) {
        newCenterPos = bufSize -1;
      }
      else if (newCenterPos < 0) {
        newCenterPos = 0;
      }
      setCenterPos(newCenterPos);
      OnCenterPosChangeListener ocpcl = onCenterPosChangeListener;
      if (ocpcl != null) {
        ocpcl.onCenterPosChanged(this, newCenterPos);
      }
    }
  }

  public WaveformDetailVisualizer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public WaveformDetailVisualizer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  /**
   * No redraw is requested; the new value shows on the next draw.
   */
  public void setCenterPriority(int centerPriority) {
    this.centerPriority = centerPriority;
  }

  public void setMirror(int mirror) {
    this.mirror = mirror;
    invalidate();
  }

  public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
    this.onDoubleClickListener = onDoubleClickListener;
    if (onDoubleClickListener != null) {
      this.tapTimer = new ElapsedTimer();
      this.dragTimer = new ElapsedTimer();
    }
    else {
      dragTimer = null;
      tapTimer = null;
    }
  }

  public void setOnCenterPosChangeListener(OnCenterPosChangeListener onCenterPosChangeListener) {
    this.onCenterPosChangeListener = onCenterPosChangeListener;
  }

  public void setCurrentCh(int ch) {
    if (ch != channel) {
      channel = ch;
      invalidate();
    }
  }

  /**
   * Sets both centers, so the two halves start from the same position.
   */
  public void setCenterPos(float position) {
    primaryCenterPos = position;
    secondaryCenterPos = position;
    invalidate();
  }

  public void setCenterPos1(float position) {
    primaryCenterPos = position;
    invalidate();
  }

  public void setCenterPos2(float position) {
    secondaryCenterPos = position;
    invalidate();
  }

  public void setFloatBufferCursor(ParameterSource cursor) {
    this.sampleBuffer = cursor;
    // The cached window size depends on the source's getMaxValue(), so it must be recomputed.
    resetWaveSegmentSize();
    invalidate();
  }

  public void setSeekable(boolean seekable) {
    this.seekable = seekable;
  }

  public void setWaveSegmentSize(int size) {
    // Rounds down to an even value: 201 becomes 200.
    this.waveSegmentSize = size - (size % 2);
    resetWaveSegmentSize();
    invalidate();
  }

  public void setPrimaryWaveformColor(int color) {
    primaryWaveformColor = color;
  }

  public void setSecondaryWaveformColor(int color) {
    secondaryWaveformColor = color;
  }

  public void setCenterScaleColor(int color) {
    centerScaleColor = color;
  }

  public void setScaleColor(int color) {
    scaleColor = color;
  }

  public void setSecondaryScaleColor(int color) {
    secondaryScaleColor = color;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    ParameterSource cursor = sampleBuffer;
    if (cursor == null) {
      drawStaticWaveform(canvas);
    }
    else {
      drawBufferWaveform(canvas);
    }
    Drawable overlayMask = this.overlayMask;
    if (overlayMask != null) {
      overlayMask.draw(canvas);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldW, int oldH) {
    Drawable overlayMask = this.overlayMask;
    if (overlayMask != null) {
      overlayMask.setBounds(0, 0, w, h);
    }
  }

  public void setOverlayMask(Drawable drawable) {
    overlayMask = drawable;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Returning false leaves the event unconsumed, so it can go to other handlers.
    if (!seekable) {
      return false;
    }

    if (!isEnabled()) {
      return false;
    }

    ParameterSource cursor = sampleBuffer;
    if (cursor == null) {
      return false;
    }

    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN:
        if (dragTimer != null) {
          dragTimer.restart();
        }
        setPressed(true);
        // touchStartX is set to the current x before scrolling, so dX is 0 and the carried
        // remainder alone cannot reach ±0.5; the center does not move.
        touchStartX = event.getX();
        scrollByTouch(event);
        invalidate();
        return true;

      case MotionEvent.ACTION_MOVE:
        ElapsedTimer dragTimer = this.dragTimer;
        if (dragTimer != null) {
          // Moves in the first 75 ms after the down event are ignored. touchStartX is not updated
          // meanwhile, so that movement is applied by the first move processed afterward.
          if (dragTimer.elapsedMillis() < 75) {
            return true;
          }
        }
        scrollByTouch(event);
        invalidate();
        return true;

      case MotionEvent.ACTION_UP:
        ElapsedTimer tapTimer = this.tapTimer;
        dragTimer = this.dragTimer;
        if (tapTimer != null && dragTimer != null) {
          // A release within 75 ms of the down event counts as a tap. If the previous tap
          // restarted tapTimer less than 180 ms ago, it is a double click; otherwise this tap
          // restarts tapTimer. A tap returns without scrolling.
          if (dragTimer.elapsedMillis() < 75) {
            if (tapTimer.elapsedMillis() < 180) {
              OnDoubleClickListener ondcl = onDoubleClickListener;
              if (ondcl != null) {
                ondcl.onDoubleClick(this);
              }
            }
            else {
              tapTimer.restart();
            }
            return true;
          }
        }
        // Applies the last movement before the press is released.
        scrollByTouch(event);
        setPressed(false);
        invalidate();
        return true;

      case MotionEvent.ACTION_CANCEL:
        // A cancel releases the press without applying any final movement.
        setPressed(false);
        invalidate();
        return true;

      default:
        return true;
    }
  }
}
