/*
 * Draws a stereo phase scope: each right/left sample pair becomes a point, with the right value as
 * x and the left value as y, on a grid with a vertical axis and two diagonals. Points are not
 * drawn in onDraw; they are rendered into an offscreen bitmap, which onDraw copies to the screen
 * under the optional overlay mask. setSamples renders at once when the array changes. A resize
 * throws the bitmap away and schedules a new render through a RepeatingTimer whose tick callback
 * renders and then clears refreshTask. The bitmap is created lazily at the current view size and
 * freed on detach or resize.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ButtonDrawables;
import unnamed.DisplayInfo;
import unnamed.RepeatingTimer;
import unnamed.TickListener;

public class StereoPhaseScopeVisualizer extends View {

  public Drawable overlayMask;
  public BitmapDrawable bitmapOverlay;
  public Canvas bitmapCanvas;

  public float[][] samples;

  public Paint paint;
  public int backgroundColor;
  public int phaseColor;
  public int scaleColor;

  public float baseStrokeWidth = DisplayInfo.shortSidePx / 800f;
  public float phaseStrokeWidth = -1;

  public RepeatingTimer refreshTask = null;

  /**
   * Values of ±1 reach the padded edges, measured from the view center: with width 200 and padding
   * 10, sampleX 0.5 maps to 100 + 0.5*90 = 145. y is subtracted because canvas y grows downward.
   * Values beyond ±1 land in the padding or outside the view.
   */
  public static void drawPhasePoint(float sampleX, float sampleY, float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {
    float viewCenterX = viewWidth * 0.5f;
    float viewCenterY = viewHeight * 0.5f;
    float viewDiamX = viewCenterX - padding;
    float viewDiamY = viewCenterY - padding;
    float viewCoordX = viewCenterX + (sampleX * viewDiamX);
    float viewCoordY = viewCenterY - (sampleY * viewDiamY);
    canvas.drawPoint(viewCoordX, viewCoordY, paint);
  }

  /**
   * Draws the vertical axis and two diagonals through the center. Each diagonal's half-length is
   * scaled to the average of the half-extents gridX and gridY. For a 200x200 view with padding 10,
   * gridX = gridY = 90, gridS = 90/127.28 = 0.707 and the ends sit at 36.36 and 163.64, exactly 90
   * from the center. No horizontal line is drawn.
   */
  public static void drawScaleGrid(float viewWidth, float viewHeight, float padding, Canvas canvas, Paint paint) {

    float viewCenterX = viewWidth * 0.5f;
    float viewCenterY = viewHeight * 0.5f;

    float gridX = viewCenterX - padding;
    float gridY = viewCenterY - padding;
    float gridD = (float) Math.sqrt(gridX * gridX + gridY * gridY);
    float gridS = ((gridX + gridY) * 0.5f) / gridD;
    float gridXS = gridX * gridS;
    float gridYS = gridY * gridS;
    float gridLeftX = viewCenterX - gridXS;
    float gridLeftY = viewCenterY - gridYS;
    float gridRightX = viewCenterX + gridXS;
    float gridRightY = viewCenterY + gridYS;

    canvas.drawLine(gridLeftX, gridLeftY, gridRightX, gridRightY, paint);
    canvas.drawLine(viewCenterX, padding, viewCenterX, viewHeight - padding, paint);
    canvas.drawLine(gridRightX, gridLeftY, gridLeftX, gridRightY, paint);
  }

  public final void drawScale(Canvas canvas) {

    Paint paint = this.paint;
    float padding = ButtonDrawables.getPadding();
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    float strokeWidth = baseStrokeWidth;

    paint.setStrokeWidth(strokeWidth);
    paint.setColor(scaleColor);

    drawScaleGrid(viewWidth, viewHeight, padding, canvas, paint);

    paint.setStrokeWidth(strokeWidth);
  }

  /**
   * Needs samples[1] to be at least as long as samples[0], because both are indexed up to
   * samples[0].length. The grid is drawn again because renderBitmap has just cleared the bitmap.
   */
  public final void drawSamples(Canvas canvas) {

    float[] samplesL = samples[0];
    float[] samplesR = samples[1];

    int numSamples = samplesL.length;

    Paint paint = this.paint;
    float padding = ButtonDrawables.getPadding();
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    float strokeWidth = baseStrokeWidth;

    paint.setStrokeWidth(strokeWidth);
    paint.setColor(scaleColor);

    drawScaleGrid(viewWidth, viewHeight, padding, canvas, paint);

    if (phaseStrokeWidth < 0) {
      computePhaseStrokeWidth();
    }

    paint.setStrokeWidth(phaseStrokeWidth);
    paint.setColor(phaseColor);

    // skip samples when the buffer is large
    int hop = 1;
    // Limits the point count: 4096 samples with hop 4 give 1024 points, and 1024 to 2047 samples
    // with hop 2 give at most 1023.
    if (numSamples >= 2048) {
      hop = 4;
    }
    else if (numSamples >= 1024) {
      hop = 2;
    }

    for (int i=0; i < numSamples; i += hop) {
      drawPhasePoint(samplesR[i], samplesL[i], viewWidth, viewHeight, padding, canvas, paint);
    }
  }

  public final void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(false);
    paint.setStyle(Paint.Style.STROKE);
  }

  public final void resetStrokeWidth() {
    phaseStrokeWidth = -1;
  }

  /**
   * Static entry point used by refreshCallback to render this view.
   */
  public static void renderBitmapFor(StereoPhaseScopeVisualizer me) {me.renderBitmap();}

  /**
   * renderBitmap returns before allocating anything while the view has no size, because a bitmap
   * needs a nonzero width and height. The bitmap keeps the size it was created at until
   * releaseBitmap clears it.
   */
  public final void renderBitmap() {

    View me = this;
    int viewWidth = me.getWidth();
    int viewHeight = me.getHeight();

    if (viewWidth == 0 || viewHeight == 0) {
      return;
    }

    try {

      BitmapDrawable drawable;
      Canvas canvas;

      if ((drawable = bitmapOverlay) == null) {
        Bitmap image = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        drawable = new BitmapDrawable(getResources(), image);
        drawable.setBounds(new Rect(0, 0, me.getWidth(), me.getHeight()));
        canvas = new Canvas(image);
        bitmapCanvas = canvas;
        bitmapOverlay = drawable;
      }
      else {
        canvas = bitmapCanvas;
      }

      // Filling with the background color erases the previous frame before redrawing.
      canvas.drawColor(backgroundColor);

      if (samples != null) {
        drawSamples(canvas);
      }
      else {
        drawScale(canvas);
      }

      // A redraw is posted only when the view is not already marked dirty.
      if (!me.isDirty()) {
        me.postInvalidate();
      }
    }
    catch (RuntimeException e) {
      // ignore
    }
  }

  public final void computePhaseStrokeWidth() {
    // The width grows with the view width, relative to 259 px: with a base of 1.35 and a width of
    // 518, 1.35*1.5*2 = 4.05. It is computed only in drawSamples, after renderBitmap has checked
    // that the width is nonzero.
    phaseStrokeWidth = baseStrokeWidth * 1.5f * getWidth() / 259f;
  }

  /**
   * The fields are cleared before recycling, so the next renderBitmap allocates a fresh bitmap at
   * the current size. The isRecycled check keeps an image from being recycled twice.
   */
  public final void releaseBitmap() {
    BitmapDrawable drawable = bitmapOverlay;
    if (drawable != null) {
      bitmapOverlay = null;
      bitmapCanvas = null;
      Bitmap image = drawable.getBitmap();
      if (image != null && !image.isRecycled()) {
        image.recycle();
      }
    }
  }

  public StereoPhaseScopeVisualizer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public StereoPhaseScopeVisualizer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  public void setPhaseColor(int color) {
    phaseColor = color;
  }

  public void setScaleColor(int color) {
    scaleColor = color;
  }

  /**
   * If a timer is still pending it is flushed instead of a second one being created. The callback
   * sets refreshTask to null after rendering, so the next request builds a new timer.
   */
  public void requestRefresh() {
    RepeatingTimer refresher = refreshTask;
    if (refresher != null) {
      refresher.flush();
    }
    else {
      refreshTask = new RepeatingTimer(1, 1, refreshCallback);
    }
  }

  public TickListener refreshCallback = new TickListener() {
    @Override
    public void tick() {
      renderBitmapFor(StereoPhaseScopeVisualizer.this);
      refreshTask = null;
    }
  };

  /**
   * Renders right away on the calling thread. As in the spectrum view, only the reference is
   * compared, so a buffer refilled in place needs forceRefresher.
   */
  public void setSamples(float[][] samples, boolean forceRefresher) {
    if (samples != this.samples) {
      this.samples = samples;
      renderBitmap();
    }
    else if (forceRefresher) {
      renderBitmap();
    }
  }

  @Override
  public void setBackgroundColor(final int color) {
    super.setBackgroundColor(color);
    backgroundColor = color;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Frees the bitmap. A later setSamples or resize creates it again.
    releaseBitmap();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Before the first render there is no bitmap, and only the background shows.
    BitmapDrawable drawable = bitmapOverlay;
    if (drawable != null) {
      drawable.draw(canvas);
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
    // Order matters here: the width is recomputed for the new size, the bitmap at the old size is
    // dropped, and only then is a new render requested.
    resetStrokeWidth();
    releaseBitmap();
    requestRefresh();
  }

  public void setOverlayMask(Drawable drawable) {
    overlayMask = drawable;
  }
}
