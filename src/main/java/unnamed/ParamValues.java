package unnamed;

public class ParamValues {
}
