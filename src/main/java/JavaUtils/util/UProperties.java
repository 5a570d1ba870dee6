package JavaUtils.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings read from an ini file of key=value lines ('#' starts a comment line).
 */
public class UProperties extends Properties {

    /** Throws when the file can't be read. */
    public void load(String fileName) throws IOException {
        try (FileInputStream in = new FileInputStream(fileName)) {
            // The try closes the file even when load throws; Properties.load reads the stream as
            // ISO-8859-1.
            load(in);
        }
    }

    /** The value as an int, or def when the key is missing or not a number. */
    public int getIntProperty(String key, int def) {
        try {
            // A missing key becomes "", which parseInt rejects, so def is returned; trim lets " 42
            // " parse as 42.
            return Integer.parseInt(getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True for "true" or "yes" (any case), false for any other value, def when the key is missing. */
    public boolean getBooleanProperty(String key, boolean def) {
        String v = getProperty(key);
        if (v == null)
            return def;
        v = v.trim();
        // A value that is present but empty gives false, not def.
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
    }
}
