package unnamed;

/**
 * The processor of a synth track: the parameter set its recorded changes go to.
 */
public class SynthProcessor {

    public ParameterSet params;
}
