/*
 * Tests UProperties loading a file and its int, boolean and string getters, including their
 * defaults.
 */
package JavaUtils.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class UPropertiesTest {

    @Test(expected = IOException.class)
    public void missingFileThrows() throws IOException {
        new UProperties().load("no-such-file.ini");
    }

    @Test
    public void intAndBooleanValuesAndDefaults() throws IOException {
        File f = File.createTempFile("uprops", ".ini");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            // The # line must be skipped, and EpicServerPort = 1453 shows that spaces around = are
            // trimmed.
            w.write("# comment\nEpicServerPort = 1453\nBadPort=x12\nuseNet=Yes\nother=no\n");
        }
        UProperties p = new UProperties();
        p.load(f.getPath());
        assertEquals(1453, p.getIntProperty("EpicServerPort", 1452));
        // A value that is not an int gives the default rather than an exception.
        assertEquals(1452, p.getIntProperty("BadPort", 1452));
        assertEquals(7, p.getIntProperty("missing", 7));
        // Yes counts as true and no as false; a missing key falls back to the default in every
        // getter.
        assertTrue(p.getBooleanProperty("useNet", false));
        assertFalse(p.getBooleanProperty("other", true));
        assertTrue(p.getBooleanProperty("missing", true));
        assertEquals("dflt", p.getProperty("missing", "dflt"));
    }
}
