/*
 * Sizes a TooltipPopup2 bubble from a HorizontalWheel's height. updateLayout needs the wheel to be
 * laid out, since getHeight is 0 before that.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.HorizontalWheel;

/**
 * Value bubble of a horizontal wheel, sized from the wheel's height.
 */
public class WheelPopup extends TooltipPopup2 {
	public HorizontalWheel wheel;

	public WheelPopup(Context context, View parent) {
		super(context, parent);
		// Throws ClassCastException unless the parent is a HorizontalWheel.
		wheel = (HorizontalWheel) parent;
	}

	public void updateLayout() {
		// The bubble is as wide as the wheel is high, and may grow to twice that for the label.
		int wx = wheel.getHeight();
		ViewGroup.LayoutParams lp = tooltipView.getLayoutParams();
		if (scale == 1.0f) {
			layoutView();
			lp.height = height;
			tooltipView.setHeight(height);
		}
		// A 48-pixel-high wheel gives widths from 48 to 96, with the layout width set to 48.
		tooltipView.setMaxWidth(wx * 2);
		tooltipView.setMinWidth(wx);
		lp.width = wx;
		tooltipView.setLayoutParams(lp);
	}
}
