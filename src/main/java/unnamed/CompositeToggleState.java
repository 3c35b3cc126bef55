/*
 * Extends a base toggle state with twelve more boolean flags that are set, flipped and copied
 * together with the base part. The state counts as satisfied only when the base reports satisfied
 * and all twelve flags are true. toggle inverts the base and every flag in one call, and copy
 * builds a fresh instance and fills it from this one through copyStateFrom.
 */
package unnamed;

/**
 * {@link BaseToggleState} with twelve additional boolean states, all of which must be set
 * for the state to be satisfied.
 */
public class CompositeToggleState extends BaseToggleState {

    public boolean stateFlag1;
    public boolean stateFlag2;
    public boolean stateFlag3;
    public boolean stateFlag4;
    public boolean stateFlag5;
    public boolean stateFlag6;
    public boolean stateFlag7;
    public boolean stateFlag8;
    public boolean stateFlag9;
    public boolean stateFlag10;
    public boolean stateFlag11;
    public boolean stateFlag12;

    /**
     * Every flag starts equal to initialValue, the same value passed to the base constructor.
     */
    public CompositeToggleState(boolean initialValue) {
        super(initialValue);
        stateFlag1 = initialValue;
        stateFlag2 = initialValue;
        stateFlag3 = initialValue;
        stateFlag4 = initialValue;
        stateFlag5 = initialValue;
        stateFlag6 = initialValue;
        stateFlag7 = initialValue;
        stateFlag8 = initialValue;
        stateFlag9 = initialValue;
        stateFlag10 = initialValue;
        stateFlag11 = initialValue;
        stateFlag12 = initialValue;
    }

    @Override
    public boolean isSatisfied() {
        // Short-circuits: when the base is unsatisfied, no flag is read, and one false flag makes
        // the whole result false.
        return super.isSatisfied() &&
                stateFlag1 &&
                stateFlag2 &&
                stateFlag3 &&
                stateFlag4 &&
                stateFlag5 &&
                stateFlag6 &&
                stateFlag7 &&
                stateFlag8 &&
                stateFlag9 &&
                stateFlag10 &&
                stateFlag11 &&
                stateFlag12;
    }

    @Override
    public void toggle() {
        // Toggling from all true gives all false, so isSatisfied then returns false; mixed flags
        // stay mixed, just inverted.
        super.toggle();
        stateFlag1 = !stateFlag1;
        stateFlag2 = !stateFlag2;
        stateFlag3 = !stateFlag3;
        stateFlag4 = !stateFlag4;
        stateFlag5 = !stateFlag5;
        stateFlag6 = !stateFlag6;
        stateFlag7 = !stateFlag7;
        stateFlag8 = !stateFlag8;
        stateFlag9 = !stateFlag9;
        stateFlag10 = !stateFlag10;
        stateFlag11 = !stateFlag11;
        stateFlag12 = !stateFlag12;
    }

    /**
     * The base part goes to copyFrom first, then each flag is copied; from must be non-null or a
     * NullPointerException results.
     */
    public void copyStateFrom(CompositeToggleState from) {
        super.copyFrom(from);
        stateFlag1 = from.stateFlag1;
        stateFlag2 = from.stateFlag2;
        stateFlag3 = from.stateFlag3;
        stateFlag4 = from.stateFlag4;
        stateFlag5 = from.stateFlag5;
        stateFlag6 = from.stateFlag6;
        stateFlag7 = from.stateFlag7;
        stateFlag8 = from.stateFlag8;
        stateFlag9 = from.stateFlag9;
        stateFlag10 = from.stateFlag10;
        stateFlag11 = from.stateFlag11;
        stateFlag12 = from.stateFlag12;
    }

    /**
     * The song's header bytes go with its settings group (stateFlag9: volume, bars, beats and
     * steps), which the song writer keeps with the header too.
     */
    public boolean copiesHeader() {
        return stateFlag9;
    }

    public CompositeToggleState copy() {
        // The false argument is overwritten at once by copyStateFrom, so the result matches this
        // instance in the base part and in all flags.
        CompositeToggleState result = new CompositeToggleState(false);
        result.copyStateFrom(this);
        return result;
    }
}
