// Stand-in for the JTAPI library's Cisco utility classes, written for this project: only what JPBI calls.
package com.cisco.cti.util;

/** A counter: set() counts up, waitForCount(n) blocks until the count has reached n. */
public class CountedCondition {
    private int count = 0;

    public synchronized void set() {
        count++;
        notifyAll();
    }

    public synchronized void waitForCount(int n) throws InterruptedException {
        while (count < n)
            wait();
    }
}
