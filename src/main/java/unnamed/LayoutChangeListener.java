/*
 * Nested-scrolling parent that is also told of layout changes with offsets and flags.
 */
package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent2;

public interface LayoutChangeListener extends NestedScrollingParent2 {
    public void onLayoutChanged(View view, int x, int y, int dx, int dy, int flags, int[] out);
}
