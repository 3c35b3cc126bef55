/*
 * Keeps int keys in ascending order in keys, each paired with an entry at the same index in values
 * and extras; only the first size slots are meaningful. put binary-searches the keys to either
 * overwrite an existing pair or insert a new one in order, growing all three arrays together
 * through nextCapacity. removeAt shifts later entries down by position, and clear only resets
 * size, leaving the old contents in the arrays.
 */
package unnamed;

public class SortedIntMap implements Cloneable {
   public int[] keys;
   public int[] values;
   public int[] extras;
   public int size;

   public SortedIntMap(int i) {
      // With capacity zero all three fields share IntArrayUtil.EMPTY_INTS, so the first put must
      // grow them: nextCapacity(0) is 1.
      if (i == 0) {
         this.keys = IntArrayUtil.EMPTY_INTS;
         this.values = IntArrayUtil.EMPTY_INTS;
         this.extras = IntArrayUtil.EMPTY_INTS;
      } else {
         this.keys = new int[i];
         this.values = new int[i];
         this.extras = new int[i];
      }

      this.size = 0;
   }

   public void clear() {
      this.size = 0;
   }

   @Override
   public SortedIntMap clone() {
      SortedIntMap clone = null;

      try {
         clone = (SortedIntMap)super.clone();
         // Array clone gives the copy its own storage, so later puts on either map do not affect
         // the other.
         clone.keys = (int[])this.keys.clone();
         clone.values = (int[])this.values.clone();
         clone.extras = (int[])this.extras.clone();
      } catch (CloneNotSupportedException e) {
      }

      return clone;
   }

   // Grows by a factor of 1.8, but always by at least one slot
   public final int nextCapacity(int n) {
      // For example, 5 becomes 9, while 1 gives (int) 1.8 = 1, so it becomes 2 instead.
      int grown = (int) (n * 1.8F);
      return grown == n ? grown + 1 : grown;
   }

   public void put(int n, int n2, int n3) {
      final int n4 = IntArrayUtil.binarySearch(this.keys, this.size, n);
      if (n4 >= 0) {
         this.values[n4] = n2;
         this.extras[n4] = n3;
      } else {
         // A negative search result is read as the complement of the insertion point.
         final int n5 = ~n4;
         // Growth happens only when every slot is in use, and the old contents are copied before
         // the shift below.
         if (this.size >= this.keys.length) {
            final int nextCapacity = this.nextCapacity(this.size);
            final int[] keys = new int[nextCapacity];
            final int[] values = new int[nextCapacity];
            final int[] extras = new int[nextCapacity];
            System.arraycopy(this.keys, 0, keys, 0, this.keys.length);
            System.arraycopy(this.values, 0, values, 0, this.values.length);
            System.arraycopy(this.extras, 0, extras, 0, this.extras.length);
            this.keys = keys;
            this.values = values;
            this.extras = extras;
         }

         // Entries from the insertion point onward move one slot right; for keys {2,5,9}, putting
         // 4 inserts at 1 and moves 5 and 9 to slots 2 and 3. Appending at the end skips the
         // shift.
         if (this.size - n5 != 0) {
            System.arraycopy(this.keys, n5, this.keys, n5 + 1, this.size - n5);
            System.arraycopy(this.values, n5, this.values, n5 + 1, this.size - n5);
            System.arraycopy(this.extras, n5, this.extras, n5 + 1, this.size - n5);
         }

         this.keys[n5] = n;
         this.values[n5] = n2;
         this.extras[n5] = n3;
         ++this.size;
      }
   }

   public void removeAt(int n) {
      if (this.size != 0) {
         // n must be below size; the entries after it slide left over it, and the last slot keeps
         // a stale copy beyond the new size.
         System.arraycopy(this.keys, n + 1, this.keys, n, this.size - (n + 1));
         System.arraycopy(this.values, n + 1, this.values, n, this.size - (n + 1));
         System.arraycopy(this.extras, n + 1, this.extras, n, this.size - (n + 1));
         if (this.size > 0) {
            --this.size;
         }
      }
   }

   public String toString() {
      if (this.size <= 0) {
         return "{}";
      } else {
         // The initial capacity allows about 28 characters per entry.
         StringBuilder sb = new StringBuilder(this.size * 28);
         sb.append('{');

         for (int n = 0; n < this.size; ++n) {
            if (n > 0) {
               sb.append(", ");
            }

            sb.append(this.keys[n]);
            sb.append('=');
            sb.append(this.values[n]);
            // Each entry is written as key=value|extra.
            sb.append('|');
            sb.append(this.extras[n]);
         }

         sb.append('}');
         return sb.toString();
      }
   }
}
