package JavaUtils.eos;

import JavaUtils.struct.BswServiceAddr_s;

import java.util.Hashtable;

/**
 * Java side of the native EOS library (JEosBswIF). isValid() tells whether it loaded. The log keeps
 * a level per facility (1 until set); without the library each line goes to System.err as
 * "[EOS facility Llevel] text".
 */
public class JEosBswIF {

    private static boolean valid;
    private static final Hashtable levels = new Hashtable();

    static {
        try {
            // A missing library throws UnsatisfiedLinkError, an Error rather than an Exception,
            // hence catching Throwable.
            System.loadLibrary("JEosBswIF");
            valid = true;
        } catch (Throwable t) {
            valid = false;
        }
    }

    public static boolean isValid() {
        return valid;
    }

    /** Fills addr with the address of service (fac, sid); 0 when found. */
    public static native int BswFindServiceAddress(int fac, int sid, BswServiceAddr_s addr);

    private static native void BswPrintLog(int facility, int level, String text);

    public static void SetLogLevel(int facility, int level) {
        levels.put(Integer.valueOf(facility), Integer.valueOf(level));
    }

    public static void PrintLog(String text, int facility) {
        Integer level = (Integer) levels.get(Integer.valueOf(facility));
        // A facility whose level was never set logs at level 1.
        int l = level == null ? 1 : level.intValue();
        // The native method may only be called when the library loaded; otherwise the line goes to
        // System.err.
        if (valid)
            BswPrintLog(facility, l, text);
        else
            System.err.println("[EOS " + facility + " L" + l + "] " + text);
    }
}
