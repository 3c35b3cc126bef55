/*
 * Listens to an InsetsOverlay: it registers in the constructor and unregisters once in release. It
 * keeps the current and pending PaddingInsets from the last onBoundsChanged. It counts nested
 * animations so that a change is announced only when the outermost one ends. The item-related
 * callbacks do nothing while the item list is empty.
 */
package unnamed;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class LayoutListener implements InsetsOverlay.InsetsListener {

    public int depth;
    public boolean released;
    public final ArrayList<Item> items = new ArrayList<>();
    public PaddingInsets currentState;
    /**
     * The chained assignment sets both states to EMPTY before any callback can arrive.
     */
    public PaddingInsets pendingState = currentState = PaddingInsets.EMPTY;
    public final InsetsOverlay layout;

    public LayoutListener(InsetsOverlay layout, List<?> layoutProviders) {
        // Providers are checked twice, first with expectTop false and then with true, before the
        // listener is registered.
        this.checkItems(layoutProviders, false);
        this.checkItems(layoutProviders, true);
        layout.addListener(this);
        this.layout = layout;
    }

    public Item getItem(int i) {
        Object item = this.items.get(i);
        Guards.checkNonNull(item);

        return null;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public final void notifyChange() {
        PaddingInsets empty = PaddingInsets.EMPTY;
        int i = this.items.size() - 1;
        if (i >= 0) {
            Object item = this.items.get(i);
            Guards.checkNonNull(item);
            throw null;
        }

    }

    @Override
    public void onAnimationProgress(int type, PaddingInsets insets, RectF rectF) {
        int i = this.items.size() - 1;
        if (i >= 0) {
            Object item = this.items.get(i);
            Guards.checkNonNull(item);
            throw null;
        }

    }

    @Override
    public void onAnimationStart() {
        ++this.depth;
    }

    @Override
    public void onBackgroundColorChanged(int i) {
        int i1 = this.items.size() - 1;
        if (i1 >= 0) {
            Object item = this.items.get(i1);
            Guards.checkNonNull(item);
            throw null;
        }
    }

    @Override
    public void onAnimationEnd() {
        // depth is read before the decrement. Two starts give 2; the first end leaves 1 without
        // notifying, and the second end reaches 0 and notifies.
        boolean needNotify = this.depth > 0;
        --this.depth;
        if (needNotify && this.depth == 0) {
            this.notifyChange();
        }

    }

    @Override
    public void onBoundsChanged(PaddingInsets paddingInsets, PaddingInsets paddingInsets1) {
        // Both insets are stored and the change is announced at once, whatever the animation
        // depth.
        this.currentState = paddingInsets;
        this.pendingState = paddingInsets1;
        this.notifyChange();
    }

    public void release() {
        // The released flag makes repeated calls do nothing, so the overlay is unregistered only
        // once.
        if (!this.released) {
            this.released = true;
            this.layout.removeListener(this);
            int i = this.items.size() - 1;
            if (i >= 0) {
                Object item = this.items.get(i);
                Guards.checkNonNull(item);
                throw null;
            }

            this.items.clear();
        }
    }

    public final void checkItems(List<?> list, boolean expectTop) {
        if (list.size() > 0) {
            Object item = list.get(0);
            Guards.checkNonNull(item);
            throw null;
        }

    }
}
