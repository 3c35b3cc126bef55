/*
 * Renders a loaded sample, stored as chunks of 16-bit frames, into the first two channels of a
 * float buffer at a fractional playback rate, using linear interpolation, optional reverse play, a
 * loop fade and an amplitude envelope. render reads the voice's public fields and its SampleLoader
 * on each call, and calls loopStart and loopEnd to place the fade. reset, which the constructor
 * also runs, restores the settings but leaves sample alone, so sample must be set before render,
 * which reads it first. The static linkGains switch is shared by every voice.
 */
package unnamed;

/**
 * The {@code WavetableVoice} class provides functionality
 * to render sound from a wavetable. It has control over
 * the loop points, reverse properties, gain, pitch ratio,
 * detuning and amplitude envelope of voices.
 */
public class WavetableVoice {
    // When set, both channels use the larger of the two gains.
    public static boolean linkGains;
    /**
     * Envelope and fade gains are refreshed only on frames whose audioIndex has every updateMask
     * bit clear; frame 0 always qualifies.
     */
    public static final int updateMask = SynthVoice2.MAX_INDEX;
    /**
     * Fade curve sampled at 1000 steps; render may read index 1000, so the table needs at least
     * 1001 entries.
     */
    public static final float[] curveTable = MathTables2.fadeCurve;

    // Gain value for left / right channels.
    public float gainA = 1, gainB = 1;
    // Loop start as a fraction of the sample length.
    public float loopStartRatio = 0F;
    // Share of the frames after the loop start that the loop covers.
    public float loopEndRatio = 1F;
    // Playback rate and the offsets added to it.
    public float pitchRatio = 1.0F, pitchOffset = 0.0F, detuneFactor = 0.0F;
    // Depth of the loop fade.
    public float loopGain = 1;
    // A boolean determining whether the sample is played
    // in reverse.
    public boolean reverse = false;
    // Loop, envelope and sample gain switches.
    public boolean hasLoop, loopBidirectional, loopReverse, useEnvelope, scaleEnabled;
    // Sample data played by this voice.
    public SampleLoader sample;
    // Source of the amplitude modulation.
    public Oscillator amplitudeEnvelope;

    /**
     * Constructs a new {@code WavetableVoice} object.
     */
    public WavetableVoice() {
        reset();
    }

    /**
     * Renders up to {@code sampleCount} frames starting at
     * {@code localNumber} into the first two channels of
     * {@code audio}. The source position advanced and the
     * number of frames written are stored in {@code result}.
     *
     * @param audio output channels.
     * @param localNumber starting frame in the sample.
     * @param sampleCount maximum number of frames to render.
     * @param result receives the advance and the frame count.
     */
    public void render(float[][] audio,
            float localNumber,
            int sampleCount,
            RenderResult result) {

        // A sample that is still loading, or a start at or past the last frame, writes nothing and
        // reports zero advance and zero frames.
        if (this.sample.loading) {
            result.advance = 0;
            result.frames = 0;
            return;
        } else if (localNumber >= sample.frameCount) {
            result.advance = 0;
            result.frames = 0;
            return;
        }

        int channels = sample.chunkChannels;
        // Gains are copied into locals, so linkGains and scaleEnabled affect this call only.
        // Example: 0.3 and 0.8 with linkGains set both become 0.8.
        float gainA = this.gainA, gainB = this.gainB;

        if (linkGains) {
            if (gainA > gainB) {
                gainB = gainA;
            } else {
                gainA = gainB;
            }
        }

        if (scaleEnabled) {
            float gain = sample.gain;
            gainA *= gain;
            gainB *= gain;
        }

        SynthVoice2 ampEnv = amplitudeEnvelope;
        // The envelope is used only when it is switched on and attached, so a null envelope just
        // disables it.
        boolean useEnv = useEnvelope && ampEnv != null;
        boolean reverse = this.reverse;
        int chunkRatio = sample.chunkRatio;
        int chunkRemainder;
        short[][][] samples = sample.samples;
        int chunkIndex;
        float frac;
        float loopFrame;

        // The start frame is split into a chunk number and an index within the chunk, each chunk
        // holding chunkRatio frames; reverse play first mirrors it to frameCount - localNumber -
        // 1. Example chunkRatio 1024, localNumber 2500.25: chunk 2, index 452, frac 0.25; reversed
        // with frameCount 4096 it becomes 1594.75, so chunk 1, index 570, frac 0.75.
        if (reverse) {
            float reverseLocalIndex = sample.frameCount - localNumber - 1;
            chunkRemainder = (int) reverseLocalIndex;
            frac = reverseLocalIndex - chunkRemainder;
            chunkIndex = chunkRemainder % chunkRatio;
            loopFrame = chunkIndex + frac;
            chunkRemainder = (chunkRemainder - chunkIndex) / chunkRatio;
        } else {
            chunkRemainder = (int) localNumber;
            frac = localNumber - chunkRemainder;
            chunkIndex = chunkRemainder % chunkRatio;
            loopFrame = chunkIndex + frac;
            chunkRemainder = (chunkRemainder - chunkIndex) / chunkRatio;
        }

        boolean loop = hasLoop;
        boolean loopBidirectional;
        boolean loopReverse;
        float loopGain;
        float loopOffset;
        float loopSpan;

        // loopOffset counts frames from the loop start, and loopSpan is the loop length less one;
        // with no loop the fade code never runs.
        if (loop) {
            float loopStart = loopStart();
            int loopEnd = loopEnd();
            loopBidirectional = this.loopBidirectional;
            loopReverse = this.loopReverse;
            loopGain = this.loopGain;
            loopOffset = localNumber - loopStart;
            loopSpan = loopEnd - 1;
        } else {
            loopGain = 1;
            loopSpan = 0;
            loopOffset = 0;
            loopBidirectional = false;
            loopReverse = false;
        }

        // The step adds both offsets to the ratio, e.g. 1 + 0.5 + 0.01 = 1.51 source frames per
        // output frame.
        float pitchSum = pitchRatio;

        if (pitchOffset != 0) {
            pitchSum += pitchOffset;
        }

        if (detuneFactor != 0) {
            pitchSum += detuneFactor;
        }

        float pitch = pitchSum;

        short[][] chunk = samples[chunkRemainder];
        short[] chunkChannelA = chunk[0];
        // Mono samples leave channel B null; only the stereo branch reads it.
        short[] chunkChannelB = (channels == 1) ? null : chunk[1];
        int chunkLength = chunkChannelA.length;
        float[] left = audio[0];
        float[] right = audio[1];
        int updateMask = WavetableVoice.updateMask;
        // Gains need refreshing only while an envelope or loop fade is active; otherwise the
        // starting gains and scale hold for the whole call.
        boolean updateGains = useEnv || loop;
        float amplitudeGainA = gainA, amplitudeGainB = gainB;
        float pre = 0;
        int audioIndex = 0;
        // 1 / 32767, converts 16-bit samples to floats
        float scale = 3.051851e-05F;
        float interpA, interpB, next, nextA, nextB, update;

        for (int i = 0; i < sampleCount; i++) {
            if (updateGains) {
                if ((audioIndex & updateMask) == 0) {
                    // Update envelope amplitude gain
                    if (useEnv) {
                        // update = 1 - g + g(0.5·buffer + 0.5·g), so g = 0 leaves the gains as
                        // they are and g = 1 gives (buffer + 1)/2; with g = 0.5 and buffer -1 it
                        // is 0.375. The buffer is read at audioIndex, so it must cover every
                        // refreshed frame.
                        interpA = ampEnv.buffer[audioIndex] * 0.5F;
                        float value = ampEnv.gain;
                        interpA += 0.5F * value;
                        interpA *= value;
                        update = 1 - value + interpA;
                        amplitudeGainA = gainA * update;
                        amplitudeGainB = gainB * update;
                    }

                    // Update loop fade gain
                    if (loop) {
                        // position is the number of frames played past the loop start; without
                        // loopReverse it is measured back from the loop's end, so the fade runs
                        // the other way.
                        float position = loopOffset + pre;
                        float step;

                        if (loopReverse) {
                            step = 1.0F / loopSpan;
                        } else {
                            step = 1.0F / loopSpan;
                            position = loopSpan - position;
                        }

                        // update is position as a fraction of loopSpan: below 0 mutes, above 1
                        // plays at full level, and between them it may pass through curveTable.
                        // Example: loopSpan 999, no loopReverse, 899.1 frames played gives update
                        // 0.1, so fade is 0.1 with loopGain 1 and 0.55 with loopGain 0.5.
                        update = step * position;
                        float fade;

                        if (!(update < 0.0F)) {
                            if (update > 1.0F) {
                                fade = 1.0F;
                            } else {
                                if (loopBidirectional) {
                                    float curvePosition = 1000.0F * update;
                                    int curveIndex = (int) curvePosition;

                                    // At update exactly 1 the index is 1000, and that entry is
                                    // used without interpolation.
                                    if (curveIndex < 1000) {
                                        float curveFrac = curvePosition - curveIndex;
                                        update = (1.0F - curveFrac) * curveTable[curveIndex]
                                                + curveFrac * curveTable[curveIndex + 1];
                                    } else {
                                        update = curveTable[curveIndex];
                                    }
                                }

                                fade = 1.0F - (1.0F - update) * loopGain;

                                if (fade < 0.0F) {
                                    fade = 0.0F;
                                }
                            }
                        } else {
                            fade = 0.0F;
                        }

                        // The fade is folded into the 16-bit-to-float factor, so it stays in
                        // effect until the next refresh.
                        scale = fade * 3.051851e-05F;
                    }

                }
            }

            // A pitch step that overshoots even the next chunk leaves chunkIndex past that chunk's
            // end, and this check then stops rendering.
            if (chunkIndex < chunkLength) {
                // audioIndex counts the frames written, and pre sums the pitch steps that are
                // reported as the advance.
                audioIndex ++;
                pre += pitch;

                if (channels == 1) {
                    interpA = chunkChannelA[chunkIndex];

                    // Interpolates toward the next frame; at a chunk's last frame it uses the
                    // first frame of the following chunk, and at the last frame of the data it
                    // keeps the current value.
                    if (frac > 0) {
                        if (chunkIndex < chunkLength - 1) {
                            int index = chunkIndex + 1;
                            nextA = chunkChannelA[index];
                            next = nextA - interpA;
                            next *= frac;
                            interpA = interpA + (next);
                        } else if (chunkRemainder < samples.length - 1) {
                            nextA = samples[chunkRemainder + 1][0][0];
                            next = nextA - interpA;
                            next *= frac;
                            interpA = interpA + (next);
                        }

                    }

                    interpA = interpA * scale;
                    left[i] = interpA * amplitudeGainA;
                    right[i] = interpA * amplitudeGainB;
                } else {
                    interpA = chunkChannelA[chunkIndex];
                    interpB = chunkChannelB[chunkIndex];

                    // Stereo follows the same three cases for both channels and scales each one
                    // after interpolating.
                    if (frac > 0) {
                        if (chunkIndex < chunkLength - 1) {
                            int index = chunkIndex + 1;
                            nextA = chunkChannelA[index];
                            nextB = chunkChannelB[index];
                            next = nextA - interpA;
                            next *= frac;
                            interpA = (interpA + next) * scale;
                            next = nextB - interpB;
                            next *= frac;
                            interpB = interpB + (next);
                            interpB = interpB * scale;
                        } else if (chunkRemainder < samples.length - 1) {
                            nextA = samples[chunkRemainder + 1][0][0];
                            nextB = samples[chunkRemainder + 1][1][0];
                            next = nextA - interpA;
                            next *= frac;
                            interpA = (interpA + next) * scale;
                            next = nextB - interpB;
                            next *= frac;
                            interpB = interpB + (next);
                            interpB = interpB * scale;
                        } else {
                            interpA = interpA * scale;
                            interpB = interpB * scale;
                        }
                    } else {
                        interpA = interpA * scale;
                        interpB = interpB * scale;
                    }

                    left[i] = interpA * amplitudeGainA;
                    right[i] = interpB * amplitudeGainB;
                }

                // Steps go back by pitch; because the int cast truncates toward zero, negative
                // non-integers are moved down one to reach the floor. Example: loopFrame -0.4
                // gives chunkIndex -1 and frac 0.6.
                if (reverse) {
                    loopFrame -= pitch;

                    if (loopFrame < 0) {
                        chunkIndex = (int) loopFrame;

                        if (loopFrame != chunkIndex) {
                            chunkIndex -= 1;
                        } else {
                            chunkIndex = (int) loopFrame;
                        }

                    } else {
                        chunkIndex = (int) loopFrame;
                    }

                    frac = loopFrame - chunkIndex;

                    // Stepping before a chunk's start moves to the previous chunk and adds its
                    // length, so -0.4 becomes 1023.6 with 1024-frame chunks and frac stays 0.6;
                    // going before the first chunk ends rendering.
                    if (chunkIndex < 0) {
                        chunkRemainder -= 1;

                        if (chunkRemainder < 0) {
                            break;
                        }

                        chunk = samples[chunkRemainder];
                        chunkChannelA = chunk[0];

                        if (channels == 2) {
                            chunkChannelB = chunk[1];
                        }

                        chunkLength = chunkChannelA.length;
                        loopFrame += chunkLength;
                        chunkIndex = (int) loopFrame;
                    }

                } else {
                    // A forward step past the chunk end subtracts the old chunkLength before that
                    // length is replaced, which keeps frac; running past chunkCount ends
                    // rendering.
                    loopFrame += pitch;
                    chunkIndex = (int) loopFrame;
                    frac = loopFrame - chunkIndex;

                    if (chunkIndex >= chunkLength) {
                        chunkRemainder += 1;
                        loopFrame -= chunkLength;
                        chunkIndex = (int) loopFrame;

                        if (chunkRemainder < sample.chunkCount) {
                            chunk = samples[chunkRemainder];
                            chunkChannelA = chunk[0];

                            if (channels == 2) {
                                chunkChannelB = chunk[1];
                            }

                            chunkLength = chunkChannelA.length;
                        } else {
                            break;
                        }

                    }

                }

            } else {
                break;
            }

        }

        // Frames after an early break are left untouched in audio.
        result.advance = pre;
        result.frames = audioIndex;

    }

    /**
     * Calculates the first frame of the looping region,
     * kept at least 200 frames before the end of the sample.
     *
     * @return the start frame of the looping region.
     */
    public int loopStart() {

        // The start comes from loopStartRatio but is pulled back so that at least 200 frames
        // follow it, or set to 0 for samples shorter than 200 frames. Example: 1000 frames with
        // ratio 0.9 gives 900, which leaves only 100, so 800 is returned.
        int startValue = (int) (sample.frameCount * loopStartRatio);

        if (sample.frameCount - startValue < 200) {
            int bound = sample.frameCount - 200;

            if (bound < 0) {
                return 0;
            } else {
                return bound;
            }
        } else {
            return startValue;
        }
    }

    /**
     * Calculates the number of frames in the looping region,
     * at least 200 and at most the sample length.
     *
     * @return the length of the looping region.
     */
    public int loopEnd() {
        int bufferSize = sample.frameCount;
        // Takes the loopEndRatio share of the frames after the ratio-based start, raises it to 200
        // and caps it at the sample length. Example: 1000 frames, start 0.25, end 0.5 gives 750 ×
        // 0.5 = 375.
        int endValue = (int) ((bufferSize - bufferSize * loopStartRatio) * loopEndRatio);

        if (endValue < 200) {
            endValue = 200;
        }

        if (endValue > bufferSize) {
            return bufferSize;
        } else {
            return endValue;
        }
    }

    /**
     * Returns the sum of {@link #loopEnd()} and {@link #loopStart()}.
     *
     * @return the frame at which the looping region ends.
     */
    public int loopLength() {
        // Example: a 1000-frame sample with loopStartRatio 0.9 and loopEndRatio 1 gives 200 + 800
        // = 1000.
        return loopEnd() + loopStart();
    }

    /**
     * Resets the properties of the wavetable voice.
     */
    public void reset() {
        // Clears the envelope and every playback setting, but leaves sample and the shared
        // linkGains unchanged.
        gainA = gainB = 1;
        loopStartRatio = 0;
        loopEndRatio = 1;
        pitchRatio = 1;
        pitchOffset = 0;
        detuneFactor = 0;
        reverse = false;
        hasLoop = false;
        loopBidirectional = false;
        loopReverse = false;
        loopGain = 1;
        scaleEnabled = false;
        amplitudeEnvelope = null;
        useEnvelope = false;
    }

}
