/*
 * Maps a format to an array of encodings. If it matches one of the formats held in
 * excludedFormats, the encodings in outputFormats come back; otherwise an empty array does. The
 * constructor fills inputFormats and outputFormats with the encodings of its two collections.
 * mergeFormat fills a format's unknown fields from another format and gets the frame size from
 * computeFrameSize, which subclasses may override.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public abstract class FormatResolver extends EmptyArrays
{
    public Collection inputFormats;
    public Collection outputFormats;
    public Collection excludedFormats;
    public Collection fallbackFormats;
    
    public FormatResolver(Collection collection, Collection excludedFormats) {
        super();
        this.inputFormats = new ArraySet();
        this.outputFormats = new ArraySet();
        if (collection == null) {
            collection = new ArraySet();
        }
        if (excludedFormats == null) {
            excludedFormats = new ArraySet();
        }
        // The first argument is kept as excludedFormats and the second as fallbackFormats. Null
        // arguments become empty ArraySets, so later iteration never sees null.
        this.excludedFormats = collection;
        this.fallbackFormats = excludedFormats;
        copyFormats(this.excludedFormats, this.inputFormats);
        copyFormats(this.fallbackFormats, this.outputFormats);
    }
    
    public static void copyFormats(final Collection collection, final Collection collection2) {
        // Elements are read as BaseMetadata, and only their encodings are added.
        final Iterator<BaseMetadata> iterator = collection.iterator();
        while (iterator.hasNext()) {
            collection2.add(iterator.next().getEncoding());
        }
    }
    
    @Override
    public BaseMetadata.NamedTag[] getSupportedFormats(final BaseMetadata baseMetadata) {
        BaseMetadata.NamedTag[] array;
        // Each stored format's matches is tried in iteration order, and the first match is enough.
        if (this.matchesExcluded(baseMetadata)) {
            array = this.toFormatArray();
        }
        else {
            array = EmptyArrays.EMPTY_FORMATS;
        }
        return array;
    }
    
    public Collection getFallbackFormats() {
        return this.fallbackFormats;
    }
    
    public int computeFrameSize(final BaseMetadata.NamedTag encoding, final float sampleRate, final int sampleSizeInBits, final int channels, final float frameRate, final boolean bigEndian, final int frameSize) {
        // bytes per sample (rounded up) times channel count
        if (sampleSizeInBits != -1 && channels != -1) {
            // Example: 16 bits and 2 channels give (16 + 7) / 8 * 2 = 4 bytes; 12 bits mono gives
            // 19 / 8 = 2. The other arguments are not used here.
            return (sampleSizeInBits + 7) / 8 * channels;
        }
        return -1;
    }
    
    public BaseMetadata.NamedTag[] toFormatArray() {
        // Passing EMPTY_FORMATS gives the result the NamedTag array type.
        return (BaseMetadata.NamedTag[]) this.outputFormats.toArray(EmptyArrays.EMPTY_FORMATS);
    }
    
    public boolean matchesExcluded(final BaseMetadata baseMetadata) {
        final Iterator<BaseMetadata> iterator = this.excludedFormats.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().matches(baseMetadata)) {
                return true;
            }
        }
        return false;
    }
    
    // Fills the unspecified (-1) values of the second format from the first one
    public BaseMetadata mergeFormat(final BaseMetadata baseMetadata, final BaseMetadata baseMetadata2) {
        final boolean b = baseMetadata2.getSampleSizeInBits() == -1 && baseMetadata.getSampleSizeInBits() != -1;
        final boolean b2 = baseMetadata2.getChannels() == -1 && baseMetadata.getChannels() != -1;
        final boolean b3 = baseMetadata2.getSampleRate() == -1.0f && baseMetadata.getSampleRate() != -1.0f;
        final boolean b4 = baseMetadata2.getFrameRate() == -1.0f && baseMetadata.getFrameRate() != -1.0f;
        // The second format comes back unchanged when none of its four fields needs filling and
        // either its frame size is known or the first format's is unknown too.
        if (!b && !b2 && !b3 && !b4 && (baseMetadata2.getFrameSize() != -1 || baseMetadata.getFrameSize() == -1)) {
            return baseMetadata2;
        }
        final float sampleRate = b3 ? baseMetadata.getSampleRate() : baseMetadata2.getSampleRate();
        final float frameRate = b4 ? baseMetadata.getFrameRate() : baseMetadata2.getFrameRate();
        final int sampleSize = b ? baseMetadata.getSampleSizeInBits() : baseMetadata2.getSampleSizeInBits();
        final int channels = b2 ? baseMetadata.getChannels() : baseMetadata2.getChannels();
        // A newly built format takes its frame size from computeFrameSize, whose default ignores
        // the old value. Example: the first format has 16 bits and the second has -1 bits and 2
        // channels, so sampleSize becomes 16 and frameSize 4.
        final int frameSize = this.computeFrameSize(baseMetadata2.getEncoding(), sampleRate, sampleSize, channels, frameRate, baseMetadata2.isBigEndian(), baseMetadata2.getFrameSize());
        return new BaseMetadata(baseMetadata2.getEncoding(), sampleRate, sampleSize, channels, frameSize, frameRate, baseMetadata2.isBigEndian());
    }
}
