/*
 * Recognises the audio format from the first four bytes and opens a matching stream; convert then
 * picks the decoder from the stream's encoding. Detection depends on mark and reset on one
 * BufferedInputStream: open marks before peeking, and the MPEG and Vorbis openers read further
 * headers to learn rate and channels, then reset to that mark, so the returned stream starts at
 * byte 0. Frame length is -1 for MPEG and Vorbis because it is unknown without decoding.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * Opens compressed audio files (FLAC, MPEG audio, Ogg Vorbis) by their first bytes and converts
 * their streams to PCM.
 */
public abstract class AudioConverter {
    // how far an MPEG stream may be read ahead (ID3 tag and first frame, or the Vorbis headers) and
    // then reset
    public static final int MARK_LIMIT = 8 << 20;

    /** The stream of the reader that knows the file; ServiceException when none does. */
    public static AudioInputStream open(InputStream in) throws IOException, ServiceException {
        BufferedInputStream buffered = new BufferedInputStream(in);
        // Marks before peeking so that reset can return to the start; a header read that goes past
        // MARK_LIMIT makes the later reset throw IOException.
        buffered.mark(MARK_LIMIT);
        byte[] head = new byte[4];
        // A short file can yield fewer than 4 bytes; every test requires n == 4, so such files end
        // in the ServiceException.
        int n = buffered.readNBytes(head, 0, 4);
        buffered.reset();
        if (n == 4 && head[0] == 'f' && head[1] == 'L' && head[2] == 'a' && head[3] == 'C') {
            return new FlacStreamDecoder().parse(buffered);
        }
        // Matches either an ID3v2 tag or an MPEG frame sync: 0xFF followed by a byte whose top
        // three bits are set (mask 0xE0).
        if (n == 4 && (head[0] == 'I' && head[1] == 'D' && head[2] == '3' || (head[0] & 255) == 0xFF && (head[1] & 0xE0) == 0xE0)) {
            return openMpeg(buffered);
        }
        if (n == 4 && head[0] == 'O' && head[1] == 'g' && head[2] == 'g' && head[3] == 'S') {
            return openVorbis(buffered);
        }
        throw new ServiceException("Unsupported audio file");
    }

    public static AudioInputStream openMpeg(BufferedInputStream in) throws IOException, ServiceException {
        Header header;
        try {
            // Bitstream reads past any ID3 tag to the first frame header, which supplies the mode
            // and rate.
            header = new Bitstream(in).readFrame();
        } catch (BitstreamException e) {
            throw new ServiceException("Corrupt MPEG audio: " + e.getMessage());
        }
        if (header == null) {
            throw new ServiceException("No MPEG audio frame found");
        }
        // Rewinds to the mark set in open, so the returned stream starts with the tag or the first
        // frame.
        in.reset();
        // Only the single-channel mode counts as mono; every other mode counts as 2 channels.
        int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        BaseMetadata format = new BaseMetadata(MpegDecodingStream.encodingOf(header), header.frequency(), -1, channels, -1, -1.0F, false);
        return new AudioInputStream(in, format, -1);
    }

    public static AudioInputStream openVorbis(BufferedInputStream in) throws IOException, ServiceException {
        VorbisDecodingStream headers = new VorbisDecodingStream(in, null, -1);
        // Reads the Vorbis header packets only to learn rate and channels; the stream handed back
        // is the rewound raw one.
        headers.readHeaders();
        in.reset();
        BaseMetadata format = new BaseMetadata(EncoderTag.VORBIS_ENCODER, headers.info.rate, -1, headers.info.channels, -1, -1.0F, false);
        return new AudioInputStream(in, format, -1);
    }

    /** The source decoded to the target PCM format. */
    public static AudioInputStream convert(BaseMetadata target, AudioInputStream source) {
        BaseMetadata format = source.getFormat();
        // FLAC, MPEG and Vorbis sources always go to their decoder. Other encodings pass through
        // unchanged, and only when target.matches the format.
        if (format.getEncoding().equals(FlacFormat.INSTANCE)) {
            return new StreamSampleReader(source, target, source.getFrameLength());
        }
        if (format.getEncoding() instanceof AudioFormat2.Endianness) {
            return new MpegDecodingStream(source, target, source.getFrameLength());
        }
        if (format.getEncoding().equals(EncoderTag.VORBIS_ENCODER)) {
            return new VorbisDecodingStream(source, target, source.getFrameLength());
        }
        if (target.matches(format)) {
            return source;
        }
        // Any other combination throws at once instead of returning a stream.
        throw new IllegalArgumentException("Unsupported conversion: " + format + " to " + target);
    }
}
