/*
 * An audio source that plays pooled FloatBufferStream instances through one shared WavetableVoice.
 * init builds the pool, mixer and voice. Each note event starts a pooled stream. process frees
 * streams, handles queued events, then renders and mixes the active streams. Volume, fade and the
 * note-mode byte shape the voice and the mix gain.
 */
package unnamed;

import com.jalvilix.audio.api.FloatBufferStream;

import java.util.Iterator;

public class SampleAudioSource extends AudioModule {
    /**
     * Shared by all instances. setVolumePercent updates both fields, but voices only pick up the
     * new scale on their next setVolume.
     */
    public static int volumePercent;
    public static float volumeScale;
    public ObjectPool streamPool;
    public SpectrumAccumulator mixer;
    public WavetableVoice gainControl;
    public byte volumeParam;
    public float gain = 1.0f;
    public float lastVolume;
    public float fadeAmount = 0.0f;
    public float[] outputBuffer;

    static {
        volumePercent = 100;
        volumeScale = 1.0f;
    }

    public static int getVolumePercent() {
        return volumePercent;
    }

    /**
     * Maps the signed byte to a factor around 1: negatives lower it by 1/240 per step and
     * positives raise it by 1/120. So -120 gives 0.5, 0 gives 1 and 120 gives 2.
     */
    private float toGainFactor(byte b) {
        if (b < 0) {
            return 1.0f - (b * -0.004166667f);
        }
        return b > 0 ? 1.0f + (b * 0.008333334f) : 1.0f;
    }

    public static void setVolumePercent(int size) {
        volumePercent = size;
        volumeScale = ParamCurves.volumeCurve(size) / 100.0f;
    }

    /**
     * Only index 0 is settable, and it goes to setNoteMode. Other indices are reported rather than
     * thrown, unlike in setStaticParameter.
     */
    @Override
    public void setParameter(int i, byte b) {
        if (i == 0) {
            setNoteMode(b);
            return;
        }
        ErrorReporter.report("ERROR: The parameter: ", i, " is not supported for this audiSource!");
    }

    @Override
    public void setStaticParameter(int i, byte b) {
        throw new RuntimeException("ERROR: The static parameter: " + i + " is not supported for this audiSource!");
    }

    /**
     * Each event, on or off, starts a fresh pooled stream on the shared voice with the on flag.
     * When the pool yields none, the event is dropped.
     */
    @Override
    public void onNoteEvent(boolean on, int note, int channel, byte velocity, int offset) {
        FloatBufferStream stream = (FloatBufferStream) this.streamPool.tryObtain();
        if (stream == null) {
            return;
        }
        stream.start(this.gainControl, on, 1.0f);
    }

    /**
     * Finished streams are released before events run, so new notes can reuse their slots. With no
     * active stream, every channel is filled from the scratch buffer and false is returned.
     * Otherwise each stream renders into buffers, and the mixer adds it in, looping streams at
     * full level and others at gain, before the sum is copied back. frames must not exceed the
     * scratch length.
     */
    @Override
    public boolean process(float[][] buffers, int frames, long time) {
        this.streamPool.releaseFinished();
        processEvents();
        Iterator iterator = this.streamPool.activeIterator();
        if (!iterator.hasNext()) {
            for (float[] buffer : buffers) {
                System.arraycopy(this.outputBuffer, 0, buffer, 0, frames);
            }
            return false;
        }
        this.mixer.markReset();
        while (iterator.hasNext()) {
            FloatBufferStream stream = (FloatBufferStream) iterator.next();
            stream.render(buffers, frames);
            this.mixer.accumulateScaled(buffers, frames, stream.looping ? 1.0f : this.gain);
        }
        this.mixer.copyTo(buffers, frames);
        return true;
    }

    @Override
    public void init(int count, int size, ResampledAudioSource effectConfig) {
        super.init(count, size, effectConfig);
        this.outputBuffer = effectConfig.scratch;
        this.mixer = new SpectrumAccumulator(effectConfig);
        this.streamPool = new ObjectPool(count, FloatBufferStream.class);
        this.gainControl = new WavetableVoice();
        setFade((byte) 20);
        setVolume((byte) 90);
    }

    @Override
    public void reset() {
        // Executes each active stream but leaves it in the active list and does not raise the free
        // count.
        Iterator iterator = this.streamPool.activeReverseIterator();
        this.mixer.markReset();
        while (iterator.hasNext()) {
            ((FloatBufferStream) iterator.next()).execute();
        }
    }

    @Override
    public void releaseResources() {
    }

    public byte getCurrentParam() {
        return this.volumeParam;
    }

    /**
     * The fade curve value divided by 125 becomes fadeAmount, and gain for non-looping streams is
     * the rest of 1. A curve value of 25 gives 0.2 and gain 0.8.
     */
    public void setFade(byte b) {
        float amount = ParamCurves.fadeCurve(b) / 125.0f;
        this.fadeAmount = amount;
        this.gain = 1.0f - amount;
    }

    /**
     * Both voice gains become the curve value as a fraction of 100 times the shared scale. A curve
     * value of 80 with scale 0.5 gives 0.4. lastVolume keeps the raw byte.
     */
    public void setVolume(byte b) {
        float volume = b;
        this.lastVolume = volume;
        WavetableVoice wavetableVoice = this.gainControl;
        float level = ParamCurves.volumeCurve(volume) / 100.0f;
        float scale = volumeScale;
        wavetableVoice.gainA = level * scale;
        wavetableVoice.gainB = level * scale;
    }

    public void setModulator(SampleLoader sampleLoader) {
        this.gainControl.sample = sampleLoader;
    }

    /**
     * After storing the byte and turning it into pitchRatio, zero selects loop start 0.1578 and
     * volume 100. Any other value selects 0.075 and volume 95, which resets both voice gains.
     */
    public void setNoteMode(byte b) {
        this.volumeParam = b;
        this.gainControl.pitchRatio = toGainFactor(b);
        WavetableVoice wavetableVoice = this.gainControl;
        if (b == 0) {
            wavetableVoice.loopStartRatio = 0.1578f;
            setVolume((byte) 100);
            return;
        }
        wavetableVoice.loopStartRatio = 0.075f;
        setVolume((byte) 95);
    }

    /**
     * Index 0 reads back the byte last given to setNoteMode. Other indices are reported and read
     * as 0.
     */
    @Override
    public byte getLow(int i) {
        if (i == 0) {
            return getCurrentParam();
        }
        ErrorReporter.report("ERROR: The parameter: ", i, " is not supported for this audiSource!");
        return (byte) 0;
    }

    @Override
    public byte getHigh(int i) {
        throw new RuntimeException("ERROR: The static parameter: " + i + " is not supported for this audiSource!");
    }
}
