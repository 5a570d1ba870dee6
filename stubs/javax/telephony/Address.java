// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

/** toString() gives the name. Arrays that would be empty are null. */
public interface Address {
    String getName();
    Terminal[] getTerminals();
    Connection[] getConnections();
    void addObserver(AddressObserver observer);
    AddressObserver[] getObservers();
    void removeObserver(AddressObserver observer);
    void addCallObserver(CallObserver observer);
    CallObserver[] getCallObservers();
    void removeCallObserver(CallObserver observer);
}
