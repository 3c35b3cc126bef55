/*
 * A mutable record of public fields where -1 means not given; the has* tests turn those markers
 * into yes or no answers and also require each range to be ordered.
 */
package unnamed;

/**
 * Loop and instrument data of a sample file (WAV smpl/inst, AIFF INST/MARK). -1 means not given.
 */
public class LoopInfo {
    // -1 no loop, 0 forward, 1 forward/backward
    public int loopType = -1;
    public int loopStart = -1;
    public int loopEnd = -1;
    public int baseNote = -1;
    /**
     * fineTune and gain have no -1 marker and start at 0.
     */
    public int fineTune;
    public int gain;
    public int lowNote = -1;
    public int highNote = -1;
    public int lowVelocity = -1;
    public int highVelocity = -1;

    /** Takes over all values of another loop info. */
    public void load(LoopInfo src) {
        // Copies every field one by one; a field added later must be added here too, or load
        // leaves it unchanged.
        loopType = src.loopType;
        loopStart = src.loopStart;
        loopEnd = src.loopEnd;
        baseNote = src.baseNote;
        fineTune = src.fineTune;
        gain = src.gain;
        lowNote = src.lowNote;
        highNote = src.highNote;
        lowVelocity = src.lowVelocity;
        highVelocity = src.highVelocity;
    }

    public boolean hasLoop() {
        // End must lie past start: loopType 0 with start 100 and end 100 gives false.
        return loopType != -1 && loopStart >= 0 && loopEnd > loopStart;
    }

    public boolean hasInstrumentData() {
        return baseNote >= 0;
    }

    public boolean hasNoteRange() {
        return lowNote >= 0 && highNote >= lowNote;
    }

    public boolean hasVelocityRange() {
        return lowVelocity >= 0 && highVelocity >= lowVelocity;
    }
}
