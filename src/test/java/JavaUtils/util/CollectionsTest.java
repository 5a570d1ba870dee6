/*
 * Exercises Queue, IHash and BSTSet on small inputs: removal order, int and object keys, and a
 * duplicate add.
 */
package JavaUtils.util;

import static org.junit.Assert.*;

import java.net.URL;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void queuePopsTheOldestFirst() {
        Queue q = new Queue();
        q.push("a");
        // push, addElement and add all append at the tail, as the a, b, c pop order shows.
        q.addElement("b");
        q.add("c");
        assertEquals("a", q.pop());
        assertEquals("b", q.pop());
        assertEquals("c", q.pop());
        assertTrue(q.isEmpty());
        // pop on an empty queue returns null instead of throwing.
        assertNull(q.pop());
    }

    @Test
    public void iHashIntKeyIsTheSameAsItsInteger() throws Exception {
        IHash h = new IHash();
        h.put(42, "call");
        assertTrue(h.containsKey(42));
        assertEquals("call", h.get(Integer.valueOf(42)));
        assertEquals("call", h.remove(42));
        assertFalse(h.containsKey(42));
        URL u = new URL("file:/tmp/a.wav");
        h.put(u, "stream");
        // A separate but equal URL finds the entry, so object keys match by equality.
        assertEquals("stream", h.get(new URL("file:/tmp/a.wav")));
    }

    @Test
    public void bstSetAddsAndRemoves() {
        BSTSet s = new BSTSet();
        s.addElement(5);
        s.addElement(3);
        // 5 is added twice but is gone after one removeElement, so the duplicate was not stored
        // twice.
        s.addElement(5);
        s.removeElement(5);
        assertFalse(s.contains(5));
        assertTrue(s.contains(3));
    }
}
