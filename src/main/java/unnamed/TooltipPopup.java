package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class TooltipPopup
extends TooltipPopup2 {

    public TooltipPopup(Context context, View anchor) {
        super(context, anchor);
    }

    /**
     * Computes the layout and the padding.
     */
    @Override
    public void layoutView() {
        // Padding is 20% of the height, e.g. 10 px for a 50 px tooltip.
        super.layoutView();
        // Calculate paddings.
        this.padding = (int) (this.height * 0.2f);
    }

    /**
     * Displays a tooltip.
     */
    public void showTooltip(String msg) {
        if (this.parentView == null) {
            return;
        }

        // Fix the tooltip width according to the anchor.
        int anchorWidth = this.anchor.getWidth();

        // Setup the tooltip bounds.
        Rect rect = new Rect();
        this.anchor.getGlobalVisibleRect(rect);

        // Do the layout only when not preset.
        if (this.height == 0) {
            this.layoutView();

            // Prepare itself.
            this.tooltipView.getLayoutParams().height = this.height;
            this.tooltipView.setHeight(this.height);
        } else {
            // Refresh the anchor data.
            this.updateAnchorBounds();
        }

        if (!this.shown) {
            // Prepare itself.
            this.tooltipView.setHeight(this.height);
            this.shown = true;
        }

        // Attempt to center the tooltip.
        this.tooltipView.setText(msg);
        // A MeasureSpec of 0 is UNSPECIFIED, so the measured width is the text's natural width.
        this.tooltipView.measure(0, 0);

        // Center the tooltip horizontally over the anchor.
        int tooltipWidth = this.tooltipView.getMeasuredWidth();
        int parentWidth = this.parentView.getWidth();
        // The global rectangle is shifted by anchorLeft, then centered. Left 100, anchorLeft 20,
        // tooltip 200 and anchor 80 give 100 - 20 - 60 = 20.
        final float targetX = rect.left - this.anchorLeft - (tooltipWidth - anchorWidth) * 0.5f;

        // Make sure the tooltip is in visible area.
        float renderX = targetX;
        // Clamped so that at least padding stays between the tooltip and either parent edge.
        if ((targetX + tooltipWidth + this.padding) > parentWidth) {
            renderX = parentWidth - (tooltipWidth + this.padding);
        } else if ((targetX - this.padding) < 0f) {
            renderX = this.padding;
        }
        this.tooltipView.setX(renderX);

        // Setup the Y offset.
        if (this.style == 0) {
            float renderY = rect.top - this.anchorTop - (this.height + this.padding);
            // Place it below the anchor when there is no room above.
            if (renderY < this.paddingTopValue) {
                renderY = rect.bottom - this.anchorTop + this.padding;
            }
            this.tooltipView.setY(renderY);
        } else {
            int parentHeight = this.parentView.getHeight();
            float renderY = rect.bottom - this.anchorTop + this.padding;
            if ((renderY + this.height + this.padding) > (parentHeight - this.paddingBottomValue)) {
                renderY = rect.top - this.anchorTop - (this.height + this.padding);
            }
            this.tooltipView.setY(renderY);
        }

        this.startTimer();
    }

    /**
     * The width follows the anchor: at least its width, at most six times it. The height is
     * recomputed only at scale 1.
     */
    public void updateWidth() {
        int anchorWidth = this.anchor.getWidth();
        ViewGroup.LayoutParams layout = this.tooltipView.getLayoutParams();

        // Recalculate the layout at the default scale.
        if (this.scale == 1f) {
            this.layoutView();

            // Prepare itself.
            layout.height = this.height;
            this.tooltipView.setHeight(this.height);
        }

        // Fix the tooltip width according to the anchor width.
        this.tooltipView.setMaxWidth(6 * anchorWidth);
        this.tooltipView.setMinWidth(anchorWidth);
        layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Apply the changes.
        this.tooltipView.setLayoutParams(layout);
    }

}
