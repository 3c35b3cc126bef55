package unnamed;

/** The tempo panel (tempoPanel). */
public class TempoPanel {
}
