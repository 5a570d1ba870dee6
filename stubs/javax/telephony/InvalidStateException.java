// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

/** Thrown when an object is not in the state an action needs. */
public class InvalidStateException extends Exception {
    public InvalidStateException(String s) { super(s); }
}
