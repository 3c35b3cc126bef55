/*
 * Shifts pitch by reading a per-channel ring buffer with two read heads that drift against the
 * write head, crossfading whenever the idle head is restarted. start sizes the ring and builds the
 * shared fade tables. setParam or setDepth then turns a 0..100 control into a semitone count and
 * read rate. process runs each frame through interpolation, write-back, head advance and the
 * restart schedule. The fade tables are static and shared by every instance, while positions,
 * gains and fade progress are per instance, copied into locals for each process call and stored
 * back at its end.
 */
package unnamed;

import com.jalvilix.audio.efx.Effect.BufferProvider;

public class Flanger {
    public static int fadeLength;
    public static float[] cosTable;
    public static float[] sinTable;
    /**
     * 2 raised to 1/12, about 1.0595; setDepth multiplies or divides by it once per semitone.
     */
    public static final float SEMITONE_RATIO = (float) Math.pow(2.0, 0.08333333333333333);
    /**
     * The value -1 means no tables have been built yet, so the first initFadeTables call always
     * builds them.
     */
    public static int fadeMillis = -1;
    public boolean pitchUp;
    public float readIncrement;
    public float fraction;
    public float feedback;
    public int bufferFrames;
    public int firstPos;
    public int firstNextPos;
    public int secondPos;
    public int secondNextPos;
    public int writePos;
    public int delayFrames;
    public int fadeCounter;
    public int restartOffset;
    public int restartCountdown;
    public boolean firstActive;
    public float firstGain;
    public float secondGain;
    public float[] firstFadeTable;
    public float[] secondFadeTable;
    public int sampleRate = 0;
    public int bufferSize = 0;
    public float[][] buffers = null;
    public int semitones = 0;
    /**
     * The value -128 lies outside the 0..100 control range, so the first setParam after
     * construction or resetParam is never skipped as a repeat.
     */
    public int param = -128;

    // Builds quarter-wave cosine/sine crossfade tables of the given length in milliseconds.
    public static synchronized void initFadeTables(int millis, int sampleRate) {
        // Tables are rebuilt only when the millisecond length changes; the sample rate is not
        // compared.
        if (millis == fadeMillis) {
            return;
        }
        fadeMillis = millis;
        // At 44100 Hz and 25 ms this gives 1102 entries.
        int length = millis * sampleRate / 1000;
        float[] cos = new float[length];
        float[] sin = new float[length];
        for (int index = 0; index < length; index++) {
            // Angles run from 0 up to just under a quarter turn, so cos falls from 1 toward 0
            // while sin rises from 0 toward 1.
            double angle = index * 3.1415927F / (length * 2.0F);
            cos[index] = (float) StrictMath.cos(angle);
            sin[index] = (float) StrictMath.sin(angle);
        }
        fadeLength = length;
        cosTable = cos;
        sinTable = sin;
    }

    public String getParamLabel(int value) {
        return FormatUtils.format(toSemitones(value));
    }

    public void start(ResampledAudioSource sampledAudioSource, BufferProvider bufferProvider) {
        sampleRate = sampledAudioSource.getSampleRateIn();
        int frames = this.bufferFrames = sampledAudioSource.getBufferFrames();
        pitchUp = true;
        fraction = 0.0F;
        firstActive = true;
        firstGain = 1.0F;
        secondGain = 0.0F;
        // delayFrames is 50 ms of audio, for example 2205 at 44100 Hz; with 512 frames per buffer
        // the ring holds 2717 frames per channel.
        bufferSize = frames + (delayFrames = sampleRate * 50 / 1000);
        buffers = bufferProvider.provide(sampledAudioSource.getChannelCount(), bufferSize);
        // pitchUp was just set, so the first head starts bufferFrames ahead of the writer, which
        // in this ring is delayFrames behind it.
        resetPositions();
        initFadeTables(25, sampleRate);
        feedback = 0.0F;
    }

    // Maps a 0..100 parameter to -12..+12 semitones.
    public int toSemitones(int value) {
        // The product is truncated toward zero before the shift: 0 gives -12, 50 gives 0, 100
        // gives 12, and 30 gives 7 - 12 = -5.
        return (int) (value / 100.0F * 24.0F) - 12;
    }

    /**
     * All channels share one set of head positions and gains; the input and output arrays need as
     * many channels as the buffers from start and at least numFrames samples each.
     */
    public void process(float[][] inputBuffer, float[][] outputBuffer, int numFrames) {
        float[][] buffers = this.buffers;
        float[] cosTable = Flanger.cosTable;
        float[] sinTable = Flanger.sinTable;
        float feedback = this.feedback;
        int bufferSize = this.bufferSize;
        int bufferFrames = this.bufferFrames;
        int restartOffset = this.restartOffset;
        float fraction = this.fraction;
        int firstPos = this.firstPos;
        int firstNextPos = this.firstNextPos;
        int secondPos = this.secondPos;
        int secondNextPos = this.secondNextPos;
        float[] firstFadeTable = this.firstFadeTable;
        float[] secondFadeTable = this.secondFadeTable;
        float firstGain = this.firstGain;
        float secondGain = this.secondGain;
        int restartCountdown = this.restartCountdown;
        int fadeCounter = this.fadeCounter;
        boolean firstActive = this.firstActive;
        int channelCount = inputBuffer.length;
        for (int sampleIndex = 0; sampleIndex < numFrames; sampleIndex++) {
            for (int channel = 0; channel < channelCount; channel++) {
                float inputSample = inputBuffer[channel][sampleIndex] * 0.7F;
                float[] delayBuffer = buffers[channel];
                float first = delayBuffer[firstPos];
                float firstNext = delayBuffer[firstNextPos];
                float second = delayBuffer[secondPos];
                float secondNext = delayBuffer[secondNextPos];
                float firstSample;
                float secondNextPart;
                float secondPart;
                // Each head is linearly interpolated between its current and next tap, and
                // pitch-down mode swaps which tap is weighted by fraction.
                if (pitchUp) {
                    float blendStart = 1.0F - fraction;
                    firstSample = firstNext * fraction + first * blendStart;
                    secondNextPart = secondNext * fraction;
                    secondPart = second * blendStart;
                } else {
                    float blendStart = 1.0F - fraction;
                    firstSample = firstNext * blendStart + first * fraction;
                    secondNextPart = secondNext * blendStart;
                    secondPart = second * fraction;
                }
                // At rest one gain is 1 and the other 0; during a fade both contribute.
                float outputSample = firstSample * firstGain + (secondNextPart + secondPart) * secondGain;
                // The unclamped sum is what feeds back, and start sets feedback to 0, so after
                // start only the scaled input is stored.
                delayBuffer[writePos] = inputSample + outputSample * feedback;
                if (outputSample > 1.0F) {
                    outputSample = 0.998F;
                } else if (outputSample < -1.0F) {
                    outputSample = -0.998F;
                }
                outputBuffer[channel][sampleIndex] = outputSample;
            }

            int nextWrite = (writePos + 1) % bufferSize;
            writePos = nextWrite;

            // The pre-decrement reads the tables from index fadeLength-1 down to 0. The gain on
            // the cos table rises from near 0 to 1, and the gain on the sin table falls to 0.
            if (fadeCounter != 0) {
                fadeCounter--;
                firstGain = firstFadeTable[fadeCounter];
                secondGain = secondFadeTable[fadeCounter];
            }
            // For example, +1 semitone adds about 0.0595, so fraction reaches 1 on every 17th
            // frame; +12 adds about 1, so it reaches 1 on every frame.
            fraction += readIncrement;

            // Below 1, both heads step one frame like the writer; at 1 or more, they step two and
            // fall through to the restart check.
            if (pitchUp) {
                int firstAdvanced = (firstNextPos + 1) % bufferSize;
                int secondAdvanced = (secondNextPos + 1) % bufferSize;
                if (fraction < 1.0F) {
                    firstPos = firstNextPos;
                    firstNextPos = firstAdvanced;
                    secondPos = secondNextPos;
                    secondNextPos = secondAdvanced;
                    continue;
                }
                // a whole extra sample has been consumed: skip one position
                firstNextPos = (firstAdvanced + 1) % bufferSize;
                secondNextPos = (secondAdvanced + 1) % bufferSize;
                firstPos = firstAdvanced;
                secondPos = secondAdvanced;
            } else if (fraction < 1.0) {
                int firstAdvanced = (firstNextPos + 1) % bufferSize;
                int secondAdvanced = (secondNextPos + 1) % bufferSize;
                secondPos = secondNextPos;
                secondNextPos = secondAdvanced;
                firstPos = firstNextPos;
                firstNextPos = firstAdvanced;
                continue;
            }

            // The countdown counts skip or hold events, not frames; at zero semitones fraction
            // never reaches 1, so no restart or crossfade ever happens.
            if (restartCountdown != 0) {
                restartCountdown--;
            } else {
                // restart the inactive read head relative to the write position and crossfade to it
                fadeCounter = Flanger.fadeLength;
                // The head not currently dominant is restarted and given the cos table, so it
                // fades in while the other fades out; bufferFrames past the next write equals
                // delayFrames behind it.
                if (!firstActive) {
                    firstNextPos = (nextWrite + bufferFrames) % bufferSize;
                    firstFadeTable = cosTable;
                    secondFadeTable = sinTable;
                    firstActive = true;
                } else {
                    secondNextPos = (nextWrite + bufferFrames) % bufferSize;
                    secondFadeTable = cosTable;
                    firstFadeTable = sinTable;
                    firstActive = false;
                }
                restartCountdown = restartOffset;
            }
            // Any excess over 1 is discarded rather than carried into the next frame.
            fraction = 0.0F;
        }
        this.fraction = fraction;
        this.firstPos = firstPos;
        this.firstNextPos = firstNextPos;
        this.secondPos = secondPos;
        this.secondNextPos = secondNextPos;
        this.firstFadeTable = firstFadeTable;
        this.secondFadeTable = secondFadeTable;
        this.firstGain = firstGain;
        this.secondGain = secondGain;
        this.restartCountdown = restartCountdown;
        this.fadeCounter = fadeCounter;
        this.firstActive = firstActive;
    }

    /**
     * Relies on buffers allocated by start; gains, fraction and fade progress are left as they
     * were.
     */
    public void reset() {
        int size = this.bufferSize;
        float[][] fArr = this.buffers;
        for (float[] fArr2 : fArr) {
            for (int i2 = 0; i2 < size; i2++) {
                fArr2[i2] = 0.0f;
            }
        }
        resetPositions();
    }

    public final void resetPositions() {
        this.writePos = 0;
        this.secondPos = 0;
        this.secondNextPos = 0;
        // Pitch up starts the first head delayFrames behind the writer, leaving room to catch up,
        // and pitch down starts it 2 frames behind, leaving room to fall back. The second head
        // starts on the writer.
        if (this.pitchUp) {
            this.firstPos = this.bufferFrames;
        } else {
            this.firstPos = this.bufferSize - 2;
        }
        // This value is not wrapped; for pitch down it is bufferSize - 1, the last slot.
        this.firstNextPos = this.firstPos + 1;
    }

    public void setParam(int param) {
        // Repeated values return early, so the heads are not reset on every call.
        if (param == this.param) {
            return;
        }
        this.param = param;
        setDepth(toSemitones(param));
    }

    public void setDepth(int semitones) {
        this.semitones = semitones;
        int step = 0;
        this.pitchUp = semitones >= 0;
        resetPositions();
        float ratio;
        if (semitones == 0) {
            this.readIncrement = 0.0f;
            ratio = 1.0F;
        } else {
            ratio = 1.0F;
            // For example, +12 gives a ratio of about 2 and an increment of about 1, while -12
            // gives about 0.5 and 0.5.
            for (; step < Math.abs(semitones); step++) {
                if (semitones > 0) {
                    ratio *= SEMITONE_RATIO;
                } else {
                    ratio /= SEMITONE_RATIO;
                }
            }
            this.readIncrement = Math.abs(ratio - 1.0F);
        }
        // This uses delayFrames and fadeLength as they currently stand. At 44100 Hz (2205 and
        // 1102): ratio 2 gives 2205 - 1100 = 1105, ratio 0.5 gives 2205 + 553 = 2758, and ratio 1
        // gives 2207.
        this.restartOffset = this.delayFrames - (int) (fadeLength * (ratio - 1.0F) - 2.0F);
    }

    public void resetParam() {
        // The next setParam then applies its value even if it equals the last one.
        this.param = -128;
    }
}
