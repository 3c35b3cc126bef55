/*
 * Growable list backed by an array of a given runtime component type. It appends at the end,
 * removes by reference identity, and shifts later elements left.
 */
package unnamed;

import java.lang.reflect.Array;

public final class ObjectArrayList {
    public final Class componentType;
    public Object[] elements = null;
    public int size;

    public ObjectArrayList(Class cls, int i) {
        this.componentType = cls;
        this.size = 0;
        // The initial capacity is i; a capacity of 0 works because grow always adds at least one
        // slot.
        this.elements = (Object[]) Array.newInstance((Class<?>) cls, i);
    }

    public final int add(Object obj) {
        if (this.size >= this.elements.length) {
            grow();
        }
        Object[] objArr = this.elements;
        int i = this.size;
        objArr[i] = obj;
        this.size = i + 1;
        // Returns the slot index the element was stored in.
        return i;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            // Slots are nulled so cleared elements are no longer referenced by the array.
            this.elements[i] = null;
        }
        this.size = 0;
    }

    public final void grow() {
        // Capacity grows by 1.8 and is truncated: 5 becomes 9, while 1 gives 1 and 0 gives 0, and
        // the next check adds one so the array always gets larger.
        int length = (int) (this.elements.length * 1.8f);
        if (length == this.size) {
            length++;
        }
        Object[] objArr = (Object[]) Array.newInstance((Class<?>) this.componentType, length);
        for (int i = 0; i < this.size; i++) {
            objArr[i] = this.elements[i];
        }
        this.elements = objArr;
    }

    public final void removeAt(int i) {
        while (true) {
            int i2 = i + 1;
            int i3 = this.size;
            Object[] objArr = this.elements;
            // Shifts each later element one slot left, then nulls the vacated last slot and
            // shrinks size.
            if (i2 < i3) {
                objArr[i] = objArr[i2];
                i = i2;
            } else {
                objArr[i3 - 1] = null;
                this.size = i3 - 1;
                return;
            }
        }
    }

    public final void remove(Object obj) {
        int i = 0;
        while (true) {
            int i2 = this.size;
            if (i < i2) {
                // Matches by reference, not equals, and removes only the first match; an absent
                // object leaves the list unchanged.
                if (this.elements[i] == obj) {
                    removeAt(i);
                    return;
                }
                i++;
            } else {
                return;
            }
        }
    }
}
