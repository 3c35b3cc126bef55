package unnamed;

/**
 * The quantize selector (quantizeView). ControlPanel2 only declares it; nothing in this commit
 * reads or sets one.
 */
public class QuantizeView {
}
