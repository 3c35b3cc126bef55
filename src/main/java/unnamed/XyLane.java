package unnamed;

public class XyLane {
}
