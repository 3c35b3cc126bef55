/*
 * Turns blocks of per-channel float frames into interleaved stereo output, either as floats or as
 * 16-bit little-endian PCM. When the input and output rates differ, it resamples by linear
 * interpolation. Each block comes from fillProcessed, which asks the decoder for a StreamCursor,
 * points the stream at its source and seeks it, then hands the channel buffers to the
 * AudioExporter. Setup has an order: setEncoding2 and channelCount first, then setSampleRates,
 * then initBuffers, computeBufferSizes and allocateBuffers, with setDecoder and setSession before
 * any block is fetched. resamplePos and interpState carry the interpolation phase and the last
 * frame from one block to the next.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ResampledAudioSource implements Runnable {

    /**
     * Encoding code 1, 2 or 4 as accepted by setEncoding2. It stays 0 until set, which
     * getBitsPerSample reports as -1.
     */
    public int encodingType;
    public int bytesPerSample;
    public int sampleRateIn;
    public int sampleRateOut;
    /**
     * Read position carried into the next resampling call, measured from the last frame of the
     * previous block. A value of 1.0 means exactly the first frame of the next block.
     */
    public double resamplePos;
    /**
     * Input frames consumed per output frame, rateIn / rateOut. It is 1.0 until setSampleRates
     * runs.
     */
    public double rateRatio = 1.0;
    public boolean sameRate;
    /**
     * Last frame of the previous block, one value per channel. Only indexes 0 and 1 are read and
     * written.
     */
    public float[] interpState;
    public int channelCount;
    /**
     * Byte length of outBytes and cachedBytes, and the length copied on a cached PCM call.
     */
    public int outByteCount = 0;
    /**
     * Float length of outFloats and cachedFloats, and the length copied on a cached float call.
     */
    public int cachedFloatCount;
    public int latencyMs;
    public long latencyNs; // nanoseconds
    public int bufferFrames;
    /**
     * Per-channel arrays of bufferFrames floats, passed to the AudioExporter and read by the
     * converters.
     */
    public float[][] channelBuffers;
    public float[][] spareChannelBuffers;
    public float[] scratch;
    public AudioSourceBase2 stream = null;
    public Controllable decoder = null;
    public ProgressListener progressListener = null;
    public AudioExporter sampleProcessor;
    public byte[] outBytes;
    public byte[] cachedBytes;
    public float[] outFloats;
    public float[] cachedFloats;
    /**
     * When true, every converter replays the cached block and skips fillProcessed, so the decoder
     * is not advanced and no progress is reported.
     */
    public boolean cacheReady = false;
    public Thread workerThread;
    public boolean running = false;

    /**
     * For any other code, fail is called and the method returns before encodingType is written. If
     * fail returns, the earlier encoding and byte width stay in force.
     */
    public void setEncoding2(int type) {
        switch (type) {
            case 1: // 16-bit
                bytesPerSample = 2;
                break;

            case 2: // 8-bit
                bytesPerSample = 1;
                break;

            case 4: // 32-bit
                bytesPerSample = 4;
                break;

            default:
                ErrorUtil.fail("Unsupported Encoding Type");
                return;
        }
        encodingType = type;
    }

    public void setLatencyMs(int ms) {
        latencyMs = ms;
        // The L suffix makes this a long multiplication. In int, 3000 ms would give 3,000,000,000,
        // past Integer.MAX_VALUE.
        latencyNs = ms * 1000000L;
        if(progressListener != null) {
            progressListener.onComplete();
        }
    }

    public abstract boolean prepare();

    /**
     * Only the running flag changes here; no thread is started or stopped.
     */
    public void pause() {
        running = false;
    }

    public abstract void stopOutput();

    public void resume() {
        running = true;
    }

    /**
     * The stream is given the cursor's source before it is seeked to the cursor's index and
     * offset. The returned index is what callers use as the block's frame count, and it is also
     * what the progress listener receives. decoder and stream start null, so setDecoder and
     * setSession must come first.
     */
    public final int fillBuffer() {

        StreamCursor streamCursor = decoder.getController();
        stream.setSource(streamCursor.source);

        int index = streamCursor.index;
        stream.seek(index, streamCursor.offset);

        if(progressListener != null) {
            progressListener.onProgress(index);
        }
        return index;
    }

    /**
     * Same fetch as fillBuffer, plus handing channelBuffers and the frame count to the
     * AudioExporter while it reports running. It needs initBuffers to have created
     * sampleProcessor.
     */
    public final int fillProcessed() {

        StreamCursor streamCursor = decoder.getController();
        stream.setSource(streamCursor.source);

        int index = streamCursor.index;
        stream.seek(index, streamCursor.offset);

        if(progressListener != null) {
            progressListener.onProgress(index);
        }
        if (sampleProcessor.running) {
            sampleProcessor.submitBlock(channelBuffers, index);
        }
        return index;
    }

    /**
     * The block is fetched in every case, which moves the decoder on even when the stream is
     * paused or not running. Encoding happens only when the stream is unpaused and running.
     */
    public void writeSamples(DataOutputStream out) throws IOException {
        int n = fillBuffer();
        if (!stream.isPaused()) {
            if (stream.isRunning()) {
                sampleProcessor.encodeBlock(out, channelBuffers, n);
            }
        }
    }

    public abstract void close();

    public float[][] getChannelBuffers() {
        return channelBuffers;
    }

    public int getBitDepthMax() {
        return 32;
    }

    public int getBufferFrames() {
        return bufferFrames;
    }

    public int getLatencyMs() {
        return latencyMs;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /**
     * Inverse of setEncoding2's mapping: 1 gives 16, 2 gives 8 and 4 gives 32. An unset or unknown
     * code gives -1.
     */
    public int getBitsPerSample() {
        switch (encodingType) {
            case 1:
                return 16;
            case 2:
                return 8;
            case 4:
                return 32;
            default:
                return -1;
        }
    }

    public int getSampleRateOut() {
        return sampleRateOut;
    }

    public int getSampleRateIn() {
        return sampleRateIn;
    }

    /** The rate the engine renders at; the device plays at the output rate. */
    public int getSampleRate() {
        return sampleRateIn;
    }

    public int getNativeSampleRate() {
        return sampleRateOut;
    }

    public int getInputSampleRate() {
        return sampleRateIn;
    }

    public int getBufferSize() {
        return bufferFrames;
    }

    // The engine renders floats; the device gets the selected encoding
    public int getInputBitDepth() {
        return getBitDepthMax();
    }

    public int getOutputBitDepth() {
        return getBitsPerSample();
    }

    public int getLatencyStat() {
        return latencyMs;
    }

    public void setSampleRates(int rateIn, int rateOut) {
        sampleRateIn = rateIn;
        sampleRateOut = rateOut;
        // Only unequal rates reset resamplePos and rebuild interpState. interpState is sized from
        // channelCount at this moment, so channelCount must be set first. Equal rates leave both
        // as they were.
        if (rateIn == rateOut) {
            sameRate = true;
            rateRatio = 1.0;
        } else {
            sameRate = false;
            // For 48000 in and 44100 out, rateRatio is about 1.0884, so each output frame advances
            // the read position that far through the input.
            rateRatio = (double) rateIn / rateOut;
            resamplePos = 0.0;
            interpState = new float[channelCount];
            for (int i = 0; i < channelCount; i++) {
                interpState[i] = 0f;
            }
        }
        // 192 frames at 44.1 kHz, scaled to the input rate and rounded down to a multiple of 16
        int block = (sampleRateIn * 192) / 44100;
        // At 48000 Hz, 48000 * 192 / 44100 = 208 after integer division, and 208 % 16 = 0, so
        // bufferFrames is 208. At 44100 Hz it is 192.
        bufferFrames = block - (block % 16);
    }

    /**
     * Reads bufferFrames, channelCount and encodingType, so it must run after setEncoding2 and
     * setSampleRates. Each call replaces the earlier buffers and exporter.
     */
    public void initBuffers() {
        scratch = new float[bufferFrames];
        spareChannelBuffers = new float[channelCount][bufferFrames];
        channelBuffers = new float[channelCount][bufferFrames];
        AudioExporter processor = new AudioExporter();
        processor.allocateOutBuffer();
        processor.configure(channelCount, encodingType, sampleRateIn, bufferFrames);
        sampleProcessor = processor;
    }

    /**
     * The parameter shadows the bufferFrames field. With 2 bytes per sample, 208 frames, 2
     * channels and rateRatio 1.0884, buffLength is 832. 832 / 1.0884 truncates to 764, plus 64
     * gives 828, and rounding down to a multiple of 16 gives 816 bytes.
     */
    public void computeBufferSizes(int bufferFrames) {
        double buffLength = bytesPerSample * bufferFrames * channelCount;
        outByteCount = (int)(buffLength / rateRatio) + 64;
        outByteCount = outByteCount - (outByteCount % 16);
        // Float counts are two per frame, one for each interleaved channel. When resampling, 16
        // extra frames leave margin above the bufferFrames / rateRatio frames a block nominally
        // yields. In the example above that is (191 + 16) * 2 = 414.
        if (sameRate) {
            cachedFloatCount = bufferFrames * 2;
        } else {
            cachedFloatCount = ((int)((double)bufferFrames / rateRatio) + 16) * 2;
        }
    }

    public void markCached() {
        cacheReady = true;
    }

    /**
     * Sizes come from computeBufferSizes, which must run first. Both pairs of arrays start zeroed.
     */
    public void allocateBuffers() {
        int size = outByteCount;
        outBytes = new byte[size];
        cachedBytes = new byte[size];
        for (int i = 0;; i++) {
            if (i >= size) break;
            outBytes[i] = 0;
            cachedBytes[i] = 0;
        }
        size = cachedFloatCount;
        cachedFloats = new float[size];
        outFloats = new float[size];
        for (int i = 0;; i++) {
            if (i >= size) break;
            outFloats[i] = 0.0f;
            cachedFloats[i] = 0.0f;
        }
    }

    /**
     * Returns the number of floats written, two per output frame. It needs at least two channel
     * buffers because channels 0 and 1 are always read.
     */
    public int resampleToFloat() {
        int floatCount = 0;
        if (cacheReady) {
            System.arraycopy(cachedFloats, 0, outFloats, 0, cachedFloatCount);
            floatCount = cachedFloatCount;
        } else {
            int frameCount = fillProcessed();
            float[] leftChannel = channelBuffers[0];
            float[] rightChannel = channelBuffers[1];
            float left = 0f;
            float right = 0f;
            double frac = resamplePos;
            double rate = rateRatio;
            // pos is measured in input frames of the current block, where -1 stands for the last
            // frame of the previous block, held in interpState. With resamplePos 0, pos starts at
            // -1 and frac at 0, so the first output is that saved frame unchanged.
            double pos = -1.0 + frac;
            while (true) {
                double i;
                // For a non-negative pos, frac becomes its fractional part. For example, pos 3.25
                // reads frames 3 and 4, with weight 0.25 on frame 4.
                if (pos >= 0.0) {
                    i = (double)(int) pos;
                    frac = pos - i;
                }
                if (pos < 0.0) {
                    // Interpolate between the last frame of the previous block and the first of this one
                    float frac_f = (float) frac;
                    float one_minus_frac = 1.0f - frac_f;
                    float prev_r = interpState[1];
                    float prev_l = interpState[0];
                    float first_l = leftChannel[0];
                    float first_r = rightChannel[0];
                    left = one_minus_frac * prev_l + first_l * frac_f;
                    right = one_minus_frac * prev_r + first_r * frac_f;
                    // While pos is negative, frac tracks pos + 1. It is advanced only if the next
                    // pos stays below 0, because otherwise the branch above recomputes it.
                    i = frac + rate;
                    if (i < 1.0) {
                        frac = i;
                    }
                } else {
                    int last_index = frameCount - 1;
                    // Once pos passes the last frame, that frame is saved and the leftover
                    // position is stored. The next call's pos, -1 + resamplePos, then equals this
                    // pos minus frameCount. For example, frameCount 208 and pos 208.3 give
                    // resamplePos 1.3, and the next block starts at pos 0.3.
                    if (pos > (double) last_index) {
                        // Guards an empty block, where last_index would be -1.
                        if (frameCount >= 1) {
                            interpState[0] = leftChannel[last_index];
                            interpState[1] = rightChannel[last_index];
                        }
                        resamplePos = pos - (double) last_index;
                        return floatCount;
                    }
                    // An exact hit copies the frame directly, so idx + 1 is never read when pos
                    // equals last_index.
                    if (frac == 0.0) {
                        left = leftChannel[(int) pos];
                        right = rightChannel[(int) pos];
                    } else {
                        float frac_f = (float) frac;
                        float one_minus_frac = 1.0f - frac_f;
                        int idx = (int) pos;
                        float l0 = leftChannel[idx];
                        idx = (int) pos;
                        float l1 = leftChannel[idx + 1];
                        idx = (int) pos;
                        float r0 = rightChannel[idx];
                        idx = (int) pos;
                        float r1 = rightChannel[idx + 1];
                        left = one_minus_frac * l0 + frac_f * l1;
                        right = one_minus_frac * r0 + frac_f * r1;
                    }
                }
                // Output is interleaved: left then right for each frame.
                outFloats[floatCount++] = left;
                outFloats[floatCount++] = right;
                pos += rate;
            }
        }
        return floatCount;
    }

    /**
     * Same-rate path. It copies frames one for one, interleaving left and right, and returns 2 *
     * frameCount floats.
     */
    public int copyToFloat() {
        int floatCount = 0;
        if (cacheReady) {
            System.arraycopy(cachedFloats, 0, outFloats, 0, cachedFloatCount);
            floatCount = cachedFloatCount;
        } else {
            int frameCount = fillProcessed();
            float[] leftChannel = channelBuffers[0];
            float[] rightChannel = channelBuffers[1];
            for (int i = 0;; i++) {
                if (i >= frameCount) {
                    break;
                }
                float l = leftChannel[i];
                float r = rightChannel[i];
                outFloats[floatCount++] = l;
                outFloats[floatCount++] = r;
            }
        }
        return floatCount;
    }

    /**
     * Returns the byte count: 4 * frameCount, or outByteCount when the cache is replayed.
     */
    public int copyToPcm16() {
        float l;
        int frameCount;
        int byteCount = 0;
        if (cacheReady) {
            System.arraycopy(cachedBytes, 0, outBytes, 0, outByteCount);
            byteCount = outByteCount;
        } else {
            frameCount = fillProcessed();
            float[] leftChannel = channelBuffers[0];
            float[] rightChannel = channelBuffers[1];
            float l2;
            int l1;
            for (int i = 0; i < frameCount; i++) {
                l = leftChannel[i];
                // Each sample is scaled by 32767, truncated toward zero and written low byte
                // first. For example, 0.5 gives 16383 = 0x3FFF, written as 0xFF, 0x3F, and -0.5
                // gives -16383, written as 0x01, 0xC0.
                int l_int = (int) (l * 32767f);
                int l_int2 = (byte) (l_int >> 8);
                outBytes[byteCount++] = (byte) (l_int & 255);
                outBytes[byteCount++] = (byte) (l_int2 & 255);
                l2 = rightChannel[i];
                l1 = (int) (l2 * 32767f);
                l_int2 = (byte)(l1 >> 8);
                outBytes[byteCount++] = (byte)(l1 & 255);
                outBytes[byteCount++] = (byte)(l_int2 & 255);
            }
        }
        return byteCount;
    }

    /**
     * Uses the same interpolation as resampleToFloat and shares resamplePos and interpState with
     * it, so either converter continues the other's phase. Each output frame becomes four
     * little-endian PCM bytes.
     */
    public int resampleToPcm16() {
        int byteCount = 0;
        if (cacheReady) {
            System.arraycopy(cachedBytes, 0, outBytes, 0, outByteCount);
            byteCount = outByteCount;
        } else {
            int frameCount = fillProcessed();
            float[] leftChannel = channelBuffers[0];
            float[] rightChannel = channelBuffers[1];
            float left = 0f;
            float right = 0f;
            double frac = resamplePos;
            double rate = rateRatio;
            double pos = -1.0 + frac;
            while (true) {
                double i;
                if (pos >= 0.0) {
                    i = (double)(int) pos;
                    frac = pos - i;
                }
                if (pos < 0.0) {
                    // Interpolate between the last frame of the previous block and the first of this one
                    float frac_f = (float) frac;
                    float one_minus_frac = 1.0f - frac_f;
                    float prev_r = interpState[1];
                    float prev_l = interpState[0];
                    float first_l = leftChannel[0];
                    float first_r = rightChannel[0];
                    left = one_minus_frac * prev_l + first_l * frac_f;
                    right = one_minus_frac * prev_r + first_r * frac_f;
                    i = frac + rate;
                    if (i < 1.0) {
                        frac = i;
                    }
                } else {
                    int last_index = frameCount - 1;
                    if (pos > (double) last_index) {
                        if (frameCount >= 1) {
                            interpState[0] = leftChannel[last_index];
                            interpState[1] = rightChannel[last_index];
                        }
                        resamplePos = pos - (double) last_index;
                        return byteCount;
                    }
                    if (frac == 0.0) {
                        left = leftChannel[(int) pos];
                        right = rightChannel[(int) pos];
                    } else {
                        float frac_f = (float) frac;
                        float one_minus_frac = 1.0f - frac_f;
                        int idx = (int) pos;
                        float l0 = leftChannel[idx];
                        idx = (int) pos;
                        float l1 = leftChannel[idx + 1];
                        idx = (int) pos;
                        float r0 = rightChannel[idx];
                        idx = (int) pos;
                        float r1 = rightChannel[idx + 1];
                        left = one_minus_frac * l0 + frac_f * l1;
                        right = one_minus_frac * r0 + frac_f * r1;
                    }
                }
                // Same 16-bit packing as copyToPcm16, applied to the interpolated pair.
                int l_int = (int) (left * 32767f);
                int l_int2 = (byte) (l_int >> 8);
                outBytes[byteCount++] = (byte) (l_int & 255);
                outBytes[byteCount++] = (byte) (l_int2 & 255);
                int r_int = (int) (right * 32767f);
                l_int2 = (byte)(r_int >> 8);
                outBytes[byteCount++] = (byte)(r_int & 255);
                outBytes[byteCount++] = (byte)(l_int2 & 255);
                pos += rate;
            }
        }
        return byteCount;
    }

    /**
     * Each of these three setters only stores the reference. Nothing is read until a block is
     * fetched or latency and progress are reported.
     */
    public final void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public final void setSession(AudioSourceBase2 engine) {
        stream = engine;
    }

    public final void setDecoder(Controllable decoder_obj) {
        decoder = decoder_obj;
    }

    public abstract void open();

    /**
     * After this call, each converter fetches a fresh block again instead of replaying the cache.
     */
    public void clearCache() {
        cacheReady = false;
    }
}
