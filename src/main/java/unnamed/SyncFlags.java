/*
 * Abstract ControlListener that adds only one static syncEnabled flag.
 */
package unnamed;

public abstract class SyncFlags implements ControlListener {
    public static boolean syncEnabled;
}
