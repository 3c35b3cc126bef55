package unnamed;

/**
 * A switch view (switchViews). ControlPanel2 reads no member of it in this commit.
 */
public class SwitchView {
}
