/*
 * Positions a text tooltip relative to its anchor view using state inherited from TooltipPopup2.
 * attach shows the popup, setText measures the text and places it, and hide or refresh schedule
 * its removal.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tooltip of a button or label: shown centred above the view (style 0) or below it, and moved
 * off screen again by the timer or by hide.
 */
public class ToolTipHelper extends TooltipPopup2 {
	// Gap in pixels between the view and the tooltip.
	public int offset = 0;

	public ToolTipHelper(Context context, View anchor) {
		super(context, anchor);
	}

	/**
	 * Call this before setText, which returns early while parentView is still null.
	 */
	public void attach(ViewGroup parent, Typeface typeface, int style) {
		showWithDefaultScale(parent, typeface, style);
	}

	public void setText(String text) {
		// Not attached yet: nothing to show.
		if (parentView == null) return;

		Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		updateAnchorBounds();
		if (!shown) {
			tooltipView.setHeight(height);
			shown = true;
		}
		tooltipView.setText(text);
		// Measure specs of 0 are UNSPECIFIED, so the measured width is the text's own width.
		tooltipView.measure(0, 0);
		int width = tooltipView.getMeasuredWidth();
		// The tooltip is centred horizontally on the view: with the view's centre at 300,
		// anchorLeft 100 and a measured width of 80, x is 300 - 100 - 40 = 160.
		tooltipView.setX(rect.centerX() - anchorLeft - width / 2);
		if (style == 0)
			tooltipView.setY(rect.top - anchorTop - height - offset);
		else
			tooltipView.setY(rect.bottom - anchorTop + offset);
		startTimer();
	}

	public void hide() {
		scheduleHide();
	}

	public void refresh() {
		scheduleHide();
	}
}
