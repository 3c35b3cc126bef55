/*
 * Shows a text tooltip for an XyPad, placed above the pad's thumb and sized from the pad's width,
 * using layout state held by TooltipPopup2.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.xypad.XyPad;

public class XyPadPopup extends TooltipPopup2 {
    public XyPad xyPad;

    public XyPadPopup(Context context, View anchorView) {
        super(context, anchorView);
        // anchorView must be an XyPad, or this cast throws.
        this.xyPad = (XyPad) anchorView;
    }

    public void showTooltip(String text) {
        View view = this.parentView;
        if (view == null) {
            return;
        }
        Rect thumbBounds = this.xyPad.getThumbPrimBounds();
        Rect rect = new Rect();
        this.xyPad.getGlobalVisibleRect(rect);
        // A height of 0 means the tooltip has not been laid out yet, so it is measured once and
        // that height is applied.
        if (this.height == 0) {
            layoutView();
            int i = this.height;
            ((ViewGroup.LayoutParams) this.tooltipView.getLayoutParams()).height = i;
            this.tooltipView.setHeight(i);
        } else {
            updateAnchorBounds();
        }
        if (!this.shown) {
            this.tooltipView.setHeight(this.height);
            this.shown = true;
        }
        this.tooltipView.setText(text);
        // Global coordinates are shifted into the anchor's space by anchorLeft and anchorTop.
        this.tooltipView.setX(rect.left - this.anchorLeft);
        // Place the tooltip above the thumb, but not above the pad itself
        float top = (rect.top - this.anchorTop) + ((thumbBounds.top - this.height) - (this.xyPad.thumbHeight * 0.25f));
        // Example: pad top 300, anchorTop 100, thumb top 20, height 40 and thumbHeight 20 give
        // 175, which is clamped to 200, the pad's top.
        if (top < rect.top - this.anchorTop) {
            top = rect.top - this.anchorTop;
        }
        this.tooltipView.setY(top);
        startTimer();
    }

    public void updateWidth() {
        Rect rect = new Rect();
        this.xyPad.getGlobalVisibleRect(rect);
        // The minimum width is the pad width over 2.4, rounded, so 480 gives 200.
        int i = (int) ((rect.width() / 2.4f) + 0.5f);
        ViewGroup.LayoutParams layoutParams = this.tooltipView.getLayoutParams();
        if (this.scale == 1.0f) {
            layoutView();
            int i2 = this.height;
            layoutParams.height = i2;
            this.tooltipView.setHeight(i2);
        }
        this.tooltipView.setMaxWidth(rect.width());
        this.tooltipView.setMinWidth(i);
        layoutParams.width = i;
        this.tooltipView.setLayoutParams(layoutParams);
    }
}
