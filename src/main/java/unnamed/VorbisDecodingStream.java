/*
 * Pulls bytes from the input into a JOrbis SyncState, splits them into pages, feeds the first
 * stream's pages to a StreamState and takes packets out. On its first call decodeNext reads the
 * three header packets. After that it decodes one packet per call and appends its samples to
 * pcmBuffer, interleaved and clamped to shorts. It marks the buffer ended when the packets run
 * out.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Decodes the first logical stream of an Ogg Vorbis file packet by packet to 16-bit PCM with
 * JOrbis.
 */
public class VorbisDecodingStream extends PcmDecodingStream {
    public SyncState sync = new SyncState();
    public StreamState stream = new StreamState();
    public Page page = new Page();
    public Packet packet = new Packet();
    public Info info = new Info();
    public Comment comment = new Comment();
    public DspState dsp = new DspState();
    public Block block = new Block(dsp);
    // header packets read so far; audio follows the third
    public int headers;
    public boolean streamStarted;
    /**
     * synthesis_pcmout puts the per-channel float arrays into pcm[0] and each channel's start
     * offset into index.
     */
    public float[][][] pcm = new float[1][][];
    public int[] index;

    public VorbisDecodingStream(InputStream stream, BaseMetadata metadata, long totalLength) {
        super(stream, metadata, totalLength, 4096);
        sync.init();
        info.init();
        comment.init();
    }

    /** The next packet of the stream into packet; false at the end of the stream or input. */
    public boolean nextPacket() throws IOException {
        while (true) {
            if (streamStarted) {
                int result = stream.packetout(packet);
                if (result > 0) {
                    return true;
                }
                // -1 is a gap in the data: the packets after it still come
                if (result < 0) {
                    continue;
                }
            }
            if (stream.e_o_s != 0) {
                return false;
            }
            // pageout gives 1 for a complete page and 0 when it needs more bytes. A negative value
            // after skipping unsynced bytes simply loops again.
            int pages = sync.pageout(page);
            if (pages > 0) {
                if (!streamStarted) {
                    // The serial number of the first page fixes the stream, so pagein refuses
                    // pages of other logical streams.
                    stream.init(page.serialno());
                    streamStarted = true;
                }
                stream.pagein(page);
            } else if (pages == 0) {
                // buffer returns the offset in sync.data where inBufferSize bytes fit, and wrote
                // commits only the n bytes actually read.
                int offset = sync.buffer(inBufferSize);
                int n = inputStream.read(sync.data, offset, inBufferSize);
                if (n <= 0) {
                    return false;
                }
                sync.wrote(n);
            }
        }
    }

    /** Reads the three Vorbis headers and sets up synthesis; ServiceException when they are not there. */
    public void readHeaders() throws IOException, ServiceException {
        while (headers < 3) {
            if (!nextPacket() || info.synthesis_headerin(comment, packet) < 0) {
                throw new ServiceException("No Vorbis stream");
            }
            headers++;
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        // Sized after the headers because info.channels is known only then.
        index = new int[info.channels];
    }

    @Override
    public void decodeNext() throws IOException {
        if (headers < 3) {
            try {
                readHeaders();
            } catch (ServiceException e) {
                // Only the message survives into the IOException.
                throw new IOException(e.getMessage());
            }
        }
        if (!nextPacket()) {
            pcmBuffer.setEnded(true);
            return;
        }
        // synthesis returns 0 for an audio packet it accepted; other packets are not passed to
        // blockin.
        if (block.synthesis(packet) == 0) {
            dsp.synthesis_blockin(block);
        }
        int frames;
        while ((frames = dsp.synthesis_pcmout(pcm, index)) > 0) {
            int channels = info.channels;
            pcmBuffer.ensureCapacity(frames * channels);
            for (int i = 0; i < frames; i++) {
                for (int c = 0; c < channels; c++) {
                    // Samples of 1.0 and -1.0 become 32767 and -32767, while 1.2 rounds to 39320
                    // and is clamped to 32767.
                    int v = Math.round(pcm[0][c][index[c] + i] * 32767.0F);
                    pcmBuffer.data[pcmBuffer.length++] = (short) Math.max(-32768, Math.min(32767, v));
                }
            }
            // Marks the frames as consumed, so the next pcmout returns only newer ones and the
            // loop ends when it returns 0.
            dsp.synthesis_read(frames);
        }
    }
}
