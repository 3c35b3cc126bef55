/*
 * Static list of views. attach ignores null and duplicates, detach removes one, and notifyChanged
 * asks each view to redraw through postInvalidate, which may be called off the UI thread. Views
 * stay referenced until they are detached.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

/**
 * Views shown while a panel is visible; they are redrawn when a sequencer changes.
 */
public class ViewRegistry {

    public static final ArrayList<View> views = new ArrayList<>();

    public static void attach(View view) {
        if (view != null && !views.contains(view)) {
            views.add(view);
        }
    }

    public static void detach(View view) {
        views.remove(view);
    }

    public static void notifyChanged() {
        for (View view : views) {
            view.postInvalidate();
        }
    }
}
