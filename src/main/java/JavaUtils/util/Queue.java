package JavaUtils.util;

import java.util.Vector;

/**
 * First in, first out, safe to share between threads: push, addElement and add append at the
 * end, pop takes the oldest element (null when empty).
 */
public class Queue extends Vector {

    public void push(Object o) {
        addElement(o);
    }

    /**
     * Synchronized so the empty check and the remove act as one step; no other thread can empty it
     * in between.
     */
    public synchronized Object pop() {
        if (isEmpty())
            return null;
        return remove(0);
    }
}
