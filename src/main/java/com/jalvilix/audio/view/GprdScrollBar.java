/*
 * Fills a linear layout with equal-weight child views that share thumbDrawable as background.
 * Their number comes from the bar's length over its thickness. Each non-zero size change posts
 * either adding the missing children or removing the extra ones from the end.
 */
package com.jalvilix.audio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GprdScrollBar extends LinearLayout {

	public GprdScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GprdScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Drawable thumbDrawable;

	@Override
	public void onSizeChanged(int viewWidth, int viewHeight, int oldW, int oldH) {
		super.onSizeChanged(viewWidth, viewHeight, oldW, oldH);

		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}

		boolean isVertical = (getOrientation() == VERTICAL);

		int sizeCount;
		if (isVertical) {
			// Example: a vertical bar 300 by 20 gives 300 / 1.3934426 / 20 ≈ 10.8, rounded to 11
			// children.
			sizeCount = (int) ((viewHeight / 1.3934426f / viewWidth) + 0.5f);
		} else {
			sizeCount = (int) ((viewWidth / 1.3934426f / viewHeight) + 0.5f);
		}

		int childCount = getChildCount();

		if (childCount > sizeCount) {
			int startPos = sizeCount;
			int stopCount = childCount - sizeCount;
			post(new Runnable() {
				@Override
				public void run() {
					try {
						removeViews(startPos, stopCount);
					} catch (RuntimeException e) {
						// ignored
					}
				}
			});
		} else if (childCount < sizeCount) {
			Context context = getContext();

			final View[] newViews = new View[sizeCount - childCount];
			for (int i = 0; i < newViews.length; i++) {
				View childView = new View(context);
				// Children read thumbDrawable when created, so changing the field later does not
				// reach existing ones.
				childView.setBackground(thumbDrawable);
				LayoutParams lp;
				if (isVertical) {
					// Zero length with weight 1 splits the bar evenly among the children.
					lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							0, 1.0f);
				} else {
					lp = new LayoutParams(0,
							LayoutParams.MATCH_PARENT, 1.0f);
				}
				childView.setLayoutParams(lp);
				newViews[i] = childView;
			}

			post(new Runnable() {
				@Override
				public void run() {
					for (View child : newViews) {
						addView(child);
					}
				}
			});
		}
	}

}
