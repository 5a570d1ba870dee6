package JavaUtils.util;

import java.util.Hashtable;

/**
 * A Hashtable that also takes int keys; an int key is the same key as its Integer.
 */
public class IHash extends Hashtable {

    public Object get(int key) {
        // Boxing makes get(5) and get(Integer.valueOf(5)) find the same entry.
        return get(Integer.valueOf(key));
    }

    public Object put(int key, Object value) {
        // Hashtable rejects a null value with NullPointerException.
        return put(Integer.valueOf(key), value);
    }

    public Object remove(int key) {
        return remove(Integer.valueOf(key));
    }

    public boolean containsKey(int key) {
        return containsKey(Integer.valueOf(key));
    }
}
