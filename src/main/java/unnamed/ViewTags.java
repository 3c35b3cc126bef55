/*
 * Copies three R.id values into constants, usable as View.setTag keys because setTag(int, Object)
 * requires resource ids.
 */
package unnamed;

/**
 * Ids used as View tag keys.
 */
public abstract class ViewTags {

    public static final int fallback_insets_listener = R.id.fallback_insets_listener;
    public static final int primary_insets_listener = R.id.primary_insets_listener;
    public static final int restore_insets_listener = R.id.restore_insets_listener;
}
