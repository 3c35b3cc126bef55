package unnamed;

/**
 * Low-frequency oscillator with selectable waveform shapes.
 * Its gain can be modulated by the levels of enabled sub-oscillators.
 */
public class Oscillator extends SynthVoice2 {
    /**
     * An array position is a shape index. It must stay aligned with shapeNames, and nextShape
     * wraps after index 6.
     */
    public final AudioSourceBase[] shapes = new AudioSourceBase[]{
            new WavetableOscillator(WaveTables.TRIANGLE.getTable()),
            new WavetableOscillator(WaveTables.SAW.getTable()),
            new WavetableOscillator(WaveTables.PULSE.getTable()),
            new NoiseOscillator(false),
            new NoiseOscillator(true),
            new WavetableOscillator(WaveTables.TRIPLE_PEAK.getTable()),
            new WavetableOscillator(WaveTables.SINE.getTable())};
    public int mode;
    public static final String[] shapeNames = new String[]{"Triangle", "Saw", "Pulse", "Random", "Random Smooth", "Triple Peak", "Sine"};

    public int[] subStates;
    public int shapeIndex = 0;
    public boolean secondaryMode;
    public AudioSourceBase currentShape = shapes[0];
    public SynthVoice2[] subOscillators;
    public float frequency = 1;

    /** Fills the buffer with the next block using the active shape and any sub-oscillator mix. */
    @Override
    public void process(int blockSize) {
        SynthVoice2[] subOscillators = this.subOscillators;
        if (subOscillators != null) {
            // Runs once per block, reading sample 0 of each sub-oscillator buffer before this
            // shape renders.
            mixSubOscillators(0, subOscillators, subStates);
        }
        currentShape.render(buffer, blockSize);
    }

    /** Toggles muting on the oscillator and the currently selected shape. */
    @Override
    public void setMuted(boolean muted) {
        AudioSourceBase currentShape = this.currentShape;
        this.muted = muted;
        currentShape.muted = muted;
    }

    /** Note-on restarts the active shape at phase 0. */
    @Override
    public void trigger() {
        resetPhase();
    }

    /** Passes a zero offset to the active shape. */
    @Override
    public void release() {
        currentShape.setOffset(0f);
    }

    /** Updates the sub-oscillator enable state used by mix operations. */
    public void setSubState(int index, int state) {
        subStates[index] = state;
    }

    /**
     * Adds the weighted samples of the enabled sub-oscillators to the target, clamping the sum between 0.0 and 1.0,
     * and stores the result as the gain.
     */
    public final void mixSubOscillators(int sampleIndex, SynthVoice2[] subOscillators, int[] subStates) {
        // The clamp is applied after each addition, so order matters. With target 0.8 and
        // contributions 0.5 then -0.4, the result is 0.6, not 0.9.
        float amplitude = target;
        float amplitudeMax = 1;
        float amplitudeMin = 0;

        for (int i = 0, n = subOscillators.length; i < n; ++i) {
            SynthVoice2 subOscillator = subOscillators[i];
            float subAmplitude = subOscillator.target;
            // Only state 1 contributes; -1 means disabled. A zero target skips the sub-oscillator
            // entirely.
            if ((subAmplitude != 0) && (subStates[i] == 1)) {
                float sample = subOscillator.buffer[sampleIndex];
                // Stereo sources are mapped from -1..1 to 0..1.
                amplitude += (subOscillator.stereo ? sample * 0.5F + 0.5F : sample) * subAmplitude;
                if (amplitude > amplitudeMax) {
                    amplitude = amplitudeMax;
                } else if (amplitude < amplitudeMin) {
                    amplitude = amplitudeMin;
                }
            }
        }

        if (amplitude != gain) {
            gain = amplitude;
        }
    }

    /** Returns the index of the next shape, wrapping around after the last one. */
    public int nextShape() {
        int next = shapeIndex + 1;
        // The bound 6 is the last index of shapes and must change if shapes are added.
        if (next > 6) {
            next = 0;
        }
        return next;
    }

    /** Returns the current level of the active shape. */
    public float getLevel() {
        return currentShape.level;
    }

    /** Binds this oscillator to a resampled source and a list of sub-voices. */
    public void attachSubOscillators(ResampledAudioSource source, SynthVoice2[] subOscillators) {
        int[] subStates;
        if (subOscillators != null) {
            int length = subOscillators.length;
            // Every sub-oscillator starts disabled (-1) until setSubState stores 1.
            subStates = new int[length];
            for (int i = 0; i < length; ++i) {
                subStates[i] = -1;
            }
            this.subStates = subStates;
        } else {
            subStates = null;
        }
        this.subOscillators = subOscillators;
        super.init(source, true);
        AudioSourceBase[] shapes1 = this.shapes;
        for (AudioSourceBase shape : shapes1) {
            // All shapes share the same source, sub-voices and state array, so switching shapes
            // keeps this setup.
            shape.attach(source, subOscillators, subStates);
        }
    }

    /** Stores the mode; mode 2 switches the active shape into its secondary mode. */
    public void setMode(int mode) {
        this.mode = mode;
        AudioSourceBase shape = currentShape;
        boolean secondaryMode = mode == 2;
        // Only the active shape is updated here. selectShape re-applies the mode to a newly chosen
        // shape.
        shape.secondaryMode = this.secondaryMode = secondaryMode;
    }

    /** Updates the playback frequency for the current shape. */
    public void setFrequency(float frequency) {
        this.frequency = frequency;
        AudioSourceBase currentShape = this.currentShape;
        currentShape.setFrequency(frequency);
    }

    /** Switches to a different shape index, carrying over the current level. */
    public void selectShape(int shapeIndex) {
        AudioSourceBase shape;
        shape = currentShape;
        // The level is read from the outgoing shape so the new one starts at the same level and
        // frequency. Muting and mode are then re-applied because they are kept per shape.
        float level = shape.level;
        this.shapeIndex = shapeIndex;
        shape = shapes[shapeIndex];
        currentShape = shape;
        shape.start(frequency, level);
        shape = this.currentShape;
        shape.muted = muted;
        setMode(this.mode);
    }

    /** Passes an offset to the current shape. */
    public void setOffset(float offset) {
        currentShape.setOffset(offset);
    }

    /** Resets the phase of the currently selected shape to zero. */
    public void resetPhase() {
        currentShape.setPhase(0);
    }

    /** Disables the given sub-oscillator. */
    public void clearSubState(int index) {
        subStates[index] = -1;
    }

    /** Inverts the output of every shape. */
    public boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
        for (AudioSourceBase shape : shapes) {
            shape.inverted = flag;
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        super.setInverted(inverted);
        setFlag(inverted);
    }

    /** Number of selectable shapes. */
    public int getPresetCount() {
        return shapes.length;
    }

    public void attach(ResampledAudioSource source, SynthVoice2[] subOscillators) {
        attachSubOscillators(source, subOscillators);
    }

    /** Renders the next block. */
    public void advance(int blockSize) {
        process(blockSize);
    }

    public void setShape(int shapeIndex) {
        selectShape(shapeIndex);
    }

    public int getShape() {
        return shapeIndex;
    }

    public void setPhaseMode(int mode) {
        setMode(mode);
    }

    /** Modulation depth, the same as setGain. */
    public void setDepth(float depth) {
        setGain(depth);
    }
}
