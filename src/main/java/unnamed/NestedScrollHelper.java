/*
 * Tracks accepted nested-scroll axes separately for type 1 and for every other type; getScrollAxes
 * ORs both, and stopping a type clears only that type's axes.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class NestedScrollHelper {
    public int nonTouchScrollAxes;
    public int touchScrollAxes;

    public NestedScrollHelper(ViewGroup group) {
    }

    /**
     * Example: touch axes 2 and type-1 axes 1 give 3.
     */
    public int getScrollAxes() {
        return this.touchScrollAxes | this.nonTouchScrollAxes;
    }

    public void onNestedScrollAccepted(View parent, View child, int axes, int type) {
        if (type == 1) {
            this.nonTouchScrollAxes = axes;
        } else {
            this.touchScrollAxes = axes;
        }
    }

    public void onStopNestedScroll(View target, int type) {
        if (type == 1) {
            this.nonTouchScrollAxes = 0;
        } else {
            this.touchScrollAxes = 0;
        }

    }
}
