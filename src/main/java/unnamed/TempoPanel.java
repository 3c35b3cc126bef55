package unnamed;

/**
 * The tempo panel (tempoPanel). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class TempoPanel {
}
