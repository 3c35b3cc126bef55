package unnamed;

import android.view.View;

public interface LayoutChangeListener extends BaseLayoutListener {
    /**
     * The results are written into the caller's out array.
     */
    public void onLayoutChanged(View view, int x, int y, int dx, int dy, int flags, int[] out);
}
