/*
 * Keeps LinkedNode elements in a circular doubly linked list anchored by a sentinel header, so an
 * empty list is just the header linked to itself. Elements are appended with addLast and taken
 * from the front with removeFirst. ListCursor walks the list and inserts, replaces and removes in
 * the middle, updating the list's public size as it goes. One cursor instance is kept for reuse
 * and is reset on each request, so two callers iterating at once move the same position.
 */
package com.jalvilix.audio.objectpool;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import unnamed.LinkedNode;

/**
 * Cyclic doubly linked list whose links are stored in the
 * {@linkplain LinkedNode} elements themselves, with a reusable shared
 * {@linkplain ListIterator cursor}.
 */

public class PoolLinkedList {

	public final ListCursor sharedListIterator = new ListCursor(this);
	public int size = 0;
	/**
	 * Sentinel node: its execute and cancel do nothing, it never reports finished, and it is never
	 * counted in size.
	 */
	public LinkedNode header = new LinkedNode() {
		@Override
		public void execute() {
		}

		@Override
		public boolean isFinished() {
			return false;
		}

		@Override
		public void cancel() {
		}
	};

	public PoolLinkedList() {
		LinkedNode head = header;
		head.prev = head;
		head.next = head;
	}

	public void addLast(LinkedNode node) {
		LinkedNode header = this.header;
		LinkedNode prev = header.prev;
		if (prev == null) // node was not initialized properly
		{
			// link to self
			header.prev = header;
			prev = header;
		}
		// Splicing in before the header makes the node the new tail; for an empty list prev is the
		// header, so the node becomes both head and tail.
		node.prev = prev;
		node.next = header;
		header.prev = node;
		prev.next = node;
		size++;
	}

	/**
	 * Returns the shared iterator, positioned at the start of the list.
	 * The same instance is returned on every call.
	 * 
	 * @return the shared list iterator
	 */
	public ListIterator sharedListIterator() {
		ListCursor iterator = sharedListIterator;
		iterator.seek(0);
		return iterator;
	}

	public LinkedNode getFirst() {
		LinkedNode result = header.next;
		if (result == header) {
			throw new NoSuchElementException();
		}
		return result;
	}

	public ListIterator listIterator() {
		ListCursor internalIterator = new ListCursor(this);
		internalIterator.seek(0);
		return internalIterator;
	}

	public LinkedNode removeFirst() {
		LinkedNode first = header;
		LinkedNode nodeToRemove = first.next;
		if (nodeToRemove == first) {
			throw new NoSuchElementException();
		}
		LinkedNode next = nodeToRemove.next;
		first.next = next; // remove start node link
		next.prev = first;
		size--;
		// The node is handed to its own unlink only after both neighbours bypass it.
		nodeToRemove.unlink();
		return nodeToRemove;
	}

	/**
	 * The field named next is the node just before the cursor (the header at the start), and index
	 * is that node's position, so index is -1 at the start and nextIndex is index + 1.
	 */
	public static final class ListCursor implements ListIterator {

		public final PoolLinkedList list;

		public int index;

		public LinkedNode next;
		public LinkedNode lastReturned;

		public ListCursor(PoolLinkedList list) {
			this.list = list;
		}

		/**
		 * Links the element right after the cursor's anchor and moves the cursor past it, so the
		 * following next() returns what came after the insertion point; lastReturned is cleared so
		 * set or remove cannot follow.
		 */
		public void insert(LinkedNode element) {
			LinkedNode next = this.next;
			LinkedNode after = next.next;
			element.prev = next;
			element.next = after;
			next.next = element;
			after.prev = element;
			this.next = element;
			lastReturned = null;
			index++;
			list.size++;
		}

		@Override
		public void add(Object o) {
			insert((LinkedNode) o);
		}

		/**
		 * Walks from the nearer end and leaves the anchor on the node at index - 1. For size 4,
		 * seek(3) goes backwards to node 3 at index 3, then node 2 at index 2, so nextIndex() is
		 * 3; seek(0) leaves the header at index -1.
		 */
		public void seek(int index) {
			if (index < 0 || index > list.size) {
				throw new IndexOutOfBoundsException();
			}
			// linear seek
			next = list.header;
			if (index < (list.size / 2)) {
				this.index = -1;
				while (this.index + 1 < index) {
					next = next.next;
					this.index++;
				}
			} else {
				for (this.index = list.size; this.index >= index; this.index--) {
					next = next.prev;
				}
			}
		}

		@Override
		public boolean hasNext() {
			return next.next != list.header;
		}

		@Override
		public LinkedNode next() {
			LinkedNode res = next.next;
			if (res == list.header) {
				throw new NoSuchElementException();
			}
			next = res;
			lastReturned = res;
			index++;
			return res;
		}

		@Override
		public boolean hasPrevious() {
			return next != list.header;
		}

		@Override
		public LinkedNode previous() {
			LinkedNode res = next;
			if (res == list.header) {
				throw new NoSuchElementException();
			}
			lastReturned = res;
			next = next.prev;
			index--;
			return res;
		}

		@Override
		public int nextIndex() {
			return index + 1;
		}

		@Override
		public int previousIndex() {
			return index;
		}

		public void replace(LinkedNode element) {
			LinkedNode nodeToReplace = lastReturned;
			if (nodeToReplace == null) {
				throw new IllegalStateException();
			}
			// The element takes over both neighbours of the replaced node, so size does not
			// change.
			element.next = nodeToReplace.next;
			element.prev = nodeToReplace.prev;
			element.next.prev = element;
			element.prev.next = element;
			if (this.next == nodeToReplace) {
				this.next = element;
			}
			lastReturned = element;
			nodeToReplace.unlink();
		}

		@Override
		public void set(Object o) {
			replace((LinkedNode) o);
		}

		@Override
		public void remove() {
			LinkedNode nodeToRemove = lastReturned;
			if (nodeToRemove == null) {
				throw new IllegalStateException();
			}
			LinkedNode next = nodeToRemove.next;
			LinkedNode prev = nodeToRemove.prev;
			next.prev = prev;
			prev.next = next;
			// The removed node is the anchor only after next(), where it counted before the
			// cursor; after previous() it lies past the cursor and index stays.
			if (nodeToRemove == this.next) {
				index--;
			}
			this.next = prev;
			nodeToRemove.unlink();
			lastReturned = null;
			list.size--;
		}

	}

}
