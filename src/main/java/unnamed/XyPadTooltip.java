package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.xypad.XyPad;

/**
 * A tooltip shown above the thumb of an XyPad.
 */
public class XyPadTooltip extends TooltipPopup2 {

    public XyPad pad;

    public XyPadTooltip(final Context context, final View v) {
        super(context, v);
        // Throws ClassCastException unless v is an XyPad.
        pad = ((XyPad)v);
    }

    /**
     * Shows the tooltip on the screen
     * @param text Text to display on screen
     */
    public void showText(final String text) {
        if (parentView == null) {
            return;
        }

        Rect rect = pad.getThumbPrimBounds();
        Rect parentRect = new Rect();

        pad.getGlobalVisibleRect(parentRect);

        // A zero height triggers layoutView first; later calls only refresh the anchor bounds.
        if (height == 0) {
            layoutView();
            ViewGroup.LayoutParams params = tooltipView.getLayoutParams();
            params.height = height;
            tooltipView.setHeight(params.height);
        } else {
            updateAnchorBounds();
        }

        if (!shown) {
            tooltipView.setHeight(height);
            shown = true;
        }

        tooltipView.setText(text);
        // Measure specs of 0 are UNSPECIFIED, so the measured width is the text's own width.
        tooltipView.measure(0, 0);

        int width = tooltipView.getMeasuredWidth();
        // Positions are relative to the anchor; the tooltip is shifted left so its right edge
        // never passes the pad's right edge.
        float positionX = parentRect.left - anchorLeft + (rect.left - pad.thumbPaddingStart);
        int parentX = parentRect.right - anchorLeft;

        if ((positionX + width) > parentX) {
            positionX = parentX - width;
        }

        tooltipView.setX(positionX);
        tooltipView.setY(parentRect.top - anchorTop);

        startTimer();
    }

    /**
     * Adjusts the width of the tooltip to be sufficiently
     * less then the width of the pad
     */
    public void adjustWidth() {
        Rect rect = new Rect();
        pad.getGlobalVisibleRect(rect);
        // Tooltip width is the pad width divided by 2.4, rounded
        final int widthDiff = (int) ((rect.width()/2.4f) + 0.5f);
        ViewGroup.LayoutParams params = tooltipView.getLayoutParams();

        if (scale == 1.0f) {
            layoutView();
            params.height = height;
            tooltipView.setHeight(params.height);
        }

        // Example: a 480 px wide pad gives a 200 px minimum and layout width, capped at 480.
        tooltipView.setMaxWidth(rect.width());
        tooltipView.setMinWidth(widthDiff);
        params.width = widthDiff;
        tooltipView.setLayoutParams(params);
    }
}
