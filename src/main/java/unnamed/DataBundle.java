package unnamed;

/**
 * Plain holder. Every field stays null until a caller assigns it.
 */
public class DataBundle {
    public Card[] inputs;
    public PatchSnapshot session;
    public ParameterSet state;
    public Card[] outputs;
    public BankData header;
}
