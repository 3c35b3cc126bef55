/*
 * Serves a decoder's output as a byte stream. fill calls decodeNext whenever readPos has passed
 * every buffered byte, and the read methods split each short into its low byte, then its high
 * byte. readPos counts bytes, so readPos >> 1 is the sample index.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives 16-bit little-endian PCM bytes that a subclass decodes from inputStream frame by frame
 * into pcmBuffer (decodeNext, which sets pcmBuffer ended at the end of the input).
 */
public abstract class PcmDecodingStream extends AudioInputStream {
    public InputStream inputStream;
    public PcmBuffer pcmBuffer = new PcmBuffer();
    // position in pcmBuffer, in bytes
    public int readPos;
    public int inBufferSize;

    public PcmDecodingStream(InputStream stream, BaseMetadata metadata, long totalLength, int inBufferSize) {
        super(stream, metadata, totalLength);
        this.inputStream = stream;
        this.inBufferSize = inBufferSize;
    }

    public abstract void decodeNext() throws IOException;

    /** Decodes until there are bytes to read or the input ended; false at the end. */
    public boolean fill() throws IOException {
        // Loops because decodeNext may add no samples; clearing first lets it append from index 0,
        // and the ended check stops the loop.
        while (readPos >= pcmBuffer.length * 2) {
            if (pcmBuffer.isEnded()) {
                return false;
            }
            pcmBuffer.clear();
            readPos = 0;
            decodeNext();
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        short sample = pcmBuffer.data[readPos >> 1];
        // Even positions give the low byte and odd positions the high byte: sample 0x1234 yields
        // 0x34, then 0x12.
        int b = (readPos & 1) == 0 ? sample & 255 : (sample >> 8) & 255;
        readPos++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        int n = 0;
        // Copies only what the current frame holds, so a read may return fewer than len bytes
        // without decoding more.
        while (n < len && readPos < pcmBuffer.length * 2) {
            short sample = pcmBuffer.data[readPos >> 1];
            b[off + n++] = (byte) ((readPos & 1) == 0 ? sample : sample >> 8);
            readPos++;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        // Skips byte by byte through read, decoding as needed, and stops early at the end of
        // input.
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        // Reports only the bytes left in the current frame, never bytes not yet decoded.
        return fill() ? pcmBuffer.length * 2 - readPos : 0;
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
