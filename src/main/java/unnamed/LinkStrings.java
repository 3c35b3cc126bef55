/*
 * Exposes one string resource id as a static constant.
 */
package unnamed;

/**
 * String resource ids.
 */
public abstract class LinkStrings {

    public static final int ABL_PEER_COUNT = R.string.ABL_PEER_COUNT;
}
