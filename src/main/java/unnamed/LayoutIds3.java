/*
 * Holds one view id from the generated R class as a static constant.
 */
package unnamed;

/**
 * Resource ids.
 */
public abstract class LayoutIds3 {

    public static final int summaryResId = R.id.summaryResId;
}
