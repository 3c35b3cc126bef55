/*
 * Holds one id, copied from the R.string field of the same name.
 */
package unnamed;

/**
 * String resource ids.
 */
public abstract class StringResIds {

    public static final int meterFormat = R.string.meterFormat;
}
