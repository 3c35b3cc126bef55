/*
 * Holds one sample file's format fields and derives byte sizes and durations from them. Every
 * derived value is recomputed on each call from channels, bitRate and sampleRate, so changing a
 * field updates them. dataLength is in bytes, and frame counts always go through getFrameSize.
 */
package unnamed;

/**
 * Header of a PCM sample file: rate, channels, bits per sample, byte order, the data length in bytes
 * and the loop/instrument data found beside it.
 */
public class AudioFormat3 {
    public int sampleRate;
    public int channels;
    public int bitRate;
    public boolean bigEndian;
    public int dataLength;
    // 8-bit data is signed (AIFF) rather than offset by 128 (WAV)
    public boolean signed;
    public boolean floating;
    public boolean muLawAlaw;
    public LoopInfo loopInfo;

    public AudioFormat3(int sampleRate, int channels, int bitRate, boolean bigEndian, int dataLength, boolean signed, boolean floating) {
        this(sampleRate, channels, bitRate, bigEndian, dataLength, signed, floating, null);
    }

    public AudioFormat3(int sampleRate, int channels, int bitRate, boolean bigEndian, int dataLength, boolean signed, boolean floating, LoopInfo loopInfo) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
        this.bigEndian = bigEndian;
        this.dataLength = dataLength;
        this.signed = signed;
        this.floating = floating;
        this.loopInfo = loopInfo;
    }

    /** A copy of the format; the loop data comes along only with withLoop. */
    public static AudioFormat3 copyOf(AudioFormat3 src, boolean withLoop) {
        // muLawAlaw is not a constructor argument, so it is copied separately.
        AudioFormat3 copy = new AudioFormat3(src.sampleRate, src.channels, src.bitRate, src.bigEndian, src.dataLength, src.signed, src.floating);
        copy.muLawAlaw = src.muLawAlaw;
        if (withLoop && src.loopInfo != null) {
            // The loop data is loaded into a fresh LoopInfo, so the copy and the source do not
            // share it.
            copy.loopInfo = new LoopInfo();
            copy.loopInfo.load(src.loopInfo);
        }
        return copy;
    }

    public void setFrameCount(int frames) {
        // For example, 44100 frames of 16-bit stereo gives 44100 * 4 = 176400 bytes.
        dataLength = frames * getFrameSize();
    }

    /** Bytes per frame; samples take whole bytes, e.g. 12 bits take 2. */
    public int getFrameSize() {
        // Each sample rounds up to whole bytes: 24-bit stereo gives 2*3 = 6, and 12-bit mono gives
        // 2.
        return channels * ((bitRate + 7) / 8);
    }

    public int getByteRate() {
        return sampleRate * getFrameSize();
    }

    /** Nanoseconds per sample, as the smpl chunk stores it. */
    public int getSamplePeriod() {
        // Integer division: 44100 Hz gives 22675 ns, and a sampleRate of 0 throws
        // ArithmeticException.
        return (int) (1000000000L / sampleRate);
    }

    /** Length in frames, the low end of a sample reader's range (ParameterSource). */
    public int getMinValue() {
        // Partial frames at the end are dropped, and a frame size of 0 (no channels or bits)
        // throws ArithmeticException.
        return dataLength / getFrameSize();
    }

    public long getDurationMs() {
        // The long cast comes before the multiply by 1000, so the product cannot overflow int. For
        // example, 176400 bytes of 16-bit stereo at 44100 Hz is 44100 frames, which is 1000 ms.
        return (long) dataLength / getFrameSize() * 1000L / sampleRate;
    }

    /**
     * Compares only encoding fields, ignoring dataLength and loopInfo, so files of different
     * lengths match. It overloads rather than overrides Object.equals, so collections and
     * equals(Object) do not use it.
     */
    public boolean equals(AudioFormat3 other) {
        return other != null && sampleRate == other.sampleRate && channels == other.channels
                && bitRate == other.bitRate && bigEndian == other.bigEndian && signed == other.signed
                && floating == other.floating && muLawAlaw == other.muLawAlaw;
    }

    @Override
    public String toString() {
        return sampleRate + " Hz, " + channels + " ch, " + bitRate + " bit" + (floating ? " float" : "")
                + (bigEndian ? ", big-endian" : "") + ", " + dataLength + " bytes";
    }
}
