/*
 * Parses a STREAMINFO body from a BitReader2 in field order when constructed, and writes the same
 * fields back behind a metadata header. Reading consumes exactly the declared length, so the
 * reader lands on the next block. Writing always emits the 34-byte form.
 */
package unnamed;

/**
 * The STREAMINFO metadata block: block and frame size limits, rate, channels, bits per sample,
 * total samples and the MD5 of the decoded audio.
 */
public class FlacStreamInfo extends Offsettable {
    public int minBlockSize;
    public int maxBlockSize;
    public int minFrameSize;
    public int maxFrameSize;
    public int sampleRate;
    public int channels;
    public int bitsPerSample;
    public long totalSamples;
    public byte[] md5 = new byte[16];

    public FlacStreamInfo(BitReader2 reader, int length, boolean last) {
        super(last, length);
        minBlockSize = reader.readInt(16);
        maxBlockSize = reader.readInt(16);
        minFrameSize = reader.readInt(24);
        maxFrameSize = reader.readInt(24);
        sampleRate = reader.readInt(20);
        // Channels and bits per sample are stored minus one, so 3 bits cover 1 to 8 channels and 5
        // bits cover 1 to 32 bits.
        channels = reader.readInt(3) + 1;
        bitsPerSample = reader.readInt(5) + 1;
        // 36 bits exceed an int, hence the long.
        totalSamples = reader.readLong(36);
        reader.readBytes(md5, 16);
        // a longer block carries bytes this version does not know
        reader.readBytes(null, length - FlacConstants.STREAMINFO_LENGTH);
    }

    /** Writes the block with its header, as the first metadata block of a stream. */
    public void write(ByteWriter writer, boolean last) {
        // The 32-bit metadata header is a last-block flag, a 7-bit type and a 24-bit length. The
        // length is always 34, so any extra bytes skipped by the constructor are not written back.
        writer.writeBits(last ? 1 : 0, 1);
        writer.writeBits(FlacConstants.METADATA_STREAMINFO, 7);
        writer.writeBits(FlacConstants.STREAMINFO_LENGTH, 24);
        writer.writeBits(minBlockSize, 16);
        writer.writeBits(maxBlockSize, 16);
        writer.writeBits(minFrameSize, 24);
        writer.writeBits(maxFrameSize, 24);
        writer.writeBits(sampleRate, 20);
        // Written minus one, matching the one the constructor adds back.
        writer.writeBits(channels - 1, 3);
        writer.writeBits(bitsPerSample - 1, 5);
        writer.writeBits(totalSamples, 36);
        writer.writeBytes(md5, 16);
    }

    public int getMinBlockSize() {
        return minBlockSize;
    }

    public int getMaxBlockSize() {
        return maxBlockSize;
    }

    public int getMinFrameSize() {
        return minFrameSize;
    }

    public int getMaxFrameSize() {
        return maxFrameSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    @Override
    public String toString() {
        return "StreamInfo: blocks " + minBlockSize + "-" + maxBlockSize + ", frames " + minFrameSize + "-" + maxFrameSize
                + ", " + sampleRate + " Hz, " + channels + " ch, " + bitsPerSample + " bit, " + totalSamples + " samples";
    }
}
