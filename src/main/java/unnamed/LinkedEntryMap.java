/*
 * Doubly linked list of entries kept in insertion order, with start and end as its ends and size
 * as its count. putValue keeps keys unique by looking up first and appending only when the key is
 * absent, and removeValue unlinks in place. A lookup walks from start comparing with equals. A
 * subclass may replace getEntryValue, while putEntry and removeValue still maintain the links and
 * size.
 */
package unnamed;

import java.util.Map;

/**
 * Entries linked in insertion order. Lookups walk the chain; MapCache keeps a hash index beside
 * it and overrides getEntryValue.
 */
public abstract class LinkedEntryMap {
    public Node start;
    public Node end;
    public int size;

    public static class Node implements Map.Entry {
        public final Object key;
        public final Object value;
        public Node next;
        public Node previous;

        public Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object setValue(Object value) {
            // Values are final, so changing one means removeValue followed by putValue.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }

    public Node getEntryValue(Object key) {
        Node node = start;
        // Stored keys must be non-null, since equals is called on them. A null argument matches
        // nothing and returns null.
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    /** Appends a new entry for key and returns it. */
    public Node putEntry(Object key, Object value) {
        // putEntry does not check for an existing key. Calling it directly can store duplicates,
        // and a lookup then finds the earliest one.
        Node node = new Node(key, value);
        size++;
        // In an empty list end is null, and the first node becomes both start and end.
        if (end == null) {
            start = end = node;
        } else {
            end.next = node;
            node.previous = end;
            end = node;
        }
        return node;
    }

    /** Adds the entry unless the key is there; returns the value already held, or null. */
    public Object putValue(Object key, Object value) {
        Node node = getEntryValue(key);
        if (node != null) {
            // The held value wins: the new value is not stored.
            return node.value;
        }
        putEntry(key, value);
        return null;
    }

    /** Unlinks the key's entry and returns its value, or null when the key is absent. */
    public Object removeValue(Object key) {
        Node node = getEntryValue(key);
        if (node == null) {
            return null;
        }
        size--;
        // A neighbour is relinked, or the list's start or end moves when the node sits at that
        // end. Removing the only node leaves start and end null.
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            start = node.next;
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            end = node.previous;
        }
        // The removed node's links are cleared, so it no longer points into the list.
        node.next = node.previous = null;
        return node.value;
    }
}
