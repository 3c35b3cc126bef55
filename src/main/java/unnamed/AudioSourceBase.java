/*
 * Base for LFO shapes. render either silences the shape or lets the subclass fill the buffer, then
 * records the ending phase as level so that the next note or shape can resume from it. attach
 * binds the voices and the enable array and takes the source's input rate as the engine rate.
 * setFrequency, setPhase, setOffset and start only store values and raise resetPending and
 * restart, leaving fill to act on them. hasActiveVoice tells a subclass whether any enabled voice
 * is modulating.
 */
package unnamed;

/**
 * One LFO shape. The phase runs from 0 to 1024 per cycle; a subclass writes every BLOCK_SIZE-th
 * slot of the buffer in fill. Frequency changes take effect at the next slot where a voice is
 * active or a reset is pending.
 */
public abstract class AudioSourceBase {

    // The shapes name the two rates differently: the wavetable shape reads pitch / sampleRate
    // (engine rate over frequency), the noise shape sourceRate / targetRate (the same ratio).
    public float pitch = 44100f;      // engine sample rate
    public float sampleRate = 1f;     // frequency in Hz
    public float sourceRate = 44100f; // engine sample rate
    public float targetRate = 1f;     // frequency in Hz

    /**
     * Current position from 0 to 1024; render turns it into level after fill.
     */
    public float phase;
    public float increment;
    public float rate;
    /** Phase to jump to at the next update, -1 when none. */
    public float pendingPhase = -1f;
    public boolean resetPending = true;
    public boolean restart = true;

    /** Phase at the end of the last block as a fraction of a cycle (0..1). Oscillator.getLevel
     *  hands it to the next mono note (SynthVoice.noteOn), selectShape to the new shape. */
    public float level;
    public boolean muted;

    /** One-shot mode: stop after one cycle (wavetable) or hold the first value (noise). */
    public boolean secondaryMode;
    public boolean looping;
    public boolean gated;
    public boolean wrapped;
    public boolean latched;
    /** Output sign flipped. */
    public boolean inverted;
    public boolean negated;

    /**
     * The voices hasActiveVoice scans; indices must be at least as long, because both arrays are
     * walked with the voices' length.
     */
    public SynthVoice2[] voices;
    public int[] voiceIndices;
    public int[] indices;

    /** Writes numSamples of this shape into buffer (every BLOCK_SIZE-th slot). */
    public abstract void fill(float[] buffer, int numSamples);

    public void attach(ResampledAudioSource source, SynthVoice2[] voices, int[] indices) {
        // Both rate fields the shapes read get the source's input rate; the frequency fields keep
        // their values.
        pitch = sourceRate = source.getSampleRateIn();
        this.voices = voices;
        this.voiceIndices = this.indices = indices;
        resetPending = restart = true;
    }

    public void render(float[] buffer, int numSamples) {
        // Copied from secondaryMode and inverted on every render, so a direct write to looping,
        // gated or negated lasts only until the next block.
        looping = gated = secondaryMode;
        negated = inverted;
        if (muted) {
            // Like fill, this writes only every BLOCK_SIZE-th slot; the slots between keep their
            // old contents.
            for (int i = 0; i < numSamples; i += SynthVoice2.BLOCK_SIZE) {
                buffer[i] = 0f;
            }
            level = 0f;
            return;
        }
        fill(buffer, numSamples);
        // Example: a phase of 256 at the end of the block gives a level of 0.25.
        level = phase / 1024f;
    }

    public void setFrequency(float frequency) {
        sampleRate = targetRate = frequency;
        resetPending = restart = true;
    }

    /** Jumps to phase (0..1024) at the next update. */
    public void setPhase(int phase) {
        pendingPhase = phase;
        resetPending = restart = true;
    }

    /** Jumps to offset (0..1 of a cycle) at the next update. */
    public void setOffset(float offset) {
        // Example: an offset of 0.25 becomes a pendingPhase of 256.
        pendingPhase = offset * 1024f;
        resetPending = restart = true;
    }

    public void start(float frequency, float level) {
        // level is stored first and then passed to setOffset, so a start with level 0.5 jumps to
        // phase 512 at the next update.
        this.level = level;
        setFrequency(frequency);
        // carries the phase of the shape switched from
        setOffset(level);
    }

    /** True when a voice enabled in indices modulates this shape at the given slot. */
    public boolean hasActiveVoice(int offset, SynthVoice2[] voices, int[] indices) {
        if (indices == null) {
            return false;
        }
        // offset is not used; only voices whose indices entry is exactly 1 and whose target is
        // non-zero count as active.
        for (int i = 0; i < voices.length; i++) {
            if (indices[i] == 1 && voices[i].target != 0f) {
                return true;
            }
        }
        return false;
    }

    public boolean checkVoice(int offset, SynthVoice2[] voices, int[] indices) {
        return hasActiveVoice(offset, voices, indices);
    }
}
