// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcontrol;

import javax.telephony.Connection;
import javax.telephony.InvalidStateException;

public interface CallControlConnection extends Connection {
    int IDLE = 0x50;
    int OFFERED = 0x51;
    int ALERTING = 0x53;
    int INITIATED = 0x54;
    int ESTABLISHED = 0x58;
    int DISCONNECTED = 0x59;
    int FAILED = 0x5A;

    /**
     * JTAPI also defines QUEUED, DIALING, NETWORK_REACHED, NETWORK_ALERTING and UNKNOWN, which
     * this stub has no constants for.
     */
    int getCallControlState();
    /** OFFERED or ALERTING only: dest is reached and this party leaves with cause 210. */
    Connection redirect(String dest) throws InvalidStateException;
    /** OFFERED to ALERTING. */
    void accept() throws InvalidStateException;
}
