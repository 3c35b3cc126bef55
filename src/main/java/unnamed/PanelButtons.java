package unnamed;

/**
 * A set of panel buttons (filter, mix, transport, mode buttons). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class PanelButtons {
}
