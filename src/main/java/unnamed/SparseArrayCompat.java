/*
 * Maps int keys to objects with two parallel arrays sorted by key, searched through
 * IntArrayUtil.binarySearch over the first size entries. Removal only swaps a value for the
 * deletedValue marker and sets garbage; gc later moves live entries to the front, and the
 * index-based accessors and size() run it first so positions count live entries only. put reuses a
 * marked slot where the key lands, otherwise shifts to insert and grows full arrays.
 */
package unnamed;

public class SparseArrayCompat implements Cloneable
{
    /**
     * Compared by identity to tell a deleted slot from any stored value, including null.
     */
    public static final Object deletedValue;
    public int[] keys;
    public boolean garbage = false;
    public Object[] values;
    public int size;
    
    static {
        deletedValue = new Object();
    }
    
    public SparseArrayCompat() {
        this(30);
    }
    
    public SparseArrayCompat(final int initialCapacity) {
        // Capacity 0 starts from IntArrayUtil's empty arrays; the first put grows them to length
        // 1.
        if (initialCapacity == 0) {
            this.keys = IntArrayUtil.EMPTY_INTS;
            this.values = IntArrayUtil.EMPTY_OBJECTS;
        }
        else {
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
        this.size = 0;
    }
    
    public void clear() {
        // Keys are left as they are, since entries past size are never read.
        for (int n = this.size, i = 0; i < n; ++i) {
            this.values[i] = null;
        }
        this.size = 0;
        this.garbage = false;
    }
    
    public SparseArrayCompat clone() {
        SparseArrayCompat sparseArrayCompat = null;
        try {
            sparseArrayCompat = (SparseArrayCompat)super.clone();
            // Both arrays are copied so clone and original keep separate storage; the stored
            // values are shared.
            sparseArrayCompat.keys = (int[])this.keys.clone();
            sparseArrayCompat.values = (Object[])this.values.clone();
            return sparseArrayCompat;
        }
        catch (CloneNotSupportedException ex) {
            return sparseArrayCompat;
        }
    }
    
    public void delete(final int n) {
        final int a = IntArrayUtil.binarySearch(this.keys, this.size, n);
        // The key stays in place, so a later put of the same key overwrites the marker directly.
        if (a >= 0 && this.values[a] != SparseArrayCompat.deletedValue) {
            this.values[a] = SparseArrayCompat.deletedValue;
            this.garbage = true;
        }
    }
    
    public final void gc() {
        final int size = this.size;
        int n = 0;
        final int[] keys = this.keys;
        final Object[] values = this.values;
        // Keeps live entries in order and nulls vacated values: keys 1, 2, 3 with 2 deleted become
        // 1, 3 with size 2.
        for (int i = 0; i < size; ++i) {
            final Object o = values[i];
            if (o != SparseArrayCompat.deletedValue) {
                if (i != n) {
                    keys[n] = keys[i];
                    values[n] = o;
                    values[i] = null;
                }
                ++n;
            }
        }
        this.garbage = false;
        this.size = n;
    }
    
    public Object get(final int n) {
        return this.get(n, null);
    }
    
    public Object get(final int n, final Object o) {
        final int a = IntArrayUtil.binarySearch(this.keys, this.size, n);
        // Works on raw arrays without gc; a deleted slot yields the default o.
        if (a >= 0 && this.values[a] != SparseArrayCompat.deletedValue) {
            return this.values[a];
        }
        return o;
    }
    
    public int indexOfKey(final int n) {
        if (this.garbage) {
            this.gc();
        }
        return IntArrayUtil.binarySearch(this.keys, this.size, n);
    }
    
    public int keyAt(final int n) {
        if (this.garbage) {
            this.gc();
        }
        return this.keys[n];
    }
    
    public final int idealIntArraySize(final int n) {
        // Grows by about 1.8 times: 30 gives 54, 1 gives 2, and 0 gives 1.
        final int n2 = (int)(n * 1.8f);
        if (n2 == n) {
            return 1 + n2;
        }
        return n2;
    }
    
    public void put(final int n, final Object o) {
        final int a = IntArrayUtil.binarySearch(this.keys, this.size, n);
        if (a >= 0) {
            this.values[a] = o;
        }
        else {
            final int n2 = ~a;
            // ~a is the insertion point; a deleted slot there already sits between smaller and
            // larger keys, so no shift is needed.
            if (n2 < this.size && this.values[n2] == SparseArrayCompat.deletedValue) {
                this.keys[n2] = n;
                this.values[n2] = o;
                return;
            }
            int n3 = n2;
            // Compacting a full array may free room without growing, and the insertion point is
            // searched again since indices moved.
            if (this.garbage) {
                n3 = n2;
                if (this.size >= this.keys.length) {
                    this.gc();
                    n3 = (~IntArrayUtil.binarySearch(this.keys, this.size, n));
                }
            }
            if (this.size >= this.keys.length) {
                final int idealIntArraySize = this.idealIntArraySize(this.size);
                final int[] keys = new int[idealIntArraySize];
                final Object[] values = new Object[idealIntArraySize];
                System.arraycopy(this.keys, 0, keys, 0, this.keys.length);
                System.arraycopy(this.values, 0, values, 0, this.values.length);
                this.keys = keys;
                this.values = values;
            }
            // Moves the tail one place right to open slot n3.
            if (this.size - n3 != 0) {
                System.arraycopy(this.keys, n3, this.keys, n3 + 1, this.size - n3);
                System.arraycopy(this.values, n3, this.values, n3 + 1, this.size - n3);
            }
            this.keys[n3] = n;
            this.values[n3] = o;
            ++this.size;
        }
    }
    
    public void remove(final int n) {
        this.delete(n);
    }
    
    public void removeAt(final int n) {
        // Index-based removal uses raw positions, so an index from keyAt stays valid only until
        // the next gc.
        if (this.values[n] != SparseArrayCompat.deletedValue) {
            this.values[n] = SparseArrayCompat.deletedValue;
            this.garbage = true;
        }
    }
    
    public int size() {
        if (this.garbage) {
            this.gc();
        }
        return this.size;
    }
    
    public Object valueAt(final int n) {
        if (this.garbage) {
            this.gc();
        }
        return this.values[n];
    }
    
    public String toString() {
        // size() runs gc first, so the loop sees only live entries; a value equal to this map
        // prints as (this Map) to avoid endless recursion.
        if (this.size() <= 0) {
            return "{}";
        }
        final StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(this.keyAt(i));
            sb.append('=');
            final Object value = this.valueAt(i);
            if (value != this) {
                sb.append(value);
            }
            else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
