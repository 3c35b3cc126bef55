/*
 * Appends devices to a typed array that doubles in size, plus one, when full. Two public
 * references always point at the same array and two counters hold the same count.
 */
package unnamed;

import java.lang.reflect.Array;

/**
 * A growable typed array of devices (effects, voice entries). Its users read the array as items
 * or elements and the count as count or size: add() keeps both pairs the same.
 */
public class DeviceList {
    public final Class componentType;
    public Object[] items;
    public Object[] elements;
    public int count;
    public int size;

    public DeviceList(Class componentType, int capacity) {
        this.componentType = componentType;
        // Array.newInstance creates an array of componentType itself, so readers can cast it to
        // that type's array.
        this.items = this.elements = (Object[]) Array.newInstance(componentType, capacity);
    }

    /** Returns the index at which the device was stored. */
    public int add(Object device) {
        // Growth goes from 0 to 1 to 3 to 7; the + 1 lets a capacity of 0 grow. An array reference
        // taken before growth does not see later additions.
        if (count >= items.length) {
            Object[] grown = (Object[]) Array.newInstance(componentType, items.length * 2 + 1);
            System.arraycopy(items, 0, grown, 0, count);
            items = elements = grown;
        }
        int index = count;
        items[index] = device;
        count = size = index + 1;
        return index;
    }
}
