package JavaUtils.util;

import java.util.TreeSet;

/**
 * A set of ints kept in a search tree.
 */
public class BSTSet {

    private final TreeSet<Integer> set = new TreeSet<Integer>();

    public synchronized void addElement(int v) {
        // Adding a value already present changes nothing. All access is synchronized, so one set
        // can be shared across threads.
        set.add(v);
    }

    public synchronized void removeElement(int v) {
        set.remove(v);
    }

    public synchronized boolean contains(int v) {
        return set.contains(v);
    }
}
