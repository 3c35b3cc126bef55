/*
 * Ten include flags for loads and copies, with helpers that treat them as a group: the
 * constructors set all flags alike, isSatisfied asks whether all are set, toggle inverts each one
 * and copyFrom takes over another instance's values. A new option has to be added to every one of
 * these methods.
 */
package unnamed;

/**
 * What a song or sound-set load or copy takes over: tracks, their effects, states, names and
 * mixer, the parts with their states and names, and the send and master effects. The options
 * dialog's flags A to J are these ten in this order.
 */
public class BaseToggleState {
    public boolean includeTracks;
    public boolean includeTrackEffects;
    public boolean includeTrackStates;
    public boolean includeTrackNames;
    public boolean includeTrackMixer;
    public boolean includeParts;
    public boolean includePartStates;
    public boolean includePartNames;
    public boolean includeSendEffects;
    public boolean includeMasterEffects;

    public BaseToggleState() {
        // Everything starts excluded.
        this(false);
    }

    public BaseToggleState(boolean initialValue) {
        includeTracks = initialValue;
        includeTrackEffects = initialValue;
        includeTrackStates = initialValue;
        includeTrackNames = initialValue;
        includeTrackMixer = initialValue;
        includeParts = initialValue;
        includePartStates = initialValue;
        includePartNames = initialValue;
        includeSendEffects = initialValue;
        includeMasterEffects = initialValue;
    }

    /**
     * Everything is included.
     */
    public boolean isSatisfied() {
        // True only when all ten flags are set; a single cleared flag makes it false.
        return includeTracks && includeTrackEffects && includeTrackStates && includeTrackNames
                && includeTrackMixer && includeParts && includePartStates && includePartNames
                && includeSendEffects && includeMasterEffects;
    }

    public void toggle() {
        // Each flag is inverted separately: with only includeTracks set, toggling clears it and
        // sets the other nine, so a mixed state stays mixed and never becomes all on or all off.
        includeTracks = !includeTracks;
        includeTrackEffects = !includeTrackEffects;
        includeTrackStates = !includeTrackStates;
        includeTrackNames = !includeTrackNames;
        includeTrackMixer = !includeTrackMixer;
        includeParts = !includeParts;
        includePartStates = !includePartStates;
        includePartNames = !includePartNames;
        includeSendEffects = !includeSendEffects;
        includeMasterEffects = !includeMasterEffects;
    }

    public void copyFrom(BaseToggleState from) {
        // Copies the values, not the object; from must not be null.
        includeTracks = from.includeTracks;
        includeTrackEffects = from.includeTrackEffects;
        includeTrackStates = from.includeTrackStates;
        includeTrackNames = from.includeTrackNames;
        includeTrackMixer = from.includeTrackMixer;
        includeParts = from.includeParts;
        includePartStates = from.includePartStates;
        includePartNames = from.includePartNames;
        includeSendEffects = from.includeSendEffects;
        includeMasterEffects = from.includeMasterEffects;
    }
}
