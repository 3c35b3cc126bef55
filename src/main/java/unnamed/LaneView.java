package unnamed;

/** One lane of the lane views (laneViews). */
public class LaneView {
}
