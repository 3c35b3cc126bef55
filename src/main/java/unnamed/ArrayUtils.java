/*
 * Array helpers that delegate to System.arraycopy, java.util.Arrays and the Kotlin standard
 * library. The copy methods return the destination they filled. The WithDefaults variants first
 * replace selected arguments with whole-array defaults.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import kotlin.collections.ArraysKt;

public abstract class ArrayUtils extends ArrayUtilsBase {
   public final static List asList(Object[] array) {
      return ArraysKt.asList(array);
   }

   /**
    * Copies endIndex - startIndex elements, with the end exclusive. For example, startIndex 2 and
    * endIndex 5 copy source[2..4] into destination starting at destinationOffset. Bounds outside
    * either array raise the usual arraycopy exceptions.
    */
   public static Object[] copyObjects(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
      return destination;
   }

   public static int[] copyInts(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex) {
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
      return destination;
   }

   /**
    * toIndex is checked against the array length first, because Arrays.copyOfRange on its own
    * accepts a larger toIndex and pads the result with nulls.
    */
   public static Object[] copyOfRange(Object[] array, int fromIndex, int toIndex) {
      ArraysKt.copyOfRangeToIndexCheck(toIndex, array.length);
      return Arrays.copyOfRange(array, fromIndex, toIndex);
   }

   // Bits 2, 4 and 8 of the mask select the default for the matching argument
   public static Object[] copyObjectsWithDefaults(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      // The defaults are destination offset 0, start 0 and end source.length. So mask 14 copies
      // all of source to the front of destination, whatever the other three arguments hold.
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }

      if ((mask & 4) != 0) {
         startIndex = 0;
      }

      if ((mask & 8) != 0) {
         endIndex = source.length;
      }

      return copyObjects(source, destination, destinationOffset, startIndex, endIndex);
   }

   /**
    * Same mask rules as copyObjectsWithDefaults, applied to int arrays.
    */
   public static int[] copyIntsWithDefaults(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }

      if ((mask & 4) != 0) {
         startIndex = 0;
      }

      if ((mask & 8) != 0) {
         endIndex = source.length;
      }

      return copyInts(source, destination, destinationOffset, startIndex, endIndex);
   }

   public static final void fillRange(Object[] array, Object value, int fromIndex, int toIndex) {
      Arrays.fill(array, fromIndex, toIndex, value);
   }
}
