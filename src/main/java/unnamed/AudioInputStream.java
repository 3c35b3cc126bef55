/*
 * Forwards read, skip, available and close to the wrapped stream and adds the format and frame
 * length that decoders such as AudioConverter.convert read. Mark and reset are not forwarded, so
 * they keep InputStream's defaults.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of audio bytes together with their format and length in frames (-1 when unknown).
 */
public class AudioInputStream extends InputStream {
    public InputStream stream;
    public BaseMetadata format;
    /**
     * -1 means unknown, as the MPEG and Vorbis openers pass it.
     */
    public long frameLength;

    public AudioInputStream(InputStream stream, BaseMetadata format, long frameLength) {
        this.stream = stream;
        this.format = format;
        this.frameLength = frameLength;
    }

    public BaseMetadata getFormat() {
        return format;
    }

    public long getFrameLength() {
        return frameLength;
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
