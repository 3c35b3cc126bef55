/*
 * Keeps a level and a pan value and recomputes the per-channel gains whenever either setter runs;
 * the constructor also runs this once. processAudio then scales a two-channel float buffer in
 * place by those gains. The setPrimary, setVolume and setSecondary names route to the same two
 * setters, which keeps each slot name equal to its value.
 */
package unnamed;

/**
 * Level and pan stage for a stereo block. level is 0..127 (100 = unity), pan -100..100 (0 =
 * centre). primary and secondary are the same two settings under their parameter-slot names.
 */
public class StereoProcessor {

    public byte level = 100;
    public byte pan = 0;
    public byte primary = 100;
    public byte secondary = 0;
    // pan gains alone, and the combined level and pan gains applied by processAudio
    public float left = 1.0f;
    public float right = 1.0f;
    public float leftGain = 1.0f;
    public float rightGain = 1.0f;

    public StereoProcessor() {
        update();
    }

    public void setLevel(byte level) {
        this.level = level;
        this.primary = level;
        update();
    }

    public void setVolume(byte volume) {
        setLevel(volume);
    }

    public void setPrimary(byte value) {
        setLevel(value);
    }

    public void setPan(byte pan) {
        this.pan = pan;
        this.secondary = pan;
        update();
    }

    public void setSecondary(byte value) {
        setPan(value);
    }

    private void update() {
        int p = pan;
        // A byte holds -128..127, so pan is clamped to ±100 first. Beyond that, the far side's
        // gain would turn negative.
        if (p > 100) p = 100;
        if (p < -100) p = -100;
        // Linear balance: the side away from the pan loses gain, the near side stays at 1.
        left = p > 0 ? (100 - p) / 100f : 1.0f;
        right = p < 0 ? (100 + p) / 100f : 1.0f;
        // Example: pan 40 and level 100 give left 0.6, right 1.0, leftGain 0.6 and rightGain 1.0.
        // Pan -100 silences the right side. A negative level counts as 0, and level 127 gives a
        // gain of 1.27.
        float gain = (level < 0 ? 0 : level) / 100f;
        leftGain = left * gain;
        rightGain = right * gain;
    }

    public void process(float[][] buffers, int frames) {
        processAudio(buffers, frames);
    }

    public void processAudio(float[][] buffers, int frames) {
        // buffers must hold at least two channels, each with at least frames samples.
        float[] l = buffers[0];
        float[] r = buffers[1];
        float lg = leftGain;
        float rg = rightGain;
        // At unity on both sides the samples are left untouched, which skips the loop entirely.
        if (lg != 1.0f || rg != 1.0f) {
            for (int i = 0; i < frames; i++) {
                l[i] *= lg;
                r[i] *= rg;
            }
        }
    }
}
