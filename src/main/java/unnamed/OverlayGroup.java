package unnamed;

public class OverlayGroup {
}
