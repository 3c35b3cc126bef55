/*
 * Defines two shared format keys, MPEG and MP3, each built from a tag and a description given to
 * DecodedFormat.CacheKey, plus a nested named-tag subtype.
 */
package unnamed;

public class AudioFormat2 extends DecodedFormat.CacheKey {
    public static final DecodedFormat.CacheKey MPEG = new AudioFormat2("MPEG", "mpeg");
    public static final DecodedFormat.CacheKey MP3 = new AudioFormat2("MP3", "mp3");

    public AudioFormat2(String tag, String description) {
        super(tag, description);
    }

    /**
     * Encoding of MPEG audio; the instances are in MpegLayerType.
     */
    public static class Endianness extends BaseMetadata.NamedTag {
        public Endianness(String name) {
            super(name);
        }
    }
}
