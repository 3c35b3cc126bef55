package unnamed;

public abstract class SynthVoice2 {
    public float[] buffer;
    public boolean stereo = false;
    public static final int BLOCK_SIZE = AudioEngine.bufferMultiplier;
    public static final int MAX_INDEX = BLOCK_SIZE - 1;
    public boolean muted = false;
    public float gain;
    public float target;

    public void init(ResampledAudioSource audioSource, boolean stereo) {
        this.stereo = stereo;
        // Buffer length follows the source's frame count, not BLOCK_SIZE; gain resets to 1 while
        // target keeps its old value.
        buffer = new float[audioSource.getBufferFrames()];
        gain = 1;
    }

    public abstract void process(int frames);

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setGain(float gain) {
        this.gain = gain;
        this.target = gain;
    }

    public abstract void release();

    /** Note-on: restarts the source. */
    public abstract void trigger();

    /** Modulation amount, the same as setGain. */
    public void setAmount(float amount) {
        setGain(amount);
    }

    /** Output sign flipped, so the modulator pushes its targets the other way. */
    public boolean inverted = false;

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
