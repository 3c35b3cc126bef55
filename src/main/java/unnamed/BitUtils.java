/*
 * Counts bits by shifting one place at a time. The unsigned shift lets negative inputs finish, so
 * -1 gives 32 from both countSetBits and bitLength.
 */
package unnamed;

public abstract class BitUtils {
   public static int countSetBits(int value) {
      int count;
      for(count = 0; value != 0; value >>>= 1) {
         count += value & 1;
      }

      return count;
   }

   public static int bitLength(int value) {
      int length;
      for(length = 0; value != 0; value >>>= 1) {
         ++length;
      }

      return length;
   }

   /**
    * The comparison is signed, so 0 and negative values give 0; 8 and 9 both give 3.
    */
   public static int log2Floor(int value) {
      int log;
      for(log = 0; value > 1; value >>>= 1) {
         ++log;
      }

      return log;
   }
}
