package unnamed;

/**
 * One lane of the lane views (laneViews). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class LaneView {
}
