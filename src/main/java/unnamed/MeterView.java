package unnamed;

/**
 * A meter of a control panel.
 */
public class MeterView {
}
