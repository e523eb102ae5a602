/*
 * A FIFO of Objects guarded by its own monitor. offer adds an item and notifies one waiter, while
 * poll and pollTimeout wait while the queue is empty. The limit is 0x7fffffff items, so offer
 * blocks only once that many are queued.
 */
package com.fenvetix.cswiper5.util;

import java.util.LinkedList;
import java.util.Queue;

public class SyncQueue {

	private Queue queue;
	private final int capacity;
	private int maxSize;

	public SyncQueue() {
		queue = new LinkedList();
		capacity = 0x7fffffff;
		maxSize = capacity;
	}

	private synchronized boolean insertLocked(Object toInsert) {
		boolean ok = false;
		while (queue.size() >= maxSize) {
			try {
				long start = System.currentTimeMillis();
				wait(Long.MAX_VALUE);
				long now = System.currentTimeMillis();
				long elapsed = now - start;
				if (elapsed >= Long.MAX_VALUE) {
					return ok;
				}
				continue;
			} catch (InterruptedException e1) {
				if (queue.size() >= maxSize) {
					return ok;
				}
			}
			break;
		}
		queue.offer(toInsert);
		notify();
		return true;
	}

	public final boolean offer(Object object) {
		return insertLocked(object);
	}

	public final synchronized Object pollTimeout(long timeout) {
		Object object;

		object = null;
		while (queue.size() <= 0) {
			try {
				long start = System.currentTimeMillis();

				// Each pass waits the full timeout again. With timeout 500, a wake at 200 ms that
				// finds the queue empty starts another 500 ms wait, while 500 ms with no wake
				// returns null.
				wait(timeout);

				long now = System.currentTimeMillis();
				long elapsed = now - start;

				if (elapsed >= timeout)
					return object;
				continue;
			} catch (InterruptedException e) {
				// An interrupt returns null only if nothing is queued; otherwise the item is still
				// taken.
				if (queue.size() <= 0)
					return object;
			}
			break;
		}
		object = queue.poll();
		notify();

		return object;
	}

	public final Object poll() {
		return pollTimeout(Long.MAX_VALUE);
	}

	public final synchronized int size() {
		return queue.size();
	}
	
	public final synchronized void clear() {
		queue.clear();
	}

}
