// Stand-in for the JTAPI library's Cisco utility classes, written for this project: only what JPBI calls.
package com.cisco.cti.util;

import java.util.Enumeration;
import java.util.Vector;

/** A synchronized list; elements() walks a copy, so listeners may add or remove meanwhile. */
public class VectorLight {
    private final Vector list = new Vector();

    public synchronized void addElement(Object o) {
        list.addElement(o);
    }

    public synchronized boolean removeElement(Object o) {
        return list.removeElement(o);
    }

    public synchronized Enumeration elements() {
        return ((Vector)list.clone()).elements();
    }
}
