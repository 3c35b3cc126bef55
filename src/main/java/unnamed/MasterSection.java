package unnamed;

/**
 * The model of the master track: its parameters and its control set.
 */
public class MasterSection {

    public Parameter[] parameters;
    public ControlSet controls;
}
