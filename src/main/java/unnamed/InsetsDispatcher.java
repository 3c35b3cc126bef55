/*
 * Applies window insets through a view tree by hand, one view at a time, so each view's tagged
 * listener decides what its children receive.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

public abstract class InsetsDispatcher {
    public static final WindowInsets defaultInsets = InsetsWrapper.DEFAULT.toWindowInsets();
    public static boolean initialized = false;

    public static WindowInsets dispatchInsets(View view, WindowInsets insets) {
        Object tag = view.getTag(ViewTags.primary_insets_listener);
        final View.OnApplyWindowInsetsListener imeListener = (tag instanceof View.OnApplyWindowInsetsListener) ? (View.OnApplyWindowInsetsListener) tag : null;

        Object tag2 = view.getTag(ViewTags.fallback_insets_listener);
        final View.OnApplyWindowInsetsListener existingListener = (tag2 instanceof View.OnApplyWindowInsetsListener) ? (View.OnApplyWindowInsetsListener) tag2 : null;

        // The primary tag takes precedence over the fallback tag; with neither, the view's own
        // onApplyWindowInsets is used.
        final View.OnApplyWindowInsetsListener activeListener = imeListener != null ? imeListener : existingListener;
        // A one-element array lets the lambda store its result. It starts as defaultInsets, which
        // children and the caller get if the interceptor never runs.
        final WindowInsets[] processedInsetsHolder = {defaultInsets};

        // Capture the insets produced for this view instead of letting them propagate
        View.OnApplyWindowInsetsListener interceptor = (v, windowInsets) -> {
            if (activeListener != null) {
                processedInsetsHolder[0] = activeListener.onApplyWindowInsets(v, windowInsets);
            } else {
                processedInsetsHolder[0] = v.onApplyWindowInsets(windowInsets);
            }
            // Returning defaultInsets keeps the platform dispatch from carrying the computed
            // insets onward; the children get them from the loop below instead.
            return defaultInsets;
        };

        view.setOnApplyWindowInsetsListener(interceptor);
        view.dispatchApplyWindowInsets(insets);
        Object tag3 = view.getTag(ViewTags.restore_insets_listener);
        View.OnApplyWindowInsetsListener restoreListener = (tag3 instanceof View.OnApplyWindowInsetsListener) ? (View.OnApplyWindowInsetsListener) tag3 : null;
        // The interceptor must be replaced afterwards. With no restore tag, the active listener
        // goes back, and that is null when neither listener tag is set.
        if (restoreListener != null) {
            view.setOnApplyWindowInsetsListener(restoreListener);
        } else {
            view.setOnApplyWindowInsetsListener(activeListener);
        }
        WindowInsets lastProcessedInsets = processedInsetsHolder[0];
        // Recursion stops at views that are not groups and wherever the view consumed the insets.
        if (lastProcessedInsets != null && !lastProcessedInsets.isConsumed() && (view instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                dispatchInsets(group.getChildAt(i), processedInsetsHolder[0]);
            }
        }
        return processedInsetsHolder[0] != null ? processedInsetsHolder[0] : defaultInsets;
    }

    public static boolean isTransitionGroup(ViewGroup view) {
        return view.isTransitionGroup();
    }
}
