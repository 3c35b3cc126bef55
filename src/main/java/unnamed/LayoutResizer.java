package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper class for resizing {@link TooltipPopup2} instances to the width of their anchor.
 */
public class LayoutResizer extends TooltipPopup2
{
	/**
	 * Creates a new LayoutResizer instance.
	 * @param context context to use
	 * @param anchor anchor for the popup
	 */
	public LayoutResizer(Context context, View anchor)
	{
		super(context, anchor);
	}

	@Override
	public void layoutView()
	{
		super.layoutView();
		// Set after super.layoutView so it takes precedence. Padding is 20% of height, so 50 gives
		// 10.
		padding = (int) (height * 0.2f);
	}

	public void resize()
	{
		int aw = anchor.getWidth(); // anchor width
		ViewGroup.LayoutParams lp = tooltipView.getLayoutParams();
		// Height is re-laid only at scale 1. Width always tracks the anchor, up to six times its
		// width.
		if (scale == 1f)
		{
			layoutView();
			lp.height = height;
			tooltipView.setHeight(height);
		}
		tooltipView.setMaxWidth(aw * 6);
		tooltipView.setMinWidth(aw);
		lp.width = aw;
		tooltipView.setLayoutParams(lp);
	}
}
