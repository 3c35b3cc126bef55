/*
 * Decodes PCM or float audio read from a stream into per-channel float arrays split into chunks of
 * 16384 frames, and encodes them back out as a wave file. loadStream parses the header, decodes
 * chunk by chunk and makes one listener call per whole percent; initFrom allocates the same chunk
 * layout empty, which copy then fills. readFrames walks frames across chunk boundaries, and
 * writeStream pairs it with encodeFrames, which packs samples into a byte buffer sized by
 * prepareEncoder and written out whenever full. The loading flag makes readFrames return nothing
 * while the fields are being rebuilt.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SampleBuffer {

    /**
     * Indexed [chunk][channel][frame]; chunks are filled in order and every channel of one chunk
     * has the same length.
     */
    public float[][][] floatBuffer;

    public AudioFormat3 sampleInfo;
    /**
     * True while initFrom or loadStream rebuild the fields, during which readFrames returns 0.
     */
    public boolean loading;

    public int channels;
    public int totalFrames;
    public int chunkCount;
    public int chunkLength;

    /**
     * Output sample format set by prepareEncoder: 1 is 16-bit, 2 is 8-bit, 3 and 4 are 32-bit with
     * 4 selecting float, 5 is 24-bit.
     */
    public int encoding;
    /**
     * bufferLimit is the usable size of byteBuffer, a whole number of frames; bufferPos is the
     * next write offset, carried across encodeFrames calls until flush.
     */
    public int bufferLimit = 0;
    public int bufferPos = 0;
    public byte[] byteBuffer;
    public AudioFormat3 encodedInfo;

    public SampleBuffer(ResettableInputStream in, ValueListener listener) {
        this(in, true, listener);
    }

    public SampleBuffer(AudioFormat3 info) {
        this.initFrom(info);
    }

    public SampleBuffer(ResettableInputStream in, boolean autoClose, ValueListener listener) {
        this.loadStream(in, Integer.MAX_VALUE, autoClose, listener);
    }

    /**
     * Builds a separate buffer: the format is copied, initFrom allocates arrays with the same
     * chunk layout from it, and copyFrom then fills them sample by sample.
     */
    public static SampleBuffer copy(SampleBuffer src) {
        AudioFormat3 info = AudioFormat3.copyOf(src.sampleInfo, false);
        SampleBuffer dest = new SampleBuffer(info);
        dest.copyFrom(src);
        return dest;
    }

    public static void skipFully(DataInputStream in, long numBytes) throws IOException {
        SampleLoader.skipFully(in, numBytes);
    }

    /**
     * Loops over this buffer's chunk and channel counts but copies each source array's length, so
     * both buffers need the same shape, as copy produces.
     */
    public final void copyFrom(SampleBuffer src) {
        for (int chunk = 0; chunk < this.chunkCount; chunk++) {
            for (int ch = 0; ch < this.channels; ch++) {
                float[] data = src.floatBuffer[chunk][ch];
                System.arraycopy(data, 0, this.floatBuffer[chunk][ch], 0, data.length);
            }
        }
    }

    /**
     * Reads the input as [channel][frame] and writes samples interleaved frame by frame. Each
     * codec writer returns the advanced offset; once it reaches bufferLimit the whole buffer is
     * written and the offset restarts at 0. Because bufferLimit is a multiple of the frame size,
     * each write ends on a frame boundary. Leftover bytes stay buffered for flush.
     */
    public final void encodeFrames(DataOutputStream writer, float[][] buffer, int frames) throws IOException {
        int encoding = this.encoding;
        int channels = this.channels;
        byte[] byteBuffer = this.byteBuffer;
        int bufferLimit = this.bufferLimit;
        for (int frame = 0; frame < frames; frame++) {
            for (int ch = 0; ch < channels; ch++) {
                float sample = buffer[ch][frame];
                switch (encoding) {
                    case 1:
                        this.bufferPos = SampleCodec.write16(sample, byteBuffer, this.bufferPos);
                        break;
                    case 2:
                        this.bufferPos = SampleCodec.write8(sample, byteBuffer, this.bufferPos);
                        break;
                    case 3:
                    case 4:
                        this.bufferPos = SampleCodec.write32Float(sample, encoding == 4, byteBuffer, this.bufferPos);
                        break;
                    case 5:
                        this.bufferPos = SampleCodec.write24(sample, byteBuffer, this.bufferPos);
                        break;
                }
                if (this.bufferPos >= bufferLimit) {
                    writer.write(byteBuffer, 0, bufferLimit);
                    this.bufferPos = 0;
                }
            }
        }
    }

    /**
     * Copies up to maxFrames frames from startFrame into target[channel][i], moving into the next
     * chunk when one runs out, and returns the count copied: 0 while loading or past the end,
     * fewer than maxFrames at the last chunk. With chunkLength 16384, startFrame 20000 gives pos
     * 3616 in chunk 1.
     */
    public int readFrames(float[][] target, int startFrame, int maxFrames) {
        if (this.loading) {
            return 0;
        }
        if (startFrame >= this.totalFrames) {
            return 0;
        }

        int channels = this.channels;
        int chunkLength = this.chunkLength;
        float[][][] buffer = this.floatBuffer;
        int pos = startFrame % chunkLength;
        int chunkIndex = (startFrame - pos) / chunkLength;
        float[][] chunkData = buffer[chunkIndex];
        int available = chunkData[0].length;
        int written = 0;
        for (int i = 0; i < maxFrames; i++) {
            if (pos >= available) {
                break;
            }
            written++;
            for (int ch = 0; ch < channels; ch++) {
                float value = chunkData[ch][pos];
                target[ch][i] = value;
            }
            pos++;
            if (pos >= available) {
                chunkIndex++;
                pos -= available;
                if (chunkIndex >= this.chunkCount) {
                    break;
                }
                chunkData = buffer[chunkIndex];
                available = chunkData[0].length;
            }
        }
        return written;
    }

    /**
     * Writes the partly filled tail that encodeFrames left in byteBuffer; it belongs after the
     * last encodeFrames call.
     */
    public void flush(DataOutputStream writer) throws IOException {
        if (this.bufferPos > 0) {
            writer.write(this.byteBuffer, 0, this.bufferPos);
            this.bufferPos = 0;
        }
    }

    public AudioFormat3 getSampleInfo() {
        return this.sampleInfo;
    }

    /**
     * Maps the source bit depth to an output encoding: 8 stays 8-bit, 12 and 16 become 16-bit, 20
     * and 24 become 24-bit, 32 and 64 become 32-bit, float when the source is floating. Any other
     * depth leaves bytesPerSample 0, so the modulo below throws ArithmeticException.
     */
    public void prepareEncoder() {
        this.bufferPos = 0;
        AudioFormat3 info = this.sampleInfo;
        int bitDepth = info.bitRate;
        int bytesPerSample;
        int storedBits;
        if (bitDepth != 8) {
            if (bitDepth != 12 && bitDepth != 16) {
                if (bitDepth == 20 || bitDepth == 24) {
                    this.encoding = 5;
                    bytesPerSample = 3;
                    storedBits = 24;
                } else if (bitDepth == 32 || bitDepth == 64) {
                    this.encoding = info.floating ? 4 : 3;
                    bytesPerSample = 4;
                    storedBits = 32;
                } else {
                    bytesPerSample = 0;
                    storedBits = 0;
                }
            } else {
                this.encoding = 1;
                bytesPerSample = 2;
                storedBits = 16;
            }
        } else {
            this.encoding = 2;
            bytesPerSample = 1;
            storedBits = 8;
        }

        // the write buffer holds whole frames only
        int bufferSize = 8192;
        // Trims 8192 down to a multiple of the frame size: 24-bit stereo has 6-byte frames, 8192 %
        // 6 is 2, so bufferLimit is 8190; 16-bit stereo keeps 8192.
        this.bufferLimit = bufferSize - (bufferSize % (bytesPerSample * this.channels));
        this.byteBuffer = new byte[this.bufferLimit];

        LoopInfo embedded = null;
        if (info.loopInfo != null) {
            embedded = new LoopInfo();
            embedded.load(info.loopInfo);
        }

        int channels = this.channels;
        // The output header describes the encoded data, so its length uses the output sample size:
        // 1000 frames of 24-bit stereo give 6000 bytes. Loop info is carried over in a new
        // LoopInfo loaded from the source's.
        int byteLength = this.totalFrames * bytesPerSample * channels;
        this.encodedInfo = new AudioFormat3(info.sampleRate, channels, storedBits, false, byteLength, false, this.encoding == 4, embedded);
    }

    /**
     * Allocates zeroed chunk arrays sized from the format's data length without reading any audio;
     * copy uses it before copyFrom.
     */
    public final void initFrom(AudioFormat3 info) {
        this.loading = true;

        int byteLength = info.dataLength;
        int bitDepth = info.bitRate;
        int channels = info.channels;
        this.channels = channels;

        int frameBytes = info.getFrameSize();
        int bytesPerChannel = frameBytes / channels;
        int frames = (int) ((double) byteLength / bytesPerChannel / channels);
        this.totalFrames = frames;

        // This comes to 16384 frames per chunk whenever the product does not overflow. Example,
        // 16-bit stereo with 100000 data bytes: frameBytes 4, frames 25000, chunkCount 2; chunk 0
        // gets 65536 bytes (16384 frames), chunk 1 the remaining 34464 bytes (8616 frames).
        this.chunkLength = (16384 * frameBytes) / frameBytes;
        double totalChunks = Math.ceil((double) frames / this.chunkLength);
        this.chunkCount = (int) totalChunks;

        float[][][] buffer = new float[this.chunkCount][channels][];
        int remainingBytes = info.dataLength;
        int maxChunkBytes = 16384 * frameBytes;

        for (int chunk = 0; chunk < this.chunkCount; chunk++) {
            int chunkBytes;
            if (remainingBytes >= maxChunkBytes) {
                chunkBytes = maxChunkBytes;
            } else {
                chunkBytes = remainingBytes;
            }
            remainingBytes -= chunkBytes;

            for (int ch = 0; ch < channels; ch++) {
                int sampleCount = (int) Math.ceil((double) chunkBytes / frameBytes);
                buffer[chunk][ch] = new float[sampleCount];
            }
        }

        // totalFrames is recounted from the allocated arrays, so it matches what readFrames can
        // reach, including a partial last frame rounded up.
        int totalSamples = 0;
        for (float[][] chunk : buffer) {
            totalSamples += chunk[0].length;
        }

        this.totalFrames = totalSamples;
        this.floatBuffer = buffer;
        this.sampleInfo = info;
        this.loading = false;
    }

    /**
     * Reads the header, caps the data length at maxBytes, checks free memory, then reads and
     * decodes one chunk of up to 16384 frames at a time. available is the stream's count before
     * the header, kept for the reopen path.
     */
    public final void loadStream(ResettableInputStream in, int maxBytes, boolean autoClose, ValueListener listener) {
        this.loading = true;
        try {
            int available = in.available();
            AudioFormat3 info = AudioFileIo.readAudioHeader(in);
            boolean canReopen = in.canReopen();
            if (maxBytes < info.dataLength) {
                info.dataLength = maxBytes;
            }

            // Refuses to allocate when AudioEngine reports no room for the data length, failing
            // with a MemoryException that states the requested and free sizes.
            if (!AudioEngine.hasRoom(info.dataLength)) {
                float availableMb = AudioEngine.getHeadroom() / 1024.0f;
                float requestedMb = info.dataLength / 1024.0f / 1024.0f;
                throw new MemoryException("Not enough free Memory to load Sample! Requested: "
                        + FloatFormat.format(requestedMb, 1) + "mb, Available: "
                        + FloatFormat.format(availableMb, 1) + "mb");
            }

            int byteLength = info.dataLength;
            int bitDepth = info.bitRate;
            int channels = info.channels;
            this.channels = channels;
            int frameBytes = info.getFrameSize();
            boolean bigEndian = info.bigEndian;
            boolean unsigned = info.signed;
            boolean isFloat32 = info.floating;

            int bytesPerChannel = frameBytes / channels;
            int totalFrames = (int) ((double) byteLength / bytesPerChannel / channels);
            this.totalFrames = totalFrames;

            this.chunkLength = (16384 * frameBytes) / frameBytes;
            double totalChunks = Math.ceil((double) totalFrames / this.chunkLength);
            this.chunkCount = (int) totalChunks;

            int chunkBytes = frameBytes * 16384;
            float[][][] buffer = new float[this.chunkCount][channels][];

            int remainingBytes = info.dataLength;
            byte[] chunk = new byte[chunkBytes];
            float percentComplete = 0;
            int totalLoaded = 0;
            int framesLoaded = 0;

            int chunkIndex = 0;
            while (chunkIndex < this.chunkCount) {
                try {
                    int bytesRequested = remainingBytes >= chunkBytes ? chunkBytes : remainingBytes;
                    int bytesRemaining = bytesRequested;
                    int offset = 0;

                    // Fills the chunk until the requested byte count is reached. It also stops at
                    // end of stream, or when the stream can be reopened and reports nothing
                    // available.
                    while (true) {
                        int read = in.read(chunk, offset, bytesRemaining);
                        if (read == -1) {
                            break;
                        }

                        offset += read;
                        bytesRemaining -= read;
                        if (offset >= bytesRequested) {
                            break;
                        }
                        if (canReopen && in.available() <= 0) {
                            break;
                        }
                    }

                    int bytesRead = offset;
                    remainingBytes -= offset;
                    // Example: 100000 data bytes with chunk 0 full (65536) and chunk 1 cut at
                    // 20000 leave 14464 remaining, so the reload caps at 85536. After
                    // recreateStream it skips the new available count minus the starting one, and
                    // the recursive call gets no listener, so progress is not reported twice.
                    if (remainingBytes > 0 && bytesRead < bytesRequested) {
                        // stream ended early: reopen it and load only what could be read
                        maxBytes = info.dataLength - remainingBytes;
                        in.recreateStream();
                        int skip = in.available() - available;
                        skipFully(in, skip);
                        this.reset();
                        this.loadStream(in, maxBytes, autoClose, null);
                        return;
                    }

                    for (int ch = 0; ch < channels; ch++) {
                        int sampleCount = (int) Math.ceil((double) bytesRead / frameBytes);
                        buffer[chunkIndex][ch] = new float[sampleCount];
                    }

                    int framesInChunk = buffer[chunkIndex][0].length;
                    int frame = 0;
                    while (frame < framesInChunk) {
                        // Offset into this chunk's bytes: totalLoaded grows by chunkBytes and
                        // framesLoaded by the chunk's frame count, which match for full chunks, so
                        // frame 5 of a 16-bit stereo chunk starts at byte 20.
                        int byteOffset = ((frame + framesLoaded) * frameBytes) - totalLoaded;

                        for (int ch = 0; ch < channels; ch++) {
                            float sample = 0;
                            int sampleStart = byteOffset + (ch * bytesPerChannel);
                            try {
                                // Each case gathers that many bytes for one sample and hands them
                                // to SampleCodec with the format's endianness; 12- and 20-bit data
                                // are read as 16- and 24-bit containers. Any other depth leaves
                                // the sample 0.
                                switch (bitDepth) {
                                    case 8:
                                        sample = SampleCodec.read8ToFloat(chunk[sampleStart], unsigned);
                                        break;
                                    case 12:
                                    case 16:
                                        byte b0 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b1 = chunk[sampleStart];
                                        sample = SampleCodec.read16ToFloat(b0, b1, bigEndian);
                                        break;
                                    case 20:
                                    case 24:
                                        byte b0_24 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b1_24 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b2_24 = chunk[sampleStart];
                                        sample = SampleCodec.read24ToFloat(b0_24, b1_24, b2_24, bigEndian);
                                        break;
                                    case 32:
                                        byte b0_32 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b1_32 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b2_32 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b3_32 = chunk[sampleStart];
                                        sample = SampleCodec.read32ToFloat(b0_32, b1_32, b2_32, b3_32, bigEndian, isFloat32);
                                        break;
                                    case 64:
                                        byte b0_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b1_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b2_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b3_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b4_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b5_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b6_64 = chunk[sampleStart];
                                        sampleStart++;
                                        byte b7_64 = chunk[sampleStart];
                                        sample = SampleCodec.read64ToFloat(b0_64, b1_64, b2_64, b3_64, b4_64, b5_64, b6_64, b7_64, bigEndian, isFloat32);
                                        break;
                                }

                                buffer[chunkIndex][ch][frame] = sample;
                            } catch (Exception sampleError) {
                                throw new RuntimeException("ERROR: Loading floatBuffer, by:" + byteOffset + ", ch:" + ch
                                        + ", sp:" + frame + ", cu:" + chunkIndex, sampleError);
                            }
                        }

                        frame++;
                    }

                    framesLoaded += framesInChunk;
                    totalLoaded += chunkBytes;

                    // Calls onComplete once per whole percent of data consumed: moving from 39.6%
                    // to 65.5% makes 65 - 39 = 26 calls, so the calls add up to 100 over a full
                    // load.
                    if (listener != null) {
                        int previous = (int) percentComplete;
                        percentComplete = ((float) byteLength - remainingBytes) * 100.0f / byteLength;
                        int diff = (int) percentComplete - previous;
                        if (diff > 0) {
                            for (int step = 0; step < diff; step++) {
                                listener.onComplete();
                            }
                        }
                    }
                } catch (Exception chunkError) {
                    throw new RuntimeException("ERROR: Loading floatBuffer, cu:" + chunkIndex + ", nrOfChunks:"
                            + this.chunkCount, chunkError);
                }

                chunkIndex++;
            }

            totalFrames = 0;
            for (float[][] block : buffer) {
                totalFrames += block[0].length;
            }

            this.totalFrames = totalFrames;
            this.floatBuffer = buffer;
            if (autoClose) {
                in.close();
            }

            this.sampleInfo = info;
            this.loading = false;
        } catch (IOException ioe) {
            // An IOException is only logged: loading stays true and floatBuffer keeps its earlier
            // value, so readFrames returns 0 afterwards.
            Log2.error("ERROR: Error loading sample into floatBuffer (", ioe.getMessage(), ")", ioe);
        }
    }

    /**
     * Opens the file through ResourceLoader and writes the wave data; on any failure it closes the
     * stream before rethrowing the error wrapped in a RuntimeException.
     */
    public void saveToFile(String filePath, ValueListener listener) {
        DataOutputStream writer = null;
        try {
            writer = ResourceLoader.openFileOutput(filePath, false);
            this.writeStream(writer, listener);
            writer.close();
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the decoded data and format but keeps the encoder fields: encoding, byteBuffer,
     * bufferLimit and bufferPos.
     */
    public final void reset() {
        this.floatBuffer = null;
        this.loading = false;
        this.chunkLength = 0;
        this.chunkCount = 0;
        this.totalFrames = 0;
        this.channels = 0;
        this.sampleInfo = null;
    }

    /**
     * Needs sampleInfo and channels from a finished load: prepareEncoder sets up the encoded
     * format, the header is written from it, then frames are pulled in blocks, encoded, and the
     * tail flushed. Progress compares writer.size(), which includes the header, against the
     * encoded data length.
     */
    public void writeStream(DataOutputStream writer, ValueListener listener) throws IOException {
        this.prepareEncoder();

        // Block size in frames, from the source frame size: 16-bit stereo gives 8192 / 4 = 2048
        // frames per readFrames call.
        int chunkFrames = this.bufferLimit / this.sampleInfo.getFrameSize();
        int channels = this.channels;
        float[][] buffer = new float[channels][chunkFrames];
        AudioFileIo.writeWaveHeader(writer, this.encodedInfo);

        float totalBytes = this.encodedInfo.dataLength;
        float percentComplete = 0;
        int frameOffset = 0;

        while (true) {
            int framesRead = this.readFrames(buffer, frameOffset, chunkFrames);
            this.encodeFrames(writer, buffer, framesRead);

            if (listener != null) {
                float currentBytes = writer.size();
                float percent = (currentBytes * 100.0f) / totalBytes;
                int diff = (int) percent - (int) percentComplete;
                if (diff > 0) {
                    for (int step = 0; step < diff; step++) {
                        listener.onComplete();
                    }
                }
                percentComplete = percent;
            }

            frameOffset += framesRead;
            // Stops once every frame has gone to encodeFrames; with totalFrames 0 the first pass
            // reads nothing and exits, leaving only the header.
            if (frameOffset >= this.totalFrames) {
                break;
            }
        }

        // Writes the bytes still buffered, then reports any whole percent the final write added.
        this.flush(writer);
        if (listener != null) {
            float currentBytes = writer.size();
            float percent = (currentBytes * 100.0f) / totalBytes;
            int diff = (int) percent - (int) percentComplete;
            if (diff > 0) {
                for (int step = 0; step < diff; step++) {
                    listener.onComplete();
                }
            }
        }
    }
}
