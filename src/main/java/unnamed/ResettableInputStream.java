/*
 * A DataInputStream whose underlying stream comes from an InputStreamProvider. The stream can be
 * replaced with a fresh one, and the old one is closed first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResettableInputStream extends DataInputStream {

    public InputStreamProvider source;

    public ResettableInputStream(InputStreamProvider source) {
        this(source, true);
    }

    public ResettableInputStream(InputStreamProvider provider, boolean override) {
        // With override false no stream is opened, so in stays null until recreateStream or rewind
        // opens one.
        super(override ? provider.openStream() : null);

        this.source = provider;
    }

    public boolean canReopen() {
        return false;
    }

    /** True for a stream that a decoder gives (PCM decoded from a compressed file). */
    public boolean isDecoded() {
        return false;
    }

    /** Starts again at the first byte. */
    public void rewind() throws IOException {
        recreateStream();
    }

    public synchronized void reopen() {
        if (source == null) {
            throw new RuntimeException("Re-Open Stream is not supported in this case!");
        } else {

            try {
                // Failures from closing or opening are discarded here, unlike rewind, which passes
                // them to the caller.
                this.recreateStream();
            } catch (IOException e) {
                ;
            }
        }
    }

    public synchronized void recreateStream() throws IOException {
        if (source == null) {
            throw new RuntimeException("Reset Stream is not supported in this case!");
        }

        // The current stream is closed before a new one is opened from the provider.
        if (in != null) {
            in.close();
        }

        in = source.openStream();
    }
}
