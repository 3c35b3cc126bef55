package unnamed;

import android.view.View;

/**
 * Utilities to deal with the view tag-based per-view listener implementation.
 */
public abstract class ViewTagUtils2 {
    /**
     * Set listener.
     */
    public static final void setListenerTag(View view, ProfileProvider listener) {
        // Uses a keyed tag, so the view's plain setTag value is left untouched.
        view.setTag(ResourceIds9.layoutResId, listener);
    }
}
