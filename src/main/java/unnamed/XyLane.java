package unnamed;

/** One XY lane (xyLanes). */
public class XyLane {
}
