package unnamed;

/**
 * The model of the effect track: its parameters.
 */
public class FxSection {

    public Parameter[] parameters;
}
