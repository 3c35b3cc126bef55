package unnamed;

/** A set of panel buttons (filter, mix, transport, mode buttons). */
public class PanelButtons {
}
