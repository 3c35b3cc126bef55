/*
 * Callback interface for control events, each keyed by the view id of the control that raised it.
 */
package unnamed;

public interface ControlListener {

    void onTick(int viewId, int tick, int max, int max2, long time);

    void onPitchChange(int viewId, int tick, int pitch);

    void onLevelChange(int viewId, int i, int i2, int i3);

    void onSelect(int viewId, int i);

    void onRangeChange(int viewId, int i, int i2, int i3);

    void onToggle(int viewId, int i, int i2);

    void onReset(int viewId, int i, int i2, int i3);
}
