package unnamed;

/** A parameter knob (paramKnobs). */
public class ParamKnob {
}
