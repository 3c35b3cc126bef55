package unnamed;

/**
 * A parameter knob (paramKnobs). ControlPanel2 reads no member of it in this commit.
 */
public class ParamKnob {
}
