package unnamed;

/** The quantize selector (quantizeView). */
public class QuantizeView {
}
