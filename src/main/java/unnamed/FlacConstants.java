/*
 * Byte marker, metadata block type codes and the fixed STREAMINFO body size, shared by the reader
 * and the writer.
 */
package unnamed;

/**
 * Fixed values of the FLAC format.
 */
public class FlacConstants {
    // "fLaC", the first four bytes of a FLAC stream
    public static final byte[] STREAM_MARKER = {0x66, 0x4C, 0x61, 0x43};

    public static final int METADATA_STREAMINFO = 0;
    public static final int METADATA_PADDING = 1;
    public static final int METADATA_APPLICATION = 2;
    public static final int METADATA_VORBIS_COMMENT = 4;
    public static final int METADATA_CUESHEET = 5;

    /**
     * The fields take 16+16+24+24+20+3+5+36 bits, which make 18 bytes, plus the 16-byte MD5.
     */
    public static final int STREAMINFO_LENGTH = 34;
}
