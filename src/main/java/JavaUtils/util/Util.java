package JavaUtils.util;

/**
 * Print helpers: P to standard output, PEx to standard error, PS the stack trace of a throwable.
 */
public class Util {

    public static void P(Object o) {
        // A null argument prints the word null.
        System.out.println(o);
    }

    public static void PEx(Object o) {
        System.err.println(o);
    }

    public static void PS(Throwable e) {
        // Goes to standard error, the same stream as PEx.
        e.printStackTrace();
    }
}
