package unnamed;

/**
 * The parameter values of one index and type (getParams). ControlPanel2 reads no member of it in this commit.
 */
public class ParamValues {
}
