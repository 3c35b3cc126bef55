/*
 * Shows a tooltip bubble that follows a horizontal seek bar's thumb and is sized from the thumb
 * height. Each label update repositions the bubble and calls startTimer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

public class SliderPopup extends TooltipPopup2 {
	public HorizontalSeekBar slider;
	
	public SliderPopup(Context context, View parent) {
		super(context, parent);
		// The parent must be a HorizontalSeekBar, or this cast throws ClassCastException.
		slider = (HorizontalSeekBar ) parent;
	}
	
	public void updateLabel(String label) {
		if (parentView == null) return;
		
		Rect thumb = slider.getThumbBounds();
		// The bubble width is 1.2 times the thumb height, rounded; a thumb height of 40 gives 48.
		int wx = (int) (thumb.height()*1.2f+0.5f);
		Rect localPos = new Rect();
		slider.getGlobalVisibleRect(localPos );
		
		// The first update (height still 0) lays out the view and fixes its height; later updates
		// only refresh the anchor bounds.
		if (height == 0) {
			layoutView();
			tooltipView.getLayoutParams().height = (int)height;
			tooltipView.setHeight((int)height);
		}
		else
			updateAnchorBounds();
		
		if (!shown) {
			tooltipView.setHeight((int)height);
			shown = true;
		}
		
		tooltipView.setText(label);
		
		// Shifts the bubble left by half of its width minus the slider padding; with width 48 and
		// paddings of 8 and 8 it sits 16 pixels left of thumb.left.
		int offset = wx-slider.paddingLeft-slider.paddingRight;
		tooltipView.setX(localPos.left - anchorLeft + (thumb.left - offset/2));
		// style 0 places the bubble above the slider, otherwise below
		if (style == 0)
			tooltipView.setY(localPos.top - anchorTop - height);
		else
			tooltipView.setY(localPos.bottom - anchorTop);
		startTimer();
	}
	
	public void resizeBubble() {
		Rect thumb = slider.getThumbBounds();
		int wx = (int) (thumb.height()*1.2f+0.5f);
		ViewGroup.LayoutParams lp = tooltipView.getLayoutParams();
		// The view is laid out again only at scale 1.0.
		if (scale == 1.0f) {
			layoutView();
			lp.height = (int) height;
			tooltipView.setHeight((int) height);
		}
		// The bubble may grow from the thumb-based width up to twice that width.
		tooltipView.setMaxWidth(wx*2);
		tooltipView.setMinWidth(wx);
		lp.width = wx;
		tooltipView.setLayoutParams(lp);
	}
}
