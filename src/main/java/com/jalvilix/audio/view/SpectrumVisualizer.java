/*
 * Draws one or two spectrum curves as polylines over a grid of scale lines, with an optional
 * overlay drawable on top. Callers hand in band arrays through setBands or setPrimaryBands, which
 * post a redraw when the array reference changes or a refresh is forced. onDraw then runs
 * drawSpectrum, which draws the scale first and then each array stretched across the padded width.
 * One Paint is shared by every step and its width and color are reset before each step. The band
 * stroke width is computed lazily and cleared on resize.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ButtonDrawables;
import unnamed.DisplayInfo;
import unnamed.MathTables2;

public class SpectrumVisualizer extends View {

  public Drawable overlayMask;

  public float[] primaryBands;
  public float[] secondaryBands;

  public int numScaleBands = 0;

  public Paint paint;
  public int backgroundColor;
  public int spectrumColor;
  public int secondarySpectrumColor;
  public int scaleColor;
  public int secondaryScaleColor;

  public float baseStrokeWidth = DisplayInfo.shortSidePx / 800f;
  public float bandStrokeWidth = -1;

  public static final float[] scaleTable = MathTables2.levelToPercent;

  /**
   * Maps sample index to x across the padded width, so the last index numSamples-1 falls short of
   * the right edge: with padding 10, width 210 and 4 samples, index 3 lands at 10 + 3*190/4 =
   * 152.5. The y value is looked up in scaleTable at index (int)(sampleY*1000), for example 250
   * for 0.25, so sampleY must keep that index inside the table. The result plus 0.5 is read as a
   * percent of the padded height, measured up from the bottom padding.
   */
  public static void drawBandSegment(float sampleX1, float sampleY1, float sampleX2, float sampleY2, int numSamples, float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {
    float viewMaxY = viewHeight - padding;
    float viewDiamY = viewMaxY - padding;
    float viewDiamX = viewWidth - padding - padding;
    float viewX1 = padding + (sampleX1 * viewDiamX / (float) numSamples);
    float viewX2 = padding + (sampleX2 * viewDiamX / (float) numSamples);
    float viewY1 = viewMaxY - ((scaleTable[(int) (sampleY1 * 1000f)] + 0.5f) / 100f * viewDiamY);
    float viewY2 = viewMaxY - ((scaleTable[(int) (sampleY2 * 1000f)] + 0.5f) / 100f * viewDiamY);
    canvas.drawLine(viewX1, viewY1, viewX2, viewY2, paint);
  }

  /**
   * Draws horizontal lines at the middle and at a quarter of the padded height above and below it.
   * Vertical lines sit at the centers of numScaleBands equal columns: with 190 px of width and 4
   * bands they are 47.5 apart, and the first is at padding+23.75. The last line, in
   * secondaryScaleColor, sits 15.4% of the height below the top padding.
   */
  public final void drawScaleLines(float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {

    float midHeight = viewHeight * 0.5f;
    float viewMaxY = viewHeight - padding;
    float viewDiamY = viewMaxY - padding;
    float scaleHeight = viewDiamY * 0.25f;
    float viewMaxX = viewWidth - padding;
    float viewDiamX = viewMaxX - padding;

    float strokeWidth = paint.getStrokeWidth();
    // Scale lines use half the current width, never under 1 px: a width of 1.35 halves to 0.675
    // and is raised to 1. The halved width stays on the paint, so callers must set their own width
    // afterward.
    if ((strokeWidth *= 0.5f) < 1) {
      strokeWidth = 1;
    }
    paint.setStrokeWidth(strokeWidth);

    paint.setColor(scaleColor);

    canvas.drawLine(padding, midHeight - scaleHeight, viewMaxX, midHeight - scaleHeight, paint);
    canvas.drawLine(padding, midHeight, viewMaxX, midHeight, paint);
    canvas.drawLine(padding, midHeight + scaleHeight, viewMaxX, midHeight + scaleHeight, paint);

    int numScaleBands = this.numScaleBands;

    if (numScaleBands > 0) {

      float scaleSpaceX = viewDiamX / (float) numScaleBands;
      float scaleOffsetX = scaleSpaceX * 0.5f;

      for (int i=0; i < numScaleBands; i++) {
        float scaleX = padding + scaleOffsetX + ((float) i * scaleSpaceX);
        canvas.drawLine(scaleX, padding, scaleX, viewMaxY, paint);
      }
    }

    paint.setColor(secondaryScaleColor);

    canvas.drawLine(padding, padding + (viewDiamY * 0.154f), viewMaxX, padding + (viewDiamY * 0.154f), paint);
  }

  /**
   * A null array counts as length 0. An array of length 1 draws nothing, because segments join
   * index i to i+1. Each array is stretched over its own length, so arrays of different lengths
   * share the full width.
   */
  public final void drawSpectrum(Canvas canvas) {

    float[] samples1 = primaryBands;
    float[] samples2 = secondaryBands;

    int numSamples1 = samples1 == null ? 0 : samples1.length;
    int numSamples2 = samples2 == null ? 0 : samples2.length;

    Paint paint = this.paint;
    float padding = ButtonDrawables.getPadding();
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    float strokeWidth = baseStrokeWidth;

    paint.setStrokeWidth(strokeWidth);

    drawScaleLines(viewWidth, viewHeight, padding, canvas, paint);

    // -1 marks the band width as not yet computed for the current size.
    if (bandStrokeWidth < 0) {
      computeBandStrokeWidth();
    }

    float bandStrokeWidth = this.bandStrokeWidth;

    if (numSamples1 > 0) {

      paint.setStrokeWidth(bandStrokeWidth);
      paint.setColor(spectrumColor);

      // Each pass draws the segment from sample i to sample i+1, so n samples give n-1 segments.
      for (int i = 0; i < numSamples1 - 1; i++) {
        int j = i + 1;
        drawBandSegment(i, samples1[i], j, samples1[j], numSamples1, viewWidth, viewHeight, padding, canvas, paint);
      }
    }

    if (numSamples2 > 0) {

      paint.setStrokeWidth(bandStrokeWidth);
      paint.setColor(secondarySpectrumColor);

      for (int i = 0; i < numSamples2 - 1; i++) {
        int j = i + 1;
        drawBandSegment(i, samples2[i], j, samples2[j], numSamples2, viewWidth, viewHeight, padding, canvas, paint);
      }
    }
  }

  public final void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(false);
    paint.setStyle(Paint.Style.STROKE);
  }

  public final void resetBandStrokeWidth() {
    bandStrokeWidth = -1;
  }

  public final void computeBandStrokeWidth() {
    // Band lines are 1.5 times the base width: a short side of 1080 px gives a base of 1.35 and a
    // band width of 2.025.
    bandStrokeWidth = baseStrokeWidth * 1.5f;
  }

  public SpectrumVisualizer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public SpectrumVisualizer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  /**
   * Only the array references are compared. If the caller refills the same arrays in place, no
   * redraw is posted unless forceRefresher is true. postInvalidate lets this run off the UI
   * thread.
   */
  public void setBands(float[] samples1, float[] samples2, boolean forceRefresher) {
    boolean needInvalidate = false;
    if (samples1 != primaryBands) {
      primaryBands = samples1;
      needInvalidate = true;
    }
    if (samples2 != secondaryBands) {
      secondaryBands = samples2;
      needInvalidate = true;
    }
    if (needInvalidate || forceRefresher) {
      postInvalidate();
    }
  }

  public void setNumScaleBands(int numScaleBands) {
    this.numScaleBands = numScaleBands;
  }

  public void setScaleColors(int primaryColor, int secondaryColor) {
    scaleColor = primaryColor;
    secondaryScaleColor = secondaryColor;
  }

  public void setSpectrumColor(int primaryColor) {
    spectrumColor = primaryColor;
  }

  public void setSecondarySpectrumColor(int secondaryColor) {
    secondarySpectrumColor = secondaryColor;
  }

  /**
   * Same reference check as setBands, applied to the primary array only.
   */
  public void setPrimaryBands(float[] samples, boolean forceRefresher) {
    if (samples != primaryBands) {
      primaryBands = samples;
      postInvalidate();
    }
    else if (forceRefresher) {
      postInvalidate();
    }
  }

  @Override
  public void setBackgroundColor(final int color) {
    super.setBackgroundColor(color);
    backgroundColor = color;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The mask is drawn after the spectrum so it stays on top.
    drawSpectrum(canvas);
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
    // Clearing the band width makes the next drawSpectrum compute it again.
    resetBandStrokeWidth();
  }

  public void setOverlayMask(Drawable drawable) {
    overlayMask = drawable;
  }
}
