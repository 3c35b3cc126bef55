package unnamed;

/**
 * The status view (statusView). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class StatusView {
}
