/*
 * A Map built on MapBase's index-addressed storage; all views and iterators go through its keyAt,
 * valueAt, setValueAt, removeAt, indexOfKey and indexOfValue calls. entrySet(), keySet() and
 * values() each build their view on the first call, cache it in a field and return that same
 * object afterwards. The views hold no data of their own and read and write the map live.
 * Iterators walk positions from 0 upward. Removing through an iterator calls removeAt on the map
 * and steps the position back, so the next call visits the same index again.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ArrayMap extends MapBase implements Map {
    /**
     * Cached views, null until the matching accessor first runs.
     */
    public EntrySet entrySetView;
    public KeySet keySetView;
    public ValueCollection valuesView;

    /**
     * The same object is equal and a non-Set is not; otherwise both sizes must match and set must
     * contain every element of obj. A NullPointerException or ClassCastException thrown while
     * checking counts as not equal. Example: {a, b} against {a} fails on size before containsAll
     * runs.
     */
    public static boolean setEquals(Set set, Object obj) {
        if (set == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set2 = (Set) obj;
            try {
                if (set.size() != set2.size() || !set.containsAll(set2)) {
                    return false;
                }
                return true;
            } catch (NullPointerException | ClassCastException unused) {
            }
        }
        return false;
    }

    /**
     * Only iterator() and size() are defined here, so AbstractSet's contains, remove and the rest
     * scan the entries one by one.
     */
    public final class EntrySet extends AbstractSet {
        public EntrySet() {
        }

        @Override
        public Iterator iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return ArrayMap.this.size();
        }
    }

    // The iterator itself serves as the entry at the current position.
    public final class EntryIterator implements Iterator, Map.Entry {
        public boolean entryValid;
        public int lastIndex;
        public int index;

        public EntryIterator() {
            // lastIndex comes from the size at creation, and only this iterator's remove() lowers
            // it, so it does not follow other changes to the map. index starts at -1, before the
            // first entry.
            this.lastIndex = ArrayMap.this.size() - 1;
            this.index = -1;
        }

        @Override
        public int hashCode() {
            // An entry is valid only between next() and remove(). Outside that window this method
            // and every other entry method here call Failures.fail.
            if (this.entryValid) {
                Object keyAt = ArrayMap.this.keyAt(this.index);
                Object valueAt = ArrayMap.this.valueAt(this.index);
                // Key hash XOR value hash, each null counted as 0. This matches the Map.Entry rule
                // and agrees with equals below.
                return (keyAt == null ? 0 : keyAt.hashCode()) ^ (valueAt != null ? valueAt.hashCode() : 0);
            }
            Failures.fail("This container does not support retaining Map.Entry objects");
            return 0;
        }

        @Override
        public Object setValue(Object obj) {
            if (this.entryValid) {
                return ArrayMap.this.setValueAt(this.index, obj);
            }
            Failures.fail("This container does not support retaining Map.Entry objects");
            return null;
        }

        @Override
        public Object getValue() {
            if (this.entryValid) {
                return ArrayMap.this.valueAt(this.index);
            }
            Failures.fail("This container does not support retaining Map.Entry objects");
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            if (!this.entryValid) {
                Failures.fail("This container does not support retaining Map.Entry objects");
                return false;
            } else if (!(obj instanceof Map.Entry)) {
                return false;
            } else {
                Map.Entry entry = (Map.Entry) obj;
                // Equal when the other entry's key and value both match those at the current
                // position, compared null-safely. The other entry may be any Map.Entry class.
                if (!GeneralUtils.equalsNullSafe(entry.getKey(), ArrayMap.this.keyAt(this.index)) || !GeneralUtils.equalsNullSafe(entry.getValue(), ArrayMap.this.valueAt(this.index))) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public Object getKey() {
            if (this.entryValid) {
                return ArrayMap.this.keyAt(this.index);
            }
            Failures.fail("This container does not support retaining Map.Entry objects");
            return null;
        }

        @Override
        public Map.Entry next() {
            if (hasNext()) {
                // Advancing moves this same object to the next position, so an entry taken earlier
                // from this iterator now shows the new position.
                this.index++;
                this.entryValid = true;
                return this;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            if (this.entryValid) {
                // index and lastIndex both step back by one, so the next call to next() reads the
                // same index again. Example: size 3, remove at index 1 leaves index 0 and
                // lastIndex 1, and next() then returns index 1. Clearing entryValid makes a second
                // remove() throw IllegalStateException.
                ArrayMap.this.removeAt(this.index);
                this.index--;
                this.lastIndex--;
                this.entryValid = false;
                return;
            }
            throw new IllegalStateException();
        }

        @Override
        public boolean hasNext() {
            // Example: size 3 gives lastIndex 2, so next() yields indexes 0, 1 and 2. An empty map
            // gives lastIndex -1 and no entries.
            return this.index < this.lastIndex;
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }

    /**
     * IndexedIterator receives the size up front and calls back elementAt and removeAt by index.
     * Here they read keys and remove whole entries.
     */
    public final class KeyIterator extends IndexedIterator {
        public KeyIterator() {
            super(ArrayMap.this.size());
        }

        @Override
        public Object elementAt(int i) {
            return ArrayMap.this.keyAt(i);
        }

        @Override
        public void removeAt(int i) {
            ArrayMap.this.removeAt(i);
        }
    }

    /**
     * Queries and removals go straight to the map. add and addAll throw, as a key alone gives no
     * value to store.
     */
    public final class KeySet implements Set {
        public KeySet() {
        }

        @Override
        public boolean add(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            ArrayMap.this.clear();
        }

        @Override
        public boolean contains(Object obj) {
            return ArrayMap.this.containsKey(obj);
        }

        @Override
        public boolean containsAll(Collection collection) {
            return ArrayMap.this.containsAllKeys(collection);
        }

        @Override
        public boolean equals(Object obj) {
            return ArrayMap.setEquals(this, obj);
        }

        @Override
        public int hashCode() {
            // Sum of key hash codes with null counted as 0, which is the Set hashCode rule; the
            // int sum wraps on overflow. Example: keys hashing to 3 and 5 give 8.
            int size = ArrayMap.this.size() - 1;
            int i = 0;
            for (int i2 = size; i2 >= 0; i2--) {
                Object keyAt = ArrayMap.this.keyAt(i2);
                i += keyAt == null ? 0 : keyAt.hashCode();
            }
            return i;
        }

        @Override
        public boolean isEmpty() {
            return ArrayMap.this.isEmpty();
        }

        @Override
        public Iterator iterator() {
            return new KeyIterator();
        }

        @Override
        public boolean remove(Object obj) {
            // A negative index means the key is absent, so nothing changes and the result is
            // false.
            int indexOfKey = ArrayMap.this.indexOfKey(obj);
            if (indexOfKey < 0) {
                return false;
            }
            ArrayMap.this.removeAt(indexOfKey);
            return true;
        }

        @Override
        public boolean removeAll(Collection collection) {
            return ArrayMap.this.removeAllKeys(collection);
        }

        @Override
        public boolean retainAll(Collection collection) {
            return ArrayMap.this.retainAllKeys(collection);
        }

        @Override
        public int size() {
            return ArrayMap.this.size();
        }

        @Override
        public Object[] toArray() {
            int size = ArrayMap.this.size();
            Object[] objArr = new Object[size];
            for (int i = 0; i < size; i++) {
                objArr[i] = ArrayMap.this.keyAt(i);
            }
            return objArr;
        }

        @Override
        public Object[] toArray(Object[] objArr) {
            int size = size();
            // Follows the Collection.toArray contract: an array that is too small is replaced by a
            // new one of the same component type with exactly size slots. A larger array gets null
            // just after the last key. Example: a length-5 array with 3 keys holds the keys at 0
            // to 2 and null at 3, and slot 4 is left untouched.
            if (objArr.length < size) {
                objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), size);
            }
            for (int i = 0; i < size; i++) {
                objArr[i] = ArrayMap.this.keyAt(i);
            }
            if (objArr.length > size) {
                objArr[size] = null;
            }
            return objArr;
        }
    }

    /**
     * Values may repeat, so lookups and removals act on whatever index indexOfValue returns.
     */
    public final class ValueCollection implements Collection {
        public ValueCollection() {
        }

        @Override
        public boolean add(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            ArrayMap.this.clear();
        }

        @Override
        public boolean contains(Object obj) {
            return ArrayMap.this.indexOfValue(obj) >= 0;
        }

        @Override
        public boolean containsAll(Collection collection) {
            for (Object contains : collection) {
                if (!contains(contains)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isEmpty() {
            return ArrayMap.this.isEmpty();
        }

        @Override
        public Iterator iterator() {
            return new ValueIterator();
        }

        @Override
        public boolean remove(Object obj) {
            // Removes at most one entry per call, even when the value occurs more than once.
            int indexOfValue = ArrayMap.this.indexOfValue(obj);
            if (indexOfValue < 0) {
                return false;
            }
            ArrayMap.this.removeAt(indexOfValue);
            return true;
        }

        @Override
        public boolean removeAll(Collection collection) {
            int size = ArrayMap.this.size();
            int i = 0;
            boolean z = false;
            // After a removal, i and size both drop by one, so the loop checks the same index
            // again and stops one position earlier. Example: size 3 and a removal at i = 0 leave i
            // = 0 and size 2 for the next pass.
            while (i < size) {
                if (collection.contains(ArrayMap.this.valueAt(i))) {
                    ArrayMap.this.removeAt(i);
                    i--;
                    size--;
                    z = true;
                }
                i++;
            }
            return z;
        }

        @Override
        public boolean retainAll(Collection collection) {
            int size = ArrayMap.this.size();
            int i = 0;
            boolean z = false;
            while (i < size) {
                // Same index handling as removeAll, but it keeps only entries whose value the
                // collection contains. An empty collection removes every entry.
                if (!collection.contains(ArrayMap.this.valueAt(i))) {
                    ArrayMap.this.removeAt(i);
                    i--;
                    size--;
                    z = true;
                }
                i++;
            }
            return z;
        }

        @Override
        public int size() {
            return ArrayMap.this.size();
        }

        @Override
        public Object[] toArray() {
            int size = ArrayMap.this.size();
            Object[] objArr = new Object[size];
            for (int i = 0; i < size; i++) {
                objArr[i] = ArrayMap.this.valueAt(i);
            }
            return objArr;
        }

        @Override
        public Object[] toArray(Object[] objArr) {
            int size = size();
            if (objArr.length < size) {
                objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), size);
            }
            for (int i = 0; i < size; i++) {
                objArr[i] = ArrayMap.this.valueAt(i);
            }
            if (objArr.length > size) {
                objArr[size] = null;
            }
            return objArr;
        }
    }

    public final class ValueIterator extends IndexedIterator {
        public ValueIterator() {
            super(ArrayMap.this.size());
        }

        @Override
        public Object elementAt(int i) {
            return ArrayMap.this.valueAt(i);
        }

        @Override
        public void removeAt(int i) {
            ArrayMap.this.removeAt(i);
        }
    }

    /**
     * True for an empty collection; otherwise stops at the first element that is not a key.
     */
    public boolean containsAllKeys(Collection collection) {
        for (Object containsKey : collection) {
            if (!containsKey(containsKey)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean containsKey(Object obj) {
        return super.containsKey(obj);
    }

    @Override
    public boolean containsValue(Object obj) {
        return super.containsValue(obj);
    }

    @Override
    public Set entrySet() {
        EntrySet entrySet;
        EntrySet entrySet2 = this.entrySetView;
        if (entrySet2 != null) {
            return entrySet2;
        }
        entrySet = new EntrySet();
        this.entrySetView = entrySet;
        return entrySet;
    }

    @Override
    public Object get(Object obj) {
        return super.get(obj);
    }

    @Override
    public Set keySet() {
        KeySet keySet;
        KeySet keySet2 = this.keySetView;
        if (keySet2 != null) {
            return keySet2;
        }
        keySet = new KeySet();
        this.keySetView = keySet;
        return keySet;
    }

    public boolean removeAllKeys(Collection collection) {
        // Absent keys and repeated elements remove nothing. The result compares sizes before and
        // after, so it is true only when some entry was removed.
        int size = size();
        for (Object remove : collection) {
            remove(remove);
        }
        return size != size();
    }

    public boolean retainAllKeys(Collection collection) {
        int size = size();
        // Walks from the last index down to 0, so each removeAt is at or above the indexes still
        // to check and the loop needs no index correction. An empty collection removes every
        // entry.
        for (int size2 = size() - 1; size2 >= 0; size2--) {
            if (!collection.contains(keyAt(size2))) {
                removeAt(size2);
            }
        }
        return size != size();
    }

    @Override
    public void putAll(Map map) {
        // Reserves room for both sizes before the puts. When keys overlap, the reserve exceeds
        // what is needed.
        ensureCapacity(size() + map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Object remove(Object obj) {
        return super.remove(obj);
    }

    @Override
    public Collection values() {
        ValueCollection valueCollection;
        ValueCollection valueCollection2 = this.valuesView;
        if (valueCollection2 != null) {
            return valueCollection2;
        }
        valueCollection = new ValueCollection();
        this.valuesView = valueCollection;
        return valueCollection;
    }
}
