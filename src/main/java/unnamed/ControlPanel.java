/*
 * Holds three BaseScreen slots shown inside one panel view, which the constructor inflates from a
 * layout id and pads for display insets. Screens are attached to host layouts, polled in a fixed
 * order by tryHandle, matched by layout id, and released one slot at a time. Attach and release
 * skip empty slots, while tryHandle and matchesId expect all three slots to be set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.BaseActivity;

public abstract class ControlPanel extends ScreenFactory {

    public BaseScreen firstControl;
    public BaseScreen secondControl;
    public BaseScreen thirdControl;
    public View rootView;

    public ControlPanel(BaseActivity hostActivity, int panelLayoutId) {
        super(hostActivity);
        this.rootView = LayoutInflater.from(hostActivity).inflate(panelLayoutId, null);
        // When the display reports insets, the short-side inset pads left and right and the
        // long-side inset pads top and bottom, over an opaque black background (-16777216 is
        // 0xFF000000).
        if (DisplayInfo.hasInsets) {
            int side = DisplayInfo.shortSideInset;
            int edge = DisplayInfo.longSideInset;
            this.rootView.setPadding(side, edge, side, edge);
            this.rootView.setBackgroundColor(-16777216);
        }
    }

    /**
     * Priority runs first, second, third: only the first available screen is refreshed, and the
     * result is true; false means no slot was available.
     */
    public boolean tryHandle() {
        BaseScreen first = firstControl;
        if (first.isAvailable()) {
            first.onRefresh();
            return true;
        }
        BaseScreen second = secondControl;
        if (second.isAvailable()) {
            second.onRefresh();
            return true;
        }
        BaseScreen third = thirdControl;
        if (third.isAvailable()) {
            third.onRefresh();
            return true;
        }
        return false;
    }

    /**
     * Each slot clears its tracked views before its own release and is then nulled, so a second
     * release call does nothing.
     */
    public void release() {
        this.releaseFirst();
        this.releaseSecond();
        this.releaseThird();
    }

    public void releaseSecond() {
        BaseScreen screen = secondControl;
        if (screen != null) {
            screen.clearTrackedViews();
            secondControl.release();
            secondControl = null;
        }
    }

    public void releaseThird() {
        BaseScreen screen = thirdControl;
        if (screen != null) {
            screen.clearTrackedViews();
            thirdControl.release();
            thirdControl = null;
        }
    }

    public void releaseFirst() {
        BaseScreen screen = firstControl;
        if (screen != null) {
            screen.clearTrackedViews();
            firstControl.release();
            firstControl = null;
        }
    }

    public void onIndex(int position) {
    }

    /**
     * Like the first and third variants, this does nothing for an empty slot; otherwise the screen
     * gets the panel's inherited state before its root view joins hostLayout, and parentLayout
     * becomes its container.
     */
    public void attachSecond(ViewGroup hostLayout, ViewGroup parentLayout) {
        BaseScreen screen = secondControl;
        if (screen != null) {
            screen.touchHelper = state;
            hostLayout.addView(screen.rootView);
            secondControl.setContainer(parentLayout);
        }
    }

    public void attachFirst(ViewGroup hostLayout, ViewGroup parentLayout) {
        BaseScreen screen = firstControl;
        if (screen != null) {
            screen.touchHelper = state;
            hostLayout.addView(screen.rootView);
            firstControl.setContainer(parentLayout);
        }
    }

    public void attachThird(ViewGroup hostLayout, ViewGroup parentLayout) {
        BaseScreen screen = thirdControl;
        if (screen != null) {
            screen.touchHelper = state;
            hostLayout.addView(screen.rootView);
            thirdControl.setContainer(parentLayout);
        }
    }

    /**
     * True when any slot's screen uses the given layout id, checking in slot order and stopping at
     * the first match.
     */
    public boolean matchesId(int layoutId) {
        if (this.firstControl.layoutId == layoutId) {
            return true;
        }
        if (this.secondControl.layoutId == layoutId) {
            return true;
        }
        return this.thirdControl.layoutId == layoutId;
    }
}
