/*
 * Wraps one InputStream in a BitReader2 and consumes it strictly forward. Call readMarker,
 * readStreamInfo or readMetadata first, then readNextFrame repeatedly. Each frame call decodes
 * every channel into the shared channelStates buffers, so decodeFrame must be called on that frame
 * before the next readNextFrame overwrites them. streamInfo is set by the metadata readers and
 * announced to the listeners; it supplies sample rate and sample size whenever a frame header
 * defers to it.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes a FLAC stream: the "fLaC" marker, the metadata blocks, then frame by frame the
 * subframes of each channel (constant, verbatim, fixed or LPC prediction with Rice coded residual).
 */
public class FlacStreamReader {
    public BitReader2 reader;
    /**
     * Receives the FlacStreamInfo object each time one is parsed.
     */
    public ListenerBroadcaster listeners = new ListenerBroadcaster();
    public FlacStreamInfo streamInfo;
    public boolean markerRead;
    public boolean endOfStream;
    /**
     * Decode buffers, one per channel, reused across frames; the array stays empty until the first
     * frame.
     */
    public ChannelState[] channelStates = new ChannelState[0];

    public FlacStreamReader(InputStream in) {
        reader = new BitReader2(in);
    }

    public void addListener(EventListener3 listener) {
        listeners.addListener(listener);
    }

    public BitReader2 getBitReader() {
        return reader;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    public void readMarker() throws IOException {
        // Idempotent, so readStreamInfo and readMetadata can both call it even after the caller
        // already did.
        if (markerRead) {
            return;
        }
        try {
            for (byte b : FlacConstants.STREAM_MARKER) {
                // Masking with 255 compares the marker byte as an unsigned value, the way
                // readInt(8) returns it.
                if (reader.readInt(8) != (b & 255)) {
                    throw new IOException("Not a FLAC stream: stream marker not found");
                }
            }
        } catch (BitReader2.EndOfStream e) {
            throw new EOFException("Not a FLAC stream: too short");
        }
        markerRead = true;
    }

    /** Reads the marker and the first metadata block: the stream info, or null when it is another block. */
    public FlacStreamInfo readStreamInfo() throws IOException {
        readMarker();
        try {
            // Metadata header: 1-bit last flag, 7-bit type, then the 24-bit body length in bytes.
            boolean last = reader.readInt(1) == 1;
            int type = reader.readInt(7);
            int length = reader.readInt(24);
            if (type != FlacConstants.METADATA_STREAMINFO) {
                return null;
            }
            streamInfo = new FlacStreamInfo(reader, length, last);
        } catch (BitReader2.EndOfStream e) {
            throw new EOFException("Truncated FLAC stream info");
        }
        listeners.onEvent(streamInfo);
        return streamInfo;
    }

    /** Reads all metadata blocks up to the audio frames. */
    public Offsettable[] readMetadata() throws IOException {
        readMarker();
        // Raw list; the blocks are typed as Offsettable again when converted to the array.
        ArrayList blocks = new ArrayList();
        try {
            boolean last;
            do {
                last = reader.readInt(1) == 1;
                int type = reader.readInt(7);
                int length = reader.readInt(24);
                Offsettable block;
                // Each block constructor reads its own body from the reader, so the next loop pass
                // starts at the following header. Unknown types become ByteBlock.
                switch (type) {
                case FlacConstants.METADATA_STREAMINFO:
                    streamInfo = new FlacStreamInfo(reader, length, last);
                    listeners.onEvent(streamInfo);
                    block = streamInfo;
                    break;
                case FlacConstants.METADATA_PADDING:
                    block = new PaddingEvent(reader, length, last);
                    break;
                case FlacConstants.METADATA_APPLICATION:
                    block = new DataBlock(reader, length, last);
                    break;
                case FlacConstants.METADATA_VORBIS_COMMENT:
                    block = new VorbisCommentHeader(reader, length, last);
                    break;
                case FlacConstants.METADATA_CUESHEET:
                    block = new ParsedBlock(reader, length, last);
                    break;
                default:
                    block = new ByteBlock(reader, length, last);
                }
                blocks.add(block);
            } while (!last);
        } catch (BitReader2.EndOfStream e) {
            throw new EOFException("Truncated FLAC metadata");
        }
        // This check also passes when an earlier readStreamInfo set streamInfo and this call
        // started at the second block.
        if (streamInfo == null) {
            throw new IOException("No StreamInfo found");
        }
        return (Offsettable[]) blocks.toArray(new Offsettable[0]);
    }

    /** Finds and decodes the next frame; null (and end of stream) when the input ends. */
    public FrameSet readNextFrame() throws IOException {
        try {
            // Frames start on a byte boundary; this drops any bits left over from the previous
            // frame.
            reader.alignToByte();
            // frame sync: 0xFFF8 (fixed block size) or 0xFFF9 (variable)
            int b = reader.readInt(8);
            // Scans byte by byte for 0xFF followed by 0xF8 or 0xF9; the mask ignores the
            // blocking-strategy bit. On a miss the second byte becomes the new candidate, so 0xFF
            // 0xFF 0xF8 is still found. Both sync bytes are consumed, so the header is read from
            // the byte that follows.
            while (true) {
                if (b == 0xFF) {
                    int b2 = reader.readInt(8);
                    if ((b2 & 0xFE) == 0xF8) {
                        break;
                    }
                    b = b2;
                } else {
                    b = reader.readInt(8);
                }
            }
            FrameSet frame = new FrameSet();
            Element header = readFrameHeader();
            frame.header = header;
            // Reallocates when the frame has more channels or a longer block than the buffers
            // hold. The new buffers take the larger of this block and maxBlockSize, so later
            // frames can reuse them. With no buffers yet the first test is already true, so
            // channelStates[0] is never read on an empty array.
            if (channelStates.length < header.channels || channelStates[0].output.length < header.count) {
                channelStates = new ChannelState[header.channels];
                for (int ch = 0; ch < header.channels; ch++) {
                    channelStates[ch] = new ChannelState(Math.max(header.count, streamInfo == null ? 0 : streamInfo.maxBlockSize));
                }
            }
            for (int ch = 0; ch < header.channels; ch++) {
                int bps = header.bitsPerSample;
                // the side channel carries one bit more
                if ((header.channelAssignment == 8 || header.channelAssignment == 10) && ch == 1
                        || header.channelAssignment == 9 && ch == 0) {
                    bps++;
                }
                frame.frames[ch] = readSubframe(header, channelStates[ch], bps);
            }
            reader.alignToByte();
            // The CRC-16 footer follows the byte-aligned end of the last subframe.
            frame.setFooter((short) reader.readInt(16));
            return frame;
        } catch (BitReader2.EndOfStream e) {
            // A stream ending mid-frame discards the partial frame, and endOfStream stays true
            // from here on.
            endOfStream = true;
            return null;
        }
    }

    public Element readFrameHeader() throws IOException {
        Element header = new Element();
        // After the two sync bytes come a 4-bit block size code, a 4-bit rate code, a 4-bit
        // channel assignment, a 3-bit sample size code and a reserved bit: two bytes in all.
        int blockSizeCode = reader.readInt(4);
        int sampleRateCode = reader.readInt(4);
        header.channelAssignment = reader.readInt(4);
        int sampleSizeCode = reader.readInt(3);
        reader.readInt(1);
        header.number = reader.readUtf8Long();
        // A negative value from the UTF-8 style number decoding is rejected as corrupt.
        if (header.number < 0) {
            throw new IOException("Corrupt FLAC frame header");
        }
        // Block size codes work as follows. Code 1 is 192. Codes 2 to 5 are 576 doubled per step,
        // so code 3 gives 1152. Codes 6 and 7 read an 8- or 16-bit value plus one, after the frame
        // number. Codes 8 to 15 are 256 doubled per step, so code 10 gives 1024. Code 0 is
        // reserved.
        if (blockSizeCode == 1) {
            header.count = 192;
        } else if (blockSizeCode >= 2 && blockSizeCode <= 5) {
            header.count = 576 << (blockSizeCode - 2);
        } else if (blockSizeCode == 6) {
            header.count = reader.readInt(8) + 1;
        } else if (blockSizeCode == 7) {
            header.count = reader.readInt(16) + 1;
        } else if (blockSizeCode >= 8) {
            header.count = 256 << (blockSizeCode - 8);
        } else {
            throw new IOException("Corrupt FLAC frame header: reserved block size");
        }
        final int[] rates = {0, 88200, 176400, 192000, 8000, 16000, 22050, 24000, 32000, 44100, 48000, 96000};
        // Rate code 0 takes the stream info rate, so streamInfo must already be set. Codes 1 to 11
        // index the table (code 9 gives 44100). Code 12 reads kHz, 13 reads Hz and 14 reads tens
        // of Hz, each after the block size. Code 15 is invalid.
        if (sampleRateCode == 0) {
            header.sampleRate = streamInfo.sampleRate;
        } else if (sampleRateCode < 12) {
            header.sampleRate = rates[sampleRateCode];
        } else if (sampleRateCode == 12) {
            header.sampleRate = reader.readInt(8) * 1000;
        } else if (sampleRateCode == 13) {
            header.sampleRate = reader.readInt(16);
        } else if (sampleRateCode == 14) {
            header.sampleRate = reader.readInt(16) * 10;
        } else {
            throw new IOException("Corrupt FLAC frame header: invalid sample rate");
        }
        // Assignments 0 to 7 are 1 to 8 independent channels, 8 to 10 are the stereo decorrelation
        // modes, and 11 to 15 are reserved.
        if (header.channelAssignment < 8) {
            header.channels = header.channelAssignment + 1;
        } else if (header.channelAssignment <= 10) {
            header.channels = 2;
        } else {
            throw new IOException("Corrupt FLAC frame header: reserved channel assignment");
        }
        final int[] sizes = {0, 8, 12, 0, 16, 20, 24, 32};
        // Code 0 defers to the stream info, and code 4 gives 16 bits. Table code 3 maps to 0,
        // which the check below rejects.
        header.bitsPerSample = sampleSizeCode == 0 ? streamInfo.bitsPerSample : sizes[sampleSizeCode];
        if (header.bitsPerSample == 0) {
            throw new IOException("Corrupt FLAC frame header: reserved sample size");
        }
        // CRC-8 of the header
        reader.readInt(8);
        return header;
    }

    public ItemCount readSubframe(Element header, ChannelState state, int bps) throws IOException {
        // A zero padding bit sits in front of the 6-bit subframe type.
        reader.readInt(1);
        int type = reader.readInt(6);
        int wastedBits = 0;
        // Wasted-bits flag, followed by a unary count plus one. A count of 1 means the 2 low bits
        // are zero in every sample and are left out of the coded width.
        if (reader.readInt(1) == 1) {
            wastedBits = reader.readUnary() + 1;
        }
        bps -= wastedBits;
        ItemCount subframe;
        // Type 0 is constant and 1 is verbatim. Types 8 to 12 are fixed predictors of order 0 to
        // 4. Types 32 to 63 are LPC of order 1 to 32, so type 34 is LPC order 3. Everything else
        // is reserved.
        if (type == 0) {
            subframe = new Constant(reader, header, state, bps, wastedBits);
        } else if (type == 1) {
            subframe = new ChannelVerbatim(reader, header, state, bps, wastedBits);
        } else if (type >= 8 && type <= 12) {
            subframe = new Predicted(reader, header, state, bps, wastedBits, type & 7, false);
        } else if (type >= 32) {
            subframe = new Predicted(reader, header, state, bps, wastedBits, (type & 31) + 1, true);
        } else {
            throw new IOException("Corrupt FLAC subframe: reserved type " + type);
        }
        // Restores the dropped low bits: with 2 wasted bits a decoded 5 becomes 20.
        if (wastedBits > 0) {
            int[] out = state.getOutput();
            for (int i = 0; i < header.count; i++) {
                out[i] <<= wastedBits;
            }
        }
        return subframe;
    }

    /** Undoes the stereo decorrelation and gives the frame as interleaved 16-bit samples. */
    public PcmBuffer decodeFrame(FrameSet frame, PcmBuffer buffer) {
        Element header = frame.header;
        int n = header.count;
        // Undoes the decorrelation in place. Mode 8 turns side into right as left minus side, and
        // 9 turns side into left as side plus right. Mode 10 rebuilds mid with the low bit implied
        // by side's parity: mid 5 and side 3 give 11, so left is (11+3)>>1 = 7 and right is
        // (11-3)>>1 = 4.
        if (header.channelAssignment >= 8) {
            int[] a = channelStates[0].output;
            int[] b = channelStates[1].output;
            for (int i = 0; i < n; i++) {
                if (header.channelAssignment == 8) {
                    b[i] = a[i] - b[i];
                } else if (header.channelAssignment == 9) {
                    a[i] += b[i];
                } else {
                    int side = b[i];
                    int mid = (a[i] << 1) | (side & 1);
                    a[i] = (mid + side) >> 1;
                    b[i] = (mid - side) >> 1;
                }
            }
        }
        // A buffer from the previous call can be passed back in to be reused; null makes a new
        // one.
        if (buffer == null) {
            buffer = new PcmBuffer();
        }
        buffer.clear();
        buffer.ensureCapacity(n * header.channels);
        short[] data = buffer.data;
        // Scales every sample to 16 bits: 24-bit samples shift right by 8, 8-bit samples shift
        // left by 8, and 16-bit ones are unchanged.
        int shift = 16 - header.bitsPerSample;
        int k = 0;
        // Interleaves by sample: all channels of sample 0 first, then sample 1, and so on.
        for (int i = 0; i < n; i++) {
            for (int ch = 0; ch < header.channels; ch++) {
                int v = channelStates[ch].output[i];
                data[k++] = (short) (shift >= 0 ? v << shift : v >> -shift);
            }
        }
        // length becomes n times channels, the number of shorts written.
        buffer.length = k;
        return buffer;
    }

    /** A subframe of one repeated value. */
    public static class Constant extends ItemCount {
        public int value;

        public Constant(BitReader2 reader, Element header, ChannelState state, int bps, int wastedBits) {
            super(header, wastedBits);
            // The single value fills the first count slots of the channel buffer; nothing else is
            // read for this subframe.
            value = reader.readBits(bps);
            java.util.Arrays.fill(state.getOutput(), 0, header.count, value);
        }
    }

    /** A subframe predicted from the previous samples (fixed polynomial or LPC) plus a residual. */
    public static class Predicted extends ItemCount {
        public int order;

        public Predicted(BitReader2 reader, Element header, ChannelState state, int bps, int wastedBits, int order, boolean lpc) throws IOException {
            super(header, wastedBits);
            this.order = order;
            int[] out = state.getOutput();
            int n = header.count;
            // The first order samples are stored unpredicted as warm-up values.
            for (int i = 0; i < order; i++) {
                out[i] = reader.readBits(bps);
            }
            int[] coefs;
            int shift = 0;
            if (lpc) {
                // Precision is coded minus one, and the all-ones code (16) is reserved.
                int precision = reader.readInt(4) + 1;
                if (precision == 16) {
                    throw new IOException("Corrupt FLAC subframe: invalid LPC precision");
                }
                // Right shift applied to each prediction sum.
                shift = reader.readBits(5);
                coefs = new int[order];
                for (int i = 0; i < order; i++) {
                    coefs[i] = reader.readBits(precision);
                }
            } else {
                // Fixed predictor coefficients by order, newest sample first. Order 2 predicts
                // 2*x[i-1] - x[i-2], so after 10 and 12 it predicts 14.
                final int[][] fixed = {{}, {1}, {2, -1}, {3, -3, 1}, {4, -6, 4, -1}};
                coefs = fixed[order];
            }
            // The residual goes into the state's second buffer, which holds n minus order values.
            int[] residual = state.getVerbatimSamples();
            readResidual(reader, n, order, residual);
            for (int i = order; i < n; i++) {
                // A long sum keeps up to 32 sample-times-coefficient products from overflowing
                // before the shift.
                long sum = 0;
                for (int j = 0; j < order; j++) {
                    sum += (long) coefs[j] * out[i - 1 - j];
                }
                // residual[0] belongs to the first sample after the warm-up. With order 2, a
                // prediction of 14 and a residual of -1 give 13.
                out[i] = residual[i - order] + (int) (sum >> shift);
            }
        }

        public static void readResidual(BitReader2 reader, int n, int order, int[] residual) throws IOException {
            int method = reader.readInt(2);
            if (method > 1) {
                throw new IOException("Corrupt FLAC residual: reserved coding method");
            }
            // Method 0 uses 4-bit Rice parameters with 15 as the escape; method 1 uses 5-bit
            // parameters with 31.
            int paramBits = method == 0 ? 4 : 5;
            int escape = (1 << paramBits) - 1;
            int partitionOrder = reader.readInt(4);
            // Each of the 2^partitionOrder partitions holds n >> partitionOrder values, the first
            // one minus the warm-up samples. For example, n 4096, order 2 and partition order 2
            // give 1022, 1024, 1024, 1024.
            int partitions = 1 << partitionOrder;
            int k = 0;
            for (int p = 0; p < partitions; p++) {
                int count = (n >> partitionOrder) - (p == 0 ? order : 0);
                int param = reader.readInt(paramBits);
                // The escape code means the partition's values are stored as plain numbers, in the
                // 5-bit width that follows.
                if (param == escape) {
                    int bits = reader.readInt(5);
                    for (int i = 0; i < count; i++) {
                        residual[k++] = reader.readBits(bits);
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        residual[k++] = reader.readRice(param);
                    }
                }
            }
        }
    }
}
