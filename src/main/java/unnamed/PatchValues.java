package unnamed;

/**
 * The parameter bytes of a patch, by parameter index.
 */
public interface PatchValues {

    byte get(int index);

    void set(int index, byte value);
}
