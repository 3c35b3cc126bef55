/*
 * Places a value popup beside a VerticalSeekBar using TooltipPopup2 state. setTooltipText
 * positions it from the bar's screen rectangle and its thumb, and updateTooltipWidth sizes it from
 * the thumb width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

/**
 * Value bubble of a vertical seek bar, beside the thumb: left of the bar for style 0, right of it
 * otherwise.
 */
public class VerticalSeekBarTooltip extends TooltipPopup2 {
	public VerticalSeekBar bar;

	public VerticalSeekBarTooltip(Context context, View parent) {
		super(context, parent);
		// The parent must be a VerticalSeekBar, because any other view makes this cast throw.
		bar = (VerticalSeekBar) parent;
	}

	public void setTooltipText(String label) {
		if (parentView == null) return;

		Rect thumb = bar.getThumbBounds();
		Rect localPos = new Rect();
		bar.getGlobalVisibleRect(localPos);
		updateAnchorBounds();
		if (!shown) {
			tooltipView.setHeight(height);
			shown = true;
		}
		tooltipView.setText(label);
		tooltipView.measure(0, 0);
		int width = tooltipView.getMeasuredWidth();
		// Style 0 puts the popup's right edge on the bar's left edge: with the bar's left at 400,
		// anchorLeft 100 and a width of 60, x is 240.
		if (style == 0)
			tooltipView.setX(localPos.left - anchorLeft - width);
		else
			tooltipView.setX(localPos.right - anchorLeft);
		// Centred on the thumb.
		tooltipView.setY(localPos.top - anchorTop + thumb.centerY() - height / 2);
		startTimer();
	}

	public void updateTooltipWidth() {
		// 1.2 times the thumb width, rounded, growing to twice that for the label.
		int wx = (int) (bar.getThumbBounds().width() * 1.2f + 0.5f);
		ViewGroup.LayoutParams lp = tooltipView.getLayoutParams();
		if (scale == 1.0f) {
			layoutView();
			lp.height = height;
			tooltipView.setHeight(height);
		}
		// A 50-pixel thumb gives wx = 60, so the width may run from 60 to 120.
		tooltipView.setMaxWidth(wx * 2);
		tooltipView.setMinWidth(wx);
		lp.width = wx;
		tooltipView.setLayoutParams(lp);
	}
}
