/*
 * Checks how PoolLinkedList links bare nodes: order through addLast and a cursor insert, the size
 * counter, unlinking on removeFirst, and the exception on an empty list.
 */
package com.jalvilix.audio.objectpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.NoSuchElementException;

import org.junit.Test;

import unnamed.LinkedNode;

public class PoolLinkedListTest {

	/**
	 * A LinkedNode whose execute, isFinished and cancel do nothing, so only its links and id
	 * matter.
	 */
	static class Node extends LinkedNode {
		final int id;

		Node(int id) {
			this.id = id;
		}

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
	}

	@Test
	public void keepsOrderThroughCursorInsertAndRemoveFirst() {
		PoolLinkedList list = new PoolLinkedList();
		// Created out of order, so only the list links can give the order a, b, c.
		Node a = new Node(1), c = new Node(3), b = new Node(2);
		list.addLast(a);
		list.addLast(c);
		PoolLinkedList.ListCursor cursor = (PoolLinkedList.ListCursor) list.sharedListIterator();
		// next() returns a. add(b) then inserts after a and before c, so the following next()
		// returns c, as with ListIterator.add.
		cursor.next();
		cursor.add(b);
		assertSame(c, cursor.next());
		assertFalse(cursor.hasNext());
		// size is read as a field: two addLast calls plus one cursor insert.
		assertEquals(3, list.size);

		assertSame(a, list.removeFirst());
		// removeFirst clears the removed node's next link, so it no longer points into the list.
		assertNull(a.next);
		assertSame(b, list.getFirst());
		assertSame(b, list.removeFirst());
		assertSame(c, list.removeFirst());
		assertEquals(0, list.size);
	}

	@Test(expected = NoSuchElementException.class)
	public void removeFirstOnEmptyListThrows() {
		// An empty list throws NoSuchElementException instead of returning null.
		new PoolLinkedList().removeFirst();
	}
}
