package unnamed;

/**
 * The status bar (statusBar). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class StatusBar {
}
