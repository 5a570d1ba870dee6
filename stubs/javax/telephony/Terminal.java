// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

/** toString() gives the name. Arrays that would be empty are null. */
public interface Terminal {
    String getName();
    Address[] getAddresses();
    void addObserver(TerminalObserver observer);
    TerminalObserver[] getObservers();
    void removeObserver(TerminalObserver observer);
    void addCallObserver(CallObserver observer);
    CallObserver[] getCallObservers();
    void removeCallObserver(CallObserver observer);
}
