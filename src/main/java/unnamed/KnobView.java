/*
 * Plain holder of the index of the track a knob edits.
 */
package unnamed;

/**
 * A knob of a control panel row, bound to the track it edits.
 */
public class KnobView {
    public int trackIndex;
}
