// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

import javax.telephony.capabilities.CallCapabilities;

/** Arrays that would be empty are null. */
public interface Call {
    int IDLE = 0x20;
    int ACTIVE = 0x21;
    int INVALID = 0x22;

    int getState();
    Connection[] getConnections();
    Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits)
        throws InvalidStateException, InvalidArgumentException;
    void addObserver(CallObserver observer);
    CallObserver[] getObservers();
    void removeObserver(CallObserver observer);
    CallCapabilities getCapabilities(Terminal terminal, Address address);
}
