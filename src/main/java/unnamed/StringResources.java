/*
 * Holds one id, taken from the R.string field of the same name.
 */
package unnamed;

/**
 * String resource ids.
 */
public abstract class StringResources {

    public static final int progressMessage = R.string.progressMessage;
}
