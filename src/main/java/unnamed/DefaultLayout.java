/*
 * Holds one public, non-final static int that any code can reassign.
 */
package unnamed;

public abstract class DefaultLayout {
    public static int DEFAULT_LAYOUT = 2131493085;
}
