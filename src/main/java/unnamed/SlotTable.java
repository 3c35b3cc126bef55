/*
 * Keeps a two-way map between keys 0..127 and slots 0..255, plus a label for each slot and a list
 * of slots in the order put recorded them. assign, removeKey and removeSlot keep each key and slot
 * paired with at most one partner. serialize writes the 128 slot numbers separated by "|" and
 * caches the result until a change, and deserialize reads them back. getNames and getOrder move
 * the recorded order into arrays of exact length.
 */
package unnamed;

import java.util.StringTokenizer;

public class SlotTable {
    /**
     * -1 marks "unassigned" in both index arrays.
     */
    public final int keyBySlot[]=new int[256];
    public final int slotByKey[]=new int[128];
    public final String labels[]=new String[256];
    public String names[];
    /**
     * Once set, dirty is never reset; it changes how deserialize treats slots.
     */
    public boolean dirty = false;
    public static String SEPARATOR="|";
    public String cachedString=null;

    public int[] order = new int[256];
    public int orderCount=0;

    public SlotTable() {
        for(int i=0;i<slotByKey.length;i++) {
            slotByKey[i]=-1;
        }
        for(int i=0;i<keyBySlot.length;i++) {
            keyBySlot[i]=-1;
            order[i]=-1;
            labels[i]=null;
        }
    }

    /**
     * Unlike assign, put leaves any earlier mapping of the same key or slot in place and does no
     * range check. A key of -1 records the slot and its label with no key.
     */
    public void put(int key, int slot, String label) {
        if (key != -1) {
            slotByKey[key] = slot;
        }
        keyBySlot[slot] = key;
        // Grows the order array by 256 entries when it is full.
        if (orderCount >= order.length) {
            int[] grown = new int[order.length + 256];
            System.arraycopy(order, 0, grown, 0, order.length);
            order = grown;
        }
        order[orderCount++]=slot;
        labels[slot]=label;
        dirty = true;
        cachedString = null;
    }

    /**
     * Keys outside 0..127 give -1, as do keys with no slot.
     */
    public int slotOf(int key) {
        if(key<0||key>=128)
            return -1;
        return slotByKey[key];
    }

    public int keyAt(int slot) {
        if(slot<0||slot>=256)
            return -1;
        return keyBySlot[slot];
    }
    /**
     * Returns "-" for a slot out of range but null for a slot in range that has no label.
     */
    public String labelAt(int slot) {
        if(slot<0||slot>=256)
            return "-";
        return labels[slot];
    }

    /**
     * Labels and order are kept, so contains still reports the slot afterwards.
     */
    public void removeKey(int key) {
        int slot = slotOf(key);
        if (slot != -1) {
            keyBySlot[slot] = -1;
            slotByKey[key] = -1;
        }
        cachedString = null;
    }

    /**
     * Clears all 128 key mappings; labels and order stay.
     */
    public void clearAll() {
        for(int i=0;i<128;i++) {
            removeKey(i);
        }
    }

    /**
     * Checks for a label, not for a key.
     */
    public final boolean contains(int slot) {
        if(slot<0||slot>=256)
            return false;
        return labels[slot]!=null;
    }

    /**
     * Frees the slot for the corresponding key thus allowing reuse
     */
    public void removeSlot(int slot) {
        int key = keyAt(slot);
        if (key != -1) {
            keyBySlot[slot] = -1;
            slotByKey[key] = -1;
        }
        cachedString = null;
    }

    /**
     * key must be in 0..127, and a slot of -1 leaves the key unassigned. For example, with 5 at
     * slot 10 and 7 at slot 20, assign(5, 20) frees slot 10, unassigns key 7, and then pairs 5
     * with 20.
     */
    public void assign(int key, int slot) {

        // Make sure slots ever have only one key
        if (key != -1) {
            removeKey(key);
        }

        // Make sure keys ever have only one slot
        if (slot != -1) {
            removeSlot(slot);
        }

        // Performed after removing in order to preserve this key-slot mapping
        slotByKey[key] = slot;
        if (slot != -1) {
            keyBySlot[slot] = key;
        }

        cachedString = null;
    }

    /**
     * With no keys assigned the result is "-1|-1|...|-1": 128 values and 127 separators.
     */
    public String serialize() {
        if (cachedString == null) {
            StringBuffer buffer = new StringBuffer();
            int[] slotByKey = this.slotByKey;
            for (int key = 0; key < 128; key++) {
                int slot = slotByKey[key];
                if (key > 0) {
                    buffer.append(SlotTable.SEPARATOR);
                }
                buffer.append(slot);
            }
            cachedString = buffer.toString();
        }
        return cachedString;
    }
    /**
     * Does nothing when the text matches the current serialization. Otherwise it clears every key
     * and reassigns them. Once put has run, a slot other than -1 is taken only if that slot has a
     * label. A short or malformed string stops at the exception, so with 10 tokens keys 0..9 are
     * assigned and the rest stay -1.
     */
    public void deserialize(String string) {
        if (string == null) {
            return;
        }

        if (!string.equals(serialize())) {
            try {
                clearAll();
                StringTokenizer st = new StringTokenizer(string, SlotTable.SEPARATOR);
                for (int key = 0; key < 128; key++) {
                    int slot = Integer.parseInt(st.nextToken());
                    if (slot == -1) {
                        assign(key, slot);
                    } else if (dirty) {
                        if (contains(slot)) {
                            assign(key, slot);
                        }
                    } else {
                        assign(key, slot);
                    }
                }
            } catch (RuntimeException e) {
                // NO-OP
            }
        }
    }

    /**
     * Returns null if nothing has been compacted yet.
     */
    public String[] getNames() {
        if (orderCount>0) {
            compact();
        }
        return names;
    }

    public int[] getOrder() {
        if (orderCount>0) {
            compact();
        }
        return order;
    }
    /**
     * Copies the recorded slots and their labels into arrays sized to the count, then sets
     * orderCount to 0. A later put writes into the compacted array from its start, and the next
     * get compacts only the entries added since.
     */
    public void compact() {
        int[] order = this.order;
        int setCount=orderCount;
        int[] compactOrder = new int[setCount];
        String[] compactNames = new String[setCount];
        for (int i = 0; i < compactOrder.length; i++) {
            compactOrder[i] = order[i];
            compactNames[i] = labelAt(order[i]);
        }
        this.order = compactOrder;
        this.names = compactNames;
        orderCount=0;
    }
}
