/*
 * Parallel key and value arrays of 2^capacity entries each, reallocated only when a larger
 * exponent is requested.
 */
package unnamed;

public class IntTable {
  public int capacity = 0;
  public int[] values;
  public int[] keys;

  public void ensureCapacity(int capacity) {
    if (this.capacity >= capacity) {
      return;
    }
    // capacity is an exponent: 4 gives 16 slots, and growing discards the old contents.
    int size = 1 << capacity;
    this.values = new int[size];
    this.keys = new int[size];
    this.capacity = capacity;
  }
}
