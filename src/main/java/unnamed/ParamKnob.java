package unnamed;

public class ParamKnob {
}
