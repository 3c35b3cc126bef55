/*
 * Draws the arranger's beat grid over a linear layout's children and keeps its scroll bars and one
 * other view sized to match. draw renders the children and then, when the shared grid setting is
 * on, drawScale paints dashed lines at the grid step and solid lines at the bar step. Each step is
 * doubled until neighbouring lines are at least 54 pixels apart. onMeasure copies the measured
 * height to heightBar and heightTarget and the measured width to widthBar.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.ArrangerMetrics;
import unnamed.DisplayInfo;

public class GprdArrangerContent extends LinearLayout {

	/**
	 * Stroke scales with the screen's short side: 1 pixel per 800 pixels of it.
	 */
	public float scaleLineStrokeWidth = DisplayInfo.shortSidePx / 800.0F * 1.0F;
	public Paint paint;
	public GprdScrollBar heightBar = null;
	public LinearLayout heightTarget = null;
	public GprdScrollBar widthBar = null;
	public int majorColor;
	public int minorColor;

	public GprdArrangerContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public GprdArrangerContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public static void drawGridLines(float downBeatStep, float countInPixels, float pixelsPerUnit, float screenHeight, float lineHeight, float spaceHeight, Canvas canvas, Paint paint) {

		// Beats become pixels through width over visible beats; with 800 pixels showing 16 beats,
		// beat 4 lands at x = 200.
		float measureSpacePixels = (float) ((double) downBeatStep * pixelsPerUnit / countInPixels);
		float lineAndSpaceHeight = lineHeight + spaceHeight;

		// Draws one dash of lineHeight, then leaves a gap of spaceHeight, repeating to the bottom
		// of the view.
		for (float y = 0; y < screenHeight; y += lineAndSpaceHeight) {
			canvas.drawLine(measureSpacePixels, y, measureSpacePixels, y + lineHeight, paint);
		}

	}

	public static void drawLineAt(float beatStep, float countInPixels, float pixelsPerUnit, float screenHeight, Canvas canvas, Paint paint) {

		float x = (float) ((double) beatStep * pixelsPerUnit / countInPixels);
		canvas.drawLine(x, 0, x, screenHeight, paint);

	}

	public final void drawScale(Canvas canvas) {

		Paint paint = this.paint;

		int screenWidth = getWidth();
		int screenHeight = getHeight();

		float countInPixels = ArrangerMetrics.pixelsToBeats(screenWidth);
		float firstVisiblePos = ArrangerMetrics.pixelsToBeats(getScrollX());
		float lastVisiblePos = firstVisiblePos + countInPixels;

		int paintAlpha = paint.getAlpha();

		double stepBeat = ArrangerMetrics.getBeatsPerBar();
		// Returning on a non-positive step also keeps the doubling loop below from running
		// forever, since doubling zero never reaches 54 pixels.
		if (stepBeat <= 0) {
			return;
		}

		double stepMeasure = stepBeat;
		// Example: with 4 beats per bar at 7.5 pixels per beat a bar is 30 pixels, so the step
		// doubles once to 8 beats (60 pixels).
		while (ArrangerMetrics.beatsToPixels(stepMeasure) < 54) {
			stepMeasure *= 2;
		}

		double stepDownbeat = ArrangerMetrics.getGridBeats();
		// Same guard for the grid step before its doubling loop.
		if (stepDownbeat <= 0) {
			return;
		}
		double currentStep = stepDownbeat;
		while (ArrangerMetrics.beatsToPixels(currentStep) < 54) {
			currentStep *= 2;
		}

		// dashed grid lines, skipping those that fall on bar lines
		float barHeight = scaleLineStrokeWidth * 20;
		float spaceHeight = barHeight / 2;
		paint.setColor(majorColor);
		paint.setStrokeWidth(scaleLineStrokeWidth);
		paint.setAlpha(134);
		for (double i = currentStep; i <= lastVisiblePos; i += currentStep) {
			if (i >= firstVisiblePos) {
				// When the grid is no coarser than a bar, positions that fall on a bar line are
				// left to the solid pass below.
				if (stepDownbeat <= stepBeat && (i % stepMeasure == 0)) {
					continue;
				}
				drawGridLines((float) i, countInPixels, screenWidth, screenHeight, barHeight, spaceHeight, canvas, paint);
			}
		}

		// solid bar lines
		paint.setColor(minorColor);
		paint.setStrokeWidth(scaleLineStrokeWidth);
		paint.setAlpha(192);
		for (double i = stepMeasure; i <= lastVisiblePos; i += stepMeasure) {
			if (i >= firstVisiblePos) {
				// When the grid is coarser than a bar, bar lines on a dashed grid position are
				// skipped instead, so no position is drawn twice.
				if (stepDownbeat > stepBeat) {
					if (i % currentStep == 0) {
						continue;
					}
				}
				drawLineAt((float) i, countInPixels, screenWidth, screenHeight, canvas, paint);
			}
		}

		paint.setAlpha(paintAlpha);
	}

	/**
	 * Without willNotDraw cleared, a ViewGroup skips its own drawing and the grid would never
	 * appear.
	 */
	public final void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setStyle(Paint.Style.STROKE);
		setWillNotDraw(false); // override ViewGroup setting!
	}

	@Override
	public void draw(Canvas canvas) {
		// Children are drawn first so the grid lines land on top of them.
		super.draw(canvas);
		if (ArrangerMetrics.gridVisible) {
			drawScale(canvas);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int viewWidth = View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int viewHeight = View.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		ViewGroup.LayoutParams lp;
		if (heightBar != null) {
			lp = heightBar.getLayoutParams();
			if (viewHeight != lp.height) {
				lp.height = viewHeight;
				heightBar.setLayoutParams(lp);
			}
		}
		if (heightTarget != null) {
			lp = heightTarget.getLayoutParams();
			if (viewHeight != lp.height) {
				final ViewGroup.LayoutParams targetParams = lp;
				final LinearLayout target = heightTarget;
				// Unlike the two bars, the target's new height is posted and applied only after
				// this measure pass returns.
				post(new Runnable() {
					@Override
					public void run() {
						targetParams.height = viewHeight;
						target.setLayoutParams(targetParams);
					}
				});
			}
		}
		if (widthBar != null) {
			lp = widthBar.getLayoutParams();
			if (viewWidth != lp.width) {
				lp.width = viewWidth;
				widthBar.setLayoutParams(lp);
			}
		}

	}

	public void setScaleLineStrokeWidth(float strokeWidth) {
		scaleLineStrokeWidth = strokeWidth;
	}

}
