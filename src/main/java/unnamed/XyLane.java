package unnamed;

/**
 * One XY lane (xyLanes). ControlPanel2 reads no member of it in this commit.
 */
public class XyLane {
}
