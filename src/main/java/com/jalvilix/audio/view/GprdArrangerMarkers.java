/*
 * Draws three beat-time markers over the arranger and scrolls the view to follow the middle one.
 * Start, middle and end times are held as floats starting at -1, and every setter of a time
 * requests a redraw. onDraw paints nothing until pixels per beat and totalPixelWidth are both
 * positive. drawMarkers shades the visible area before the start time and after the end time, then
 * draws each marker's line and, when thumbs are visible, its handle. Scrolling goes through
 * moveMiddleBeat and scheduleScroll, which store the target beat in pendingScroll and post
 * scrollToRunnable to apply it as a pixel scroll.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ArrangerMetrics;
import unnamed.DisplayInfo;

/**
 * Draws the start, middle and end markers of the arranger, with optional
 * thumbs and a shaded area outside the start/end range.
 */

public class GprdArrangerMarkers extends View {

	public void setThumbHeightFactor(float factor) {
		thumbHeightFactor = factor;
	}

	public int shadowColor; // color

	public void setShadowColor(int color) {
		shadowColor = color;
	}

	public Paint paint;

	public int startColor;

	public void setStartColor(int color) {
		startColor = color;
	}

	public int middleThumbColor;

	public void setMiddleThumbColor(int color) {
		middleThumbColor = color;
	}

	public int middleLineColor;

	public void setMiddleLineColor(int color) {
		middleLineColor = color;
	}

	public boolean markerThumbsVisible;

	public void setMarkerThumbsVisible(boolean visible) {
		// Skips the redraw when the value is unchanged.
		if (visible == markerThumbsVisible) {
			return;
		}
		markerThumbsVisible = visible;
		postInvalidate();
	}

	public float startBeatTime = -1.0f;

	/**
	 * @param time
	 *            Time position in units
	 */

	public void setStartBeatTime(double time) {
		startBeatTime = (float) time;
		postInvalidate();
	}

	/**
	 * @return Time position in units
	 */

	public double getStartBeatTime() {
		return startBeatTime;
	}

	public float middleBeatTime = -1.0f;

	/**
	 * Retrieve the raw marker position time in units
	 * 
	 * @return Time position in units
	 */

	public double getMiddleBeatTime() {
		return middleBeatTime;
	}

	/**
	 * Retrieve the current scroll position in pixels; falls back to the
	 * view's scroll position while none has been set.
	 */

	public int getXScrollPixel() {

		// scrollXPixel stays -1 until scrollToPixel has run.
		if (scrollXPixel >= 0) {
			return scrollXPixel;
		} else {
			return getScrollX();
		}
	}

	/**
	 * Set the raw marker position in units without scrolling.
	 * 
	 * @param beatTime
	 *            Time position in units
	 */

	public void setMiddleBeatTime(double beatTime) {
		moveMiddleBeat(beatTime, 0, false);
	}

	/**
	 * Motion 0 only stores the time and redraws; 1 scrolls only if the marker is outside the
	 * visible beats; 2 centres it. The lower scroll bound is beat 0 when limitedScroll is set,
	 * otherwise the current first visible beat, so then the view never moves left. The upper bound
	 * keeps the right edge inside totalPixelWidth.
	 */
	public void moveMiddleBeat(double newMiddleBeatTime, int motion, boolean limitedScroll) {

		middleBeatTime = (float) newMiddleBeatTime;
		// motion 1: scroll only when the marker leaves the visible range
		if (motion == 1) {
			int screenWidth = getWidth();
			if (screenWidth > 0) {
				float countInPixels = ArrangerMetrics.pixelsToBeats(screenWidth);
				float firstVisiblePos = ArrangerMetrics.pixelsToBeats(getXScrollPixel());
				float lastVisiblePos = firstVisiblePos + countInPixels;
				float screenPos = middleBeatTime;
				if (screenPos < firstVisiblePos + 0
						|| screenPos > lastVisiblePos) {
					// Example: with beats 0 to 16 visible and the marker at 20, the target is 20,
					// which puts the marker at the left edge if the upper bound allows.
					float startPos = (limitedScroll) ? 0 : firstVisiblePos;
					if (screenPos < startPos) {
						screenPos = startPos;
					}
					float maxScrollPos = ArrangerMetrics.pixelsToBeats(totalPixelWidth) - countInPixels;
					if (screenPos > maxScrollPos) {
						screenPos = maxScrollPos;
					}
					scheduleScroll(screenPos);
				}
			}

			// motion 2: center the view on the marker
		} else if (motion == 2) {
			int screenWidth = getWidth();
			if (screenWidth > 0) {
				float countInPixels = ArrangerMetrics.pixelsToBeats(screenWidth);
				float firstVisiblePos = ArrangerMetrics.pixelsToBeats(getXScrollPixel());
				// Example: 16 visible beats and the marker at 20 give a target of 12, which puts
				// the marker mid-screen.
				float screenPos = middleBeatTime - 0.5f * countInPixels;
				float startPos = (limitedScroll) ? 0 : firstVisiblePos;
				if (screenPos < startPos) {
					screenPos = startPos;
				}
				float maxScrollPos = ArrangerMetrics.pixelsToBeats(totalPixelWidth) - countInPixels;
				if (screenPos > maxScrollPos) {
					screenPos = maxScrollPos;
				}
				scheduleScroll(screenPos);
			}
		}
		postInvalidate();
	}

	public void scheduleScroll(float screenPos) {
		// A target equal to pendingScroll posts nothing; this also skips a first request for beat
		// 0, because pendingScroll starts at 0.
		if (screenPos != pendingScroll) {
			pendingScroll = screenPos;
			post(scrollToRunnable);
		}
	}

	public Runnable scrollToRunnable = new Runnable() {
		@Override
		public void run() {
			scrollToPosition(pendingScroll);
		}

	};

	public int scrollXPixel = -1;
	public float pendingScroll = 0;

	/**
	 * Records the pixel so getXScrollPixel stops falling back to the view's scroll; with snap,
	 * pendingScroll is resynced to the same spot in beats.
	 */
	public void scrollToPixel(int screenPos, boolean snap) {
		scrollTo(screenPos, 0);
		scrollXPixel = screenPos;
		if (snap) {
			pendingScroll = ArrangerMetrics.pixelsToBeats(screenPos);
		}
	}

	/**
	 * Reapplies the last recorded pixel scroll and resyncs pendingScroll from it.
	 */
	public Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollToPixel(scrollXPixel, true);
		}

	};

	/**
	 * Stays -1 until set; onDraw draws nothing while it is not positive, and it bounds how far
	 * moveMiddleBeat scrolls.
	 */
	public int totalPixelWidth = -1;

	public void scrollToPosition(float screenPos) {
		scrollToPixel(ArrangerMetrics.beatsToPixels(screenPos), false);
		// Stores the exact beat after scrollToPixel, which takes an int pixel and leaves
		// pendingScroll alone when snap is false.
		pendingScroll = screenPos;
	}

	public float endBeatTime = -1.0f;

	/**
	 * Retrieve the raw marker position in units
	 * 
	 * @return Time position in units
	 */

	public double getEndBeatTime() {
		return endBeatTime;
	}

	public void setEndBeatTime(double time) {
		endBeatTime = (float) time;
		postInvalidate();
	}

	public void setEndColor(int color) {
		endColor = color;
	}

	public int endColor;

	public void setMarkerLineStrokeWidth(float width) {
		markerLineStrokeWidth = width;
	}

	/**
	 * Default marker width is 2 pixels per 800 pixels of the screen's short side.
	 */
	public float markerLineStrokeWidth = DisplayInfo.shortSidePx / 800.0F * 2.0F;
	public float thumbHeightFactor = 0.2f;
	public final RectF thumbRect = new RectF();

	public GprdArrangerMarkers(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public GprdArrangerMarkers(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public static void drawEdgeLine(float markerPos, boolean isStart, float rangeThumbHeightFactor, float totalBeatWidth,
			float markerDrawWidth, float markerDrawHeight, Canvas canvas,
			Paint paint) {

		// Beat to pixel as in drawMarkers: markerPos times width over visible beats.
		float lineX = (float) ((double) markerPos * markerDrawWidth / totalBeatWidth);

		float outerThumbHeight = rangeThumbHeightFactor * markerDrawHeight;
		// The handle is a line whose stroke is half the handle height. Shifting it by half that
		// stroke puts it beside the marker: to the right at the top for the start, to the left at
		// the bottom for the end.
		float innerThumbWidth = outerThumbHeight * 0.5f;

		paint.setStrokeWidth(innerThumbWidth);

		if (isStart) {
			canvas.drawLine(lineX + innerThumbWidth * 0.5f, 0, lineX + innerThumbWidth * 0.5f, outerThumbHeight + 0, paint);
		} else {
			canvas.drawLine(lineX - innerThumbWidth * 0.5f, markerDrawHeight - outerThumbHeight, lineX - innerThumbWidth * 0.5f, markerDrawHeight, paint);
		}

	}

	public static void drawMarkerLine(float markerPos, float totalBeatWidth,
			float markerDrawWidth, float markerDrawHeight, Canvas canvas,
			Paint paint) {

		float baseY = markerDrawHeight * 0.5f;

		float lineX = (float) ((double) markerPos * markerDrawWidth / totalBeatWidth);
		// y1 is always 0 and y2 the full height, so the line spans the whole view.
		float y1 = baseY - 1 * baseY;
		float y2 = baseY - -1 * baseY;
		canvas.drawLine(lineX, y1, lineX, y2, paint);

	}

	public static void drawThumb(float markerPos, RectF thumbRect,
			float rangeThumbHeightFactor, float totalBeatWidth, float markerDrawWidth, float markerDrawHeight, Canvas canvas,
			Paint paint) {

		float baseY = markerDrawHeight * 0.5f;

		float lineX = (float) ((double) markerPos * markerDrawWidth / totalBeatWidth);

		float thumbHeight = markerDrawHeight * rangeThumbHeightFactor;
		float thumbHeight2 = 0.5f * thumbHeight;
		// The rounded rectangle is half as wide as it is tall and centred on the line at
		// mid-height. Its corner radius equals half its width, so both ends are fully round.
		float thumbWidth = thumbHeight * 0.25f;

		thumbRect.set(lineX - thumbWidth, baseY - thumbHeight2, lineX
				+ thumbWidth, baseY + thumbHeight2);
		canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, paint);

	}

	/**
	 * Fills the range between two beat times with a single wide stroke.
	 */
	public static void drawRangeLine(float startBeatTime, float endBeatTime, float totalBeatWidth, float markerDrawWidth, float markerDrawHeight, Canvas canvas,
			Paint paint) {

		// Both times are clamped to 0 through markerDrawWidth before conversion; an empty or
		// reversed range draws nothing.
		if (startBeatTime < 0) {
			startBeatTime = 0;
		} else if (startBeatTime > markerDrawWidth) {
			startBeatTime = markerDrawWidth;
		}

		if (endBeatTime < 0) {
			endBeatTime = 0;
		} else if (endBeatTime > markerDrawWidth) {
			endBeatTime = markerDrawWidth;
		}

		if (startBeatTime >= endBeatTime) {
			return;
		}

		float lineX1 = (float) ((double) startBeatTime * markerDrawWidth / totalBeatWidth);
		float lineX2 = (float) ((double) endBeatTime * markerDrawWidth / totalBeatWidth);

		float lineWidth = lineX2 - lineX1;
		if (lineWidth <= 0) {
			return;
		}

		// A vertical line centred in the range, with a stroke as wide as the range, fills it:
		// beats 2 to 6 on 800 pixels showing 16 beats give x 100 to 300, a 200-wide stroke at x
		// 200.
		paint.setStrokeWidth(lineWidth);
		canvas.drawLine(lineX1 + lineWidth * 0.5f, 0, lineX1 + lineWidth * 0.5f, markerDrawHeight, paint);

	}

	public final void drawMarkers(Canvas canvas) {

		Paint paint = this.paint;

		int screenWidth = getWidth();
		int screenHeight = getHeight();

		float totalBeatWidth = ArrangerMetrics.pixelsToBeats(screenWidth);
		float viewportStartBeatTime = ArrangerMetrics.pixelsToBeats(getScrollX());
		float viewportEndBeatTime = viewportStartBeatTime + totalBeatWidth;

		float markerLineWidth = markerLineStrokeWidth;

		// thumbHeight is the edge handle's width (half of factor times height, in pixels)
		// converted to beats, and thumbWidth2 is the middle handle's half-width. Both widen the
		// visibility tests, so handles reaching into view are still drawn.
		float thumbHeight = ArrangerMetrics.pixelLengthToBeats(thumbHeightFactor * screenHeight * 0.5f);
		float thumbWidth2 = thumbHeight * 0.5f;

		boolean drawThumbs = markerThumbsVisible;

		paint.setColor(shadowColor);
		int val = paint.getAlpha();
		// Shading uses alpha 128 over the shadow colour, and the earlier alpha is restored
		// afterwards.
		paint.setAlpha(128);

		drawRangeLine(viewportStartBeatTime + 0, startBeatTime, totalBeatWidth, screenWidth, screenHeight, canvas, paint);
		drawRangeLine(endBeatTime, viewportEndBeatTime, totalBeatWidth, screenWidth, screenHeight, canvas, paint);

		paint.setAlpha(val);

		float startMarkerBeatTime = startBeatTime;
		paint.setColor(startColor);

		if (drawThumbs
				&& startMarkerBeatTime + thumbHeight >= viewportStartBeatTime
				&& startMarkerBeatTime <= viewportEndBeatTime) {
			drawEdgeLine(startMarkerBeatTime, true, thumbHeightFactor,
					totalBeatWidth, screenWidth, screenHeight, canvas, paint);
		}

		// drawEdgeLine leaves its own stroke width on the paint, so the marker width is set again
		// before each line.
		paint.setStrokeWidth(markerLineWidth);

		if (startMarkerBeatTime >= viewportStartBeatTime
				&& startMarkerBeatTime <= viewportEndBeatTime) {
			drawMarkerLine(startMarkerBeatTime, totalBeatWidth, screenWidth,
					screenHeight, canvas, paint);
		}

		float endMarkerBeatTime = endBeatTime;
		paint.setColor(endColor);

		if (drawThumbs && endMarkerBeatTime >= viewportStartBeatTime
				&& endMarkerBeatTime - thumbHeight <= viewportEndBeatTime) {
			drawEdgeLine(endMarkerBeatTime, false, thumbHeightFactor,
					totalBeatWidth, screenWidth, screenHeight, canvas, paint);
		}

		paint.setStrokeWidth(markerLineWidth);

		if (endMarkerBeatTime >= viewportStartBeatTime
				&& endMarkerBeatTime <= viewportEndBeatTime) {
			drawMarkerLine(endMarkerBeatTime, totalBeatWidth, screenWidth,
					screenHeight, canvas, paint);
		}

		float markerPos = middleBeatTime;

		// The middle handle is filled, then the style returns to stroke for its line.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		paint.setColor(middleThumbColor);

		if (drawThumbs && markerPos + thumbWidth2 >= viewportStartBeatTime
				&& markerPos - thumbWidth2 <= viewportEndBeatTime) {
			drawThumb(markerPos, thumbRect, thumbHeightFactor, totalBeatWidth,
					screenWidth, screenHeight, canvas, paint);
		}

		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(middleLineColor);
		paint.setStrokeWidth(markerLineWidth);

		if (markerPos >= viewportStartBeatTime
				&& markerPos <= viewportEndBeatTime) {
			drawMarkerLine(markerPos, totalBeatWidth, screenWidth, screenHeight,
					canvas, paint);
		}

	}

	public final void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (ArrangerMetrics.getPixelsPerBeat() > 0.0 && totalPixelWidth > 0) {
			drawMarkers(canvas);
		}
	}

}
