/*
 * Callback for a parameter's new byte value, flagged by where it came from.
 */
package unnamed;

public interface ParamListener {
    void onChange(int param, byte value, boolean fromUi, boolean fromRecord);
}
