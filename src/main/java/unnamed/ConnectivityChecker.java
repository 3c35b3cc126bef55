/*
 * Abstract relation checks over BaseMetadata: subclasses supply neighbours, segments and stream
 * resolution, and the concrete methods scan those arrays linearly.
 */
package unnamed;

public abstract class ConnectivityChecker {
    public abstract BaseMetadata[] getNeighbours(BaseMetadata.NamedTag namedTag, BaseMetadata baseMetadata);

    public abstract AudioInputStream resolve(BaseMetadata audioMetadata, AudioInputStream audioInputStream);

    /**
     * Returns true at the first tag equal to namedTag; an empty segment array gives false.
     */
    public boolean containsSegment(BaseMetadata.NamedTag namedTag, BaseMetadata audioMetadata) {
        for (BaseMetadata.NamedTag namedTag2 : getSegments(audioMetadata)) {
            if (namedTag.equals(namedTag2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches neighbours of the second item under the first item's encoding and tests each one
     * with the first item's matches.
     */
    public boolean overlaps(BaseMetadata audioMetadata, BaseMetadata audioMetadata2) {
        for (BaseMetadata audioMetadata3 : getNeighbours(audioMetadata.getEncoding(), audioMetadata2)) {
            if (audioMetadata.matches(audioMetadata3)) {
                return true;
            }
        }
        return false;
    }

    public abstract BaseMetadata.NamedTag[] getSegments(BaseMetadata audioMetadata);
}
