/*
 * Carries out the child side of nested scrolling for one view. startNestedScroll walks up the
 * parents until one accepts, then records that parent for the given input type. The dispatch
 * methods forward scroll and fling deltas to the recorded parent through ViewParentCompat, and
 * stopNestedScroll notifies that parent and forgets it. A dispatch made before a successful start,
 * or after stop, finds no parent and returns false. The enabled flag gates start and every
 * dispatch, but stop runs regardless.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewParentCompat;

/**
 * Tracks the nested-scrolling parent of one view separately for each input type. Type 0 uses
 * nestedParent and type 1 uses nestedParentNonTouch. Any other type never has a parent.
 */
public class NestedScrollChildHelper {
    /**
     * The flag starts false, so every dispatch returns false until setNestedScrollingEnabled(true)
     * is called.
     */
    public boolean enabled;
    public ViewParent nestedParent;
    public ViewParent nestedParentNonTouch;
    /**
     * Allocated lazily by ensureTempCoords and reused by every scroll dispatch that has no
     * consumed array of its own.
     */
    public int[] tempCoords;
    public final View view;

    public NestedScrollChildHelper(View view) {
        this.view = view;
    }

    /**
     * Flings always go to the type 0 parent, and the result is whatever that parent returns.
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        ViewParent nestedParent;
        if (isNestedScrollingEnabled() && (nestedParent = getNestedParent(0)) != null) {
            return ViewParentCompat.onNestedFling(nestedParent, this.view, velocityX, velocityY, consumed);
        }
        return false;
    }

    /**
     * Also limited to the type 0 parent, so a fling is never offered to a parent that is tracked
     * only for type 1.
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        ViewParent nestedParent;
        if (isNestedScrollingEnabled() && (nestedParent = getNestedParent(0)) != null) {
            return ViewParentCompat.onNestedPreFling(nestedParent, this.view, velocityX, velocityY);
        }
        return false;
    }

    /**
     * The type chooses which recorded parent receives the call. Both arrays, when given, must hold
     * at least two elements.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        int i;
        ViewParent nestedParent;
        if (isNestedScrollingEnabled() && (nestedParent = getNestedParent(type)) != null) {
            int left;
            int top;
            // With zero deltas nothing is dispatched, a supplied offset is set to zero, and the
            // result is false.
            if (dx != 0 || dy != 0) {
                // The window position is read before and after the parent call, so offsetInWindow
                // reports how far the view moved. For example, a y of 100 before and 70 after
                // gives -30.
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    left = offsetInWindow[0];
                    top = offsetInWindow[1];
                } else {
                    top = 0;
                    left = 0;
                }
                if (consumed == null) {
                    // The shared scratch array is overwritten on every call, and its contents are
                    // never returned to the caller.
                    consumed = ensureTempCoords();
                }
                // Zeroing first makes the result reflect only what the parent consumed in this
                // call.
                consumed[0] = 0;
                consumed[1] = 0;
                ViewParentCompat.onNestedPreScroll(nestedParent, this.view, dx, dy, consumed, type);
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - left;
                    offsetInWindow[1] = offsetInWindow[1] - top;
                }
                // The result is true only when the parent consumed something on either axis.
                if (consumed[0] != 0 || consumed[1] != 0) {
                    i = 1;
                    return i != 0;
                }
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        i = 0;
        return i != 0;
    }

    /**
     * Same as dispatchNestedScrollCore, but the result is discarded.
     */
    public void dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        dispatchNestedScrollCore(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
    }

    /**
     * Uses type 0 and no consumed array, so whatever the parent records as consumed goes to the
     * scratch array and the caller never sees it.
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return dispatchNestedScrollCore(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0, null);
    }

    /**
     * Returns false when disabled or when no parent is recorded for the type, and in those cases
     * offsetInWindow is left untouched.
     */
    public final boolean dispatchNestedScrollCore(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        if (!isNestedScrollingEnabled()) {
            return false;
        }
        ViewParent nestedParent = getNestedParent(type);
        if (nestedParent == null) {
            return false;
        }
        // Any nonzero delta makes the result true, whether or not the parent consumed anything.
        if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
            int left;
            int top;
            if (offsetInWindow != null) {
                this.view.getLocationInWindow(offsetInWindow);
                left = offsetInWindow[0];
                top = offsetInWindow[1];
            } else {
                top = 0;
                left = 0;
            }
            // A caller-supplied consumed array is passed on unchanged, unlike in
            // dispatchNestedPreScroll. Only the scratch array is zeroed here.
            if (consumed == null) {
                consumed = ensureTempCoords();
                consumed[0] = 0;
                consumed[1] = 0;
            }
            ViewParentCompat.onNestedScroll(nestedParent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
            if (offsetInWindow != null) {
                // As in the pre-scroll case, the second position reading minus the first gives the
                // view's movement during the parent call.
                this.view.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] = offsetInWindow[0] - left;
                offsetInWindow[1] = offsetInWindow[1] - top;
            }
            return true;
        } else if (offsetInWindow == null) {
            return false;
        } else {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
            return false;
        }
    }

    public final ViewParent getNestedParent(int type) {
        if (type == 0) {
            return this.nestedParent;
        }
        if (type != 1) {
            return null;
        }
        return this.nestedParentNonTouch;
    }

    /**
     * Returns the same two-element array for the whole life of the helper.
     */
    public final int[] ensureTempCoords() {
        if (this.tempCoords == null) {
            this.tempCoords = new int[2];
        }
        return this.tempCoords;
    }

    public boolean hasNestedParent(int type) {
        return getNestedParent(type) != null;
    }

    public boolean isNestedScrollingEnabled() {
        return this.enabled;
    }

    public void setNestedScrollingEnabled(boolean nestedScrollingEnabled) {
        // While enabled, ViewCompat.stopNestedScroll is called before the flag changes, even when
        // the new value is true again.
        if (this.enabled) {
            ViewCompat.stopNestedScroll(this.view);
        }
        this.enabled = nestedScrollingEnabled;
    }

    /**
     * Types other than 0 and 1 are ignored here, which keeps them consistent with getNestedParent
     * always returning null for them.
     */
    public final void setNestedParent(int type, ViewParent parent) {
        switch (type) {
            case 0:
                this.nestedParent = parent;
                return;
            case 1:
                this.nestedParentNonTouch = parent;
                return;
            default:
                return;
        }
    }

    /**
     * The walk asks each ancestor in turn. For example, for a view inside a LinearLayout inside a
     * CoordinatorLayout, it first asks the LinearLayout with the view as child, then asks the
     * CoordinatorLayout with the LinearLayout as child.
     */
    public boolean startNestedScroll(int axes, int type) {
        // An existing parent for this type counts as started. This is checked before the enabled
        // flag and without walking the hierarchy again.
        if (hasNestedParent(type)) {
            return true;
        }
        if (!isNestedScrollingEnabled()) {
            return false;
        }
        ViewParent viewParent = this.view.getParent();
        // view tracks the direct child of viewParent that contains this.view. The target argument
        // is always this.view.
        View view = this.view;
        while (viewParent != null) {
            if (ViewParentCompat.onStartNestedScroll(viewParent, view, this.view, axes, type)) {
                // The parent is recorded before onNestedScrollAccepted runs, so hasNestedParent is
                // already true during that callback.
                setNestedParent(type, viewParent);
                ViewParentCompat.onNestedScrollAccepted(viewParent, view, this.view, axes, type);
                return true;
            }
            // Parents that are not Views leave the child argument unchanged.
            if (viewParent instanceof View) {
                view = (View) viewParent;
            }
            viewParent = viewParent.getParent();
        }
        return false;
    }

    /**
     * Nothing happens when no parent is recorded, and the enabled flag is not checked, so a scroll
     * started while enabled can still be stopped after it is disabled.
     */
    public void stopNestedScroll(int type) {
        ViewParent nestedParent = getNestedParent(type);
        if (nestedParent != null) {
            ViewParentCompat.onStopNestedScroll(nestedParent, this.view, type);
            // The parent is cleared after it is notified, so the next start walks the hierarchy
            // again.
            setNestedParent(type, null);
        }
    }
}
