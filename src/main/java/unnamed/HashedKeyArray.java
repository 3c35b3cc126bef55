/*
 * Accessors over parallel hash and key arrays plus a size. Both arrays can be replaced through the
 * setters.
 */
package unnamed;

/**
 * An array map's sorted key hashes and keys, as HashIndexUtils reads and allocates them.
 */
public interface HashedKeyArray {

    int[] getHashes();

    void setHashes(int[] hashes);

    Object[] getKeys();

    void setKeys(Object[] keys);

    int getSize();
}
