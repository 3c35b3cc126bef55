/*
 * Exposes indexed reads of a low and a high byte value by position.
 */
package unnamed;

public interface ByteTable {
    byte getLow(int i);
    byte getHigh(int i);
}
