/*
 * A NamedTag subtype whose VORBIS_ENCODER is one shared instance built in the static initializer.
 */
package unnamed;

public class EncoderTag extends BaseMetadata.NamedTag
{
    public static final BaseMetadata.NamedTag VORBIS_ENCODER;
    
    static {
        VORBIS_ENCODER = new EncoderTag("VORBISENC");
    }
    
    public EncoderTag(final String string) {
        super(string);
    }
}
