package com.landicorp.robert.comm.link;

import java.util.LinkedList;

/**
 * A queue between the receiving thread and a waiting reader: increase adds, decrease waits up to
 * a timeout (ms; 0 waits for good) and returns null when nothing came.
 */
public class SyncQueue {
    private final LinkedList<Object> items = new LinkedList<>();

    public synchronized void increase(Object item) {
        items.add(item);
        notifyAll();
    }

    public Object decrease() {
        return decrease(0);
    }

    public synchronized Object decrease(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (items.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (timeout > 0 && left <= 0) return null;
            try {
                wait(timeout > 0 ? left : 0);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return items.removeFirst();
    }

    public synchronized void clear() {
        items.clear();
    }
}
