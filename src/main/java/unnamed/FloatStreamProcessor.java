/*
 * Wraps one SimpleFloatBufferStream and a StereoGainProcessor into a playback unit. init must run
 * first, because both fields start null. Buffers are queued through enqueue or enqueueFade, and
 * process renders into the caller's arrays and then applies gain. The setters and flush change the
 * stream only while isPrepared reports true; otherwise they do nothing.
 */
package unnamed;

import com.jalvilix.audio.api.SimpleFloatBufferStream;

public class FloatStreamProcessor {
    public SimpleFloatBufferStream stream;
    public StereoGainProcessor gainProcessor;

    /**
     * Rendering must come first, because the gain stage works on the samples the stream just wrote
     * into fs at offset.
     */
    public void process(float[][] fs, int offset) {
        this.stream.render(fs, offset);
        this.gainProcessor.process(fs, offset);
    }

    public float getOutputLevel() {
        // A negative value counts as no reading. For example, position -1 and previousPosition 0.3
        // return 0.3, and both negative return 0.
        float pos = this.stream.position;
        if (pos >= 0.0f) {
            return pos;
        }

        float prevPos = this.stream.previousPosition;
        if (prevPos >= 0.0f) {
            return prevPos;
        }

        return 0.0f;
    }

    /**
     * Replaces any earlier stream and gain processor; the old stream is not cancelled here.
     */
    public void init(ResampledAudioSource config) {
        this.stream = new SimpleFloatBufferStream(config);
        this.gainProcessor = new StereoGainProcessor();
    }

    public boolean isPrepared() {
        return this.stream.isFinished();
    }

    public void enqueue(SampleBuffer buffer) {
        // A null buffer is ignored, so the stream is neither started nor changed.
        if (buffer == null) return;

        SampleBufferSource ctx = new SampleBufferSource();
        ctx.setBuffer(buffer);
        this.stream.start(ctx);
    }

    public void enqueueFade(SampleBuffer buffer, float volume, float speed, boolean stretch, float duration) {
        if (buffer == null) return;

        SampleBufferSource ctx = new SampleBufferSource();
        ctx.setBuffer(buffer);
        // volume, speed, stretch and duration pass straight to startLooped unchecked.
        this.stream.startLooped(ctx, volume, speed, stretch, duration);
    }

    public void setTargetGain(float gain) {
        if (this.isPrepared()) {
            this.stream.loopEnd = gain;
        }
    }

    public void setLooping(boolean looping) {
        if (this.isPrepared()) {
            this.stream.looping = looping;
        }
    }

    public void setLevel(float level) {
        if (this.isPrepared()) {
            this.stream.position = level;
        }
    }

    /**
     * Sets loopStart and loopOffset, and raises position to at least the same level. For example,
     * level 0.5 with position 0.2 moves position to 0.5, while position 0.8 stays.
     */
    public void setMaxLevel(float level) {
        if (this.isPrepared()) {
            this.stream.loopStart = level;
            this.stream.loopOffset = level;
            if (level > this.stream.position) {
                this.setLevel(level);
            }
        }
    }

    public void flush() {
        if (this.isPrepared()) {
            this.stream.cancel();
        }
    }
}
