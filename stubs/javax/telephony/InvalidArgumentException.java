// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

/** Thrown for an unknown address or terminal name, or an argument that does not belong here. */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String s) { super(s); }
}
