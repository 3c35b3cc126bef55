/*
 * Sets the contract for format converters. A subclass lists the encodings it can turn a source
 * into and, for one encoding, the metadata it reaches; the shared empty arrays serve as "none".
 * EMPTY_TAGS and EMPTY_FORMATS are the same array.
 */
package unnamed;

/**
 * Base of the format converters: the encodings a format converts to and the formats under one of
 * them; the empty arrays stand for "none".
 */
public abstract class EmptyArrays {
    public static final BaseMetadata[] EMPTY_METADATA = new BaseMetadata[0];
    public static final BaseMetadata.NamedTag[] EMPTY_FORMATS = new BaseMetadata.NamedTag[0];
    public static final BaseMetadata.NamedTag[] EMPTY_TAGS = EMPTY_FORMATS;

    public abstract BaseMetadata.NamedTag[] getSupportedFormats(BaseMetadata source);

    public abstract BaseMetadata[] getNeighborsFor(BaseMetadata.NamedTag encoding, BaseMetadata source);
}
