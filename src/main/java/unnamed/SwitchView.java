package unnamed;

/** A switch view (switchViews). */
public class SwitchView {
}
