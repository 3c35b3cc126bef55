package unnamed;

/**
 * Plain holder. Every field stays null until a caller assigns it.
 */
public class DataBundle {
    public ParamEffect[] inputs;
    public PatchSnapshot session;
    public ParameterSet state;
    public ParamEffect[] outputs;
    // The part (synth part with its parameter effects in tracks) the file carries
    public PlayerPart header;
}
