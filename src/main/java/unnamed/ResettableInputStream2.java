/*
 * Each recreate closes the current source and stream, asks the provider for a new source, opens
 * the stream from it and then recreates the fallback too. The constructor opens at once through
 * reopen. close shuts the fallback before the base stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream that is reopened through its provider; an optional fallback stream is reset along with it.
 */
public class ResettableInputStream2 extends ResettableInputStream {

    /**
     * The source the current stream was opened from; it is replaced on each recreate.
     */
    public AudioInputStream source;
    public StreamProvider factory;
    public ResettableInputStream fallback;


    public ResettableInputStream2(final StreamProvider factory, final ResettableInputStream fallback) {
        super(factory, false);

        // factory must be assigned before the reopen call below, which needs it; a null provider
        // makes construction throw.
        this.factory = factory;
        this.fallback = fallback;

        // Opens at once; an IOException here is rethrown unchecked.
        this.reopen();
    }

    @Override
    public boolean canReopen() {
        return true;
    }

    @Override
    public boolean isDecoded() {
        return true;
    }

    @Override
    public synchronized void reopen() {
        if (factory == null) {throw new RuntimeException("Re-Open Stream is not supported in this case!");}

        try {
            recreateStream();
        } catch (IOException e) {
            throw new RuntimeException("Re-Open Stream failed", e);
        }
    }

    @Override
    public synchronized void recreateStream() throws IOException {
        if (factory == null) {throw new RuntimeException("Reset Stream is not supported in this case!");}

        // The old source and stream are closed before replacements are requested.
        if (source != null) {
            source.close();
        }

        if (in != null) {in.close();}

        source = factory.getSource();
        in = factory.openStream(source);

        // The fallback is recreated after this stream, so a failure there propagates after the
        // main stream has already been replaced.
        if (fallback != null) {
            fallback.recreateStream();
        }
    }

    @Override
    public void close() throws IOException {
        InputStream fallbackStream = fallback;
        if (fallbackStream != null) {fallbackStream.close();}
        super.close();
    }

    public AudioInputStream getAudioStream() {
        return source;
    }

    public ResettableInputStream getSourceStream() {
        return fallback;
    }
}
