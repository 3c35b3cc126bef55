/*
 * Copies two banner dimension ids from R as named constants.
 */
package unnamed;

/**
 * Dimension resource ids.
 */
public abstract class DimenIds {

    public static final int banner_height = R.dimen.banner_height;
    public static final int banner_width = R.dimen.banner_width;
}
