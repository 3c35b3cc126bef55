/*
 * Counts right shifts until one bit is left, giving floor(log2) for positive input: 8 and 9 give
 * 3, and 1 gives 0.
 */
package unnamed;

public abstract class IntMath {
  public static int floorLog2(int value) {
    int shifted;
    int bits = 0;
    while (true) {
      shifted = value >> 1;
      if (shifted == 0) {
        break;
      }
      bits++;
      value = shifted;
    }
    return bits;
  }
}
