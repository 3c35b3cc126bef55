/*
 * Bundles what a reader found about a file: its type, a name and extension pair; its audio format;
 * its frame length; and its byte length. All fields stay public and writable.
 */
package unnamed;

/**
 * What a file reader found: the file type, the format of its audio and its length.
 */
public class DecodedFormat {

    /**
     * A file type: its name and file extension.
     */
    public static class CacheKey {
        public String name;
        public String extension;

        public CacheKey(String name, String extension) {
            this.name = name;
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        @Override
        public String toString() {
            // The name alone, without the extension, is the text a string conversion shows.
            return name;
        }
    }

    public CacheKey type;
    public BaseMetadata format;
    public int frameLength;
    public int byteLength;

    public DecodedFormat(CacheKey type, BaseMetadata format, int frameLength) {
        // This constructor stores -1 as the byte length.
        this(type, -1, format, frameLength);
    }

    public DecodedFormat(CacheKey type, int byteLength, BaseMetadata format, int frameLength) {
        this.type = type;
        this.byteLength = byteLength;
        this.format = format;
        this.frameLength = frameLength;
    }

    public CacheKey getType() {
        return type;
    }

    public BaseMetadata getFormat() {
        return format;
    }

    public int getFrameLength() {
        return frameLength;
    }
}
