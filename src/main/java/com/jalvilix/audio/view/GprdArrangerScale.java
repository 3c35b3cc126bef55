/*
 * Builds a row of bar-number labels, one DynamicTextView per cell, from the shared beat metrics.
 * updateScale sizes each cell as a bar's pixel width times a power-of-two count and rebinds the
 * existing children. It builds any missing labels and posts their addition, or posts removal of
 * extra ones. It then records its inputs so an unchanged layout is skipped next time.
 * onSizeChanged drives it for every non-zero size.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvilix.android.common.view.DynamicTextView;

import unnamed.AppTheme;
import unnamed.ArrangerMetrics;
import unnamed.BaseScreen;

public class GprdArrangerScale extends FrameLayout {

	public GprdArrangerScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GprdArrangerScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Cached layout inputs; starting at -1 makes the first comparison report a change.
	 */
	public int lastWidth = -1;
	public int lastHeight = -1;
	public int lastCount = -1;
	public int lastScale = -1;
	public int lastCellWidth = -1;

	public final static float labelPaddingH = BaseScreen.scaleToDesign(1.5f);
	public final static float labelPaddingV = BaseScreen.scaleToDesign(1.2f);

	public static void styleLabel(DynamicTextView childLabel) {
		childLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		BaseScreen.setPaddingScaled(childLabel, labelPaddingH, labelPaddingV, 0, 0);
	}

	public static void bindLabel(DynamicTextView childLabel, int i, int scale) {
		childLabel.setBackgroundColor((i % 2 == 0) ? AppTheme.accentColors[1] : AppTheme.accentColors[4]);
		// Each label shows the first bar of its cell: with 4 bars per cell the labels read 1, 5,
		// 9.
		childLabel.setText(String.valueOf(i * scale + 1));
	}

	public final boolean isLayoutChanged(
		int viewWidth,
		int viewHeight,
		int sizeCount,
		int scaleCount,
		int cellWidth
	) {
		if (viewWidth != lastWidth ||
			viewHeight != lastHeight ||
			sizeCount != lastCount ||
			scaleCount != lastScale ||
			cellWidth != lastCellWidth
		) {
			return true;
		} else {
			return false;
		}
	}

	public synchronized void updateScale(int viewWidth, int viewHeight) {

		double scaleUnit = ArrangerMetrics.getPixelsPerBeat();
		double beatUnit = ArrangerMetrics.getBeatsPerBar();

		// Only the value -1 counts as unset here.
		if (beatUnit == -1 || scaleUnit == -1) {
			return;
		}

		float desiredCellWidth = (float) (scaleUnit * beatUnit);
		int scaleCount = 1;
		// Doubles the bars per cell until a cell is at least twice the view height; with zero
		// height it stays 1. Example: 10 pixels per beat and 4 beats per bar make 40-pixel bars.
		// For height 50 the count goes 1, 2, 4, giving 160-pixel cells, and a 1000-pixel width
		// yields (int)(6.25 + 0.5) = 6 cells.
		while (scaleCount * desiredCellWidth < 2 * viewHeight && viewHeight > 0) {
			scaleCount *= 2;
		}
		float cellWidth = scaleCount * desiredCellWidth;
		int cellWidthInt = (int) (cellWidth + 0.5f);
		int sizeCount = (int) ((viewWidth / cellWidth) + 0.5f);

		if (!isLayoutChanged(viewWidth, viewHeight, sizeCount, scaleCount, cellWidthInt)) {
			return;
		}

		int childCount = getChildCount();
		int stopCount = childCount - sizeCount;

		// The array exists only when children are missing; new labels fill it in index order.
		final View[] newViews = (stopCount < 0) ? new View[-stopCount] : null;
		Context context = getContext();
		int newCount = 0;

		for (int i = 0; i < sizeCount; i++) {

			int childXPos = (int) (i * cellWidth + 0.5f);

			if (i < childCount) {

				DynamicTextView childLabel = (DynamicTextView) getChildAt(i);

				// adapt views
				bindLabel(childLabel, i, scaleCount);

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childLabel.getLayoutParams();
				lp.width = cellWidthInt;
				lp.leftMargin = childXPos;

				childLabel.setLayoutParams(lp);

			} else {

				// create views

				DynamicTextView childLabel = new DynamicTextView(context);

				styleLabel(childLabel);

				// bind views
				bindLabel(childLabel, i, scaleCount);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cellWidthInt, FrameLayout.LayoutParams.MATCH_PARENT);
				lp.leftMargin = childXPos;

				childLabel.setLayoutParams(lp);

				newViews[newCount++] = childLabel;

			}
		}

		// Adding and removing are posted, so the child count lags until the queue runs, while the
		// layout is already recorded as done.
		if (stopCount < 0) {
			post(new Runnable() {
				@Override
				public void run() {
					for (View child : newViews) {
						addView(child);
					}
				}
			});
		}

		if (stopCount > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					try {
						removeViews(sizeCount, stopCount);
					} catch (RuntimeException e) {
						// ignored
					}
				}
			});
		}

		storeLayout(viewWidth, viewHeight, sizeCount, scaleCount, cellWidthInt);
	}

	@Override
	public void onSizeChanged(int viewWidth, int viewHeight, int oldW, int oldH) {
		super.onSizeChanged(viewWidth, viewHeight, oldW, oldH);

		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		updateScale(viewWidth, viewHeight);
	}

	public final void storeLayout(
		int viewWidth,
		int viewHeight,
		int sizeCount,
		int scaleCount,
		int cellWidth
	) {

		lastWidth = viewWidth;
		lastHeight = viewHeight;
		lastCount = sizeCount;
		lastScale = scaleCount;
		lastCellWidth = cellWidth;

	}
}
