/*
 * Describes an audio frame layout and compares formats. NamedTag makes encodings equal and hash by
 * name, so a newly made tag with the same name equals a constant. The format fields are set once
 * in the constructor and read through getters. matches treats -1 in this object as a wildcard, so
 * a partly specified format can be tested against a concrete one.
 */
package unnamed;

/**
 * Layout of a stream of audio frames: encoding, rate, sample size, channels, frame size, byte order.
 * -1 stands for a value that is not specified.
 */
public class BaseMetadata {

    /**
     * Names a sample encoding; two tags with the same name are equal.
     */
    public static class NamedTag {
        public static final NamedTag SIGNED = new NamedTag("PCM_SIGNED");
        /**
         * The same object as SIGNED, not a separate tag.
         */
        public static final NamedTag PCM = SIGNED;
        public static final NamedTag UNSIGNED = new NamedTag("PCM_UNSIGNED");
        public static final NamedTag FLOAT = new NamedTag("PCM_FLOAT");
        public static final NamedTag ULAW = new NamedTag("ULAW");
        public static final NamedTag ALAW = new NamedTag("ALAW");

        // the standard encodings, for registries keyed by name
        public static final NamedTag b = SIGNED;
        public static final NamedTag c = UNSIGNED;
        public static final NamedTag e = ULAW;
        public static final NamedTag f = ALAW;

        public String name;

        public NamedTag(String name) {
            this.name = name;
        }

        public boolean equals(NamedTag other) {
            // Compares names only, so new NamedTag("ULAW") equals ULAW; name must not be null.
            return other != null && name.equals(other.name);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof NamedTag && equals((NamedTag) other);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public NamedTag encoding;
    public float sampleRate;
    public int sampleSizeInBits;
    public int channels;
    public int frameSize;
    public float frameRate;
    public boolean bigEndian;

    public BaseMetadata(NamedTag encoding, float sampleRate, int sampleSizeInBits, int channels, int frameSize, float frameRate, boolean bigEndian) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.frameSize = frameSize;
        this.frameRate = frameRate;
        this.bigEndian = bigEndian;
    }

    public NamedTag getEncoding() {
        return encoding;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public int getSampleSizeInBits() {
        return sampleSizeInBits;
    }

    public int getChannels() {
        return channels;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public boolean isBigEndian() {
        return bigEndian;
    }

    /**
     * True when every value this format specifies equals the other's; -1 matches anything, and
     * byte order counts only for samples wider than 8 bits.
     */
    public boolean matches(BaseMetadata other) {
        // Only this object's -1 values are wildcards: a 44100 Hz format does not match one
        // reporting -1, though the reverse matches. A sample size of -1 also skips the byte-order
        // test, since -1 is at most 8. encoding must not be null.
        return encoding.equals(other.getEncoding())
                && (sampleRate == -1.0F || sampleRate == other.getSampleRate())
                && (sampleSizeInBits == -1 || sampleSizeInBits == other.getSampleSizeInBits())
                && (channels == -1 || channels == other.getChannels())
                && (frameSize == -1 || frameSize == other.getFrameSize())
                && (frameRate == -1.0F || frameRate == other.getFrameRate())
                && (sampleSizeInBits <= 8 || bigEndian == other.isBigEndian());
    }

    @Override
    public String toString() {
        return encoding + " " + sampleRate + " Hz, " + sampleSizeInBits + " bit, " + channels + " ch, "
                + frameSize + " bytes/frame, " + (bigEndian ? "big" : "little") + "-endian";
    }
}
