// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcontrol;

import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;

public interface CallControlTerminalConnection extends TerminalConnection {
    int IDLE = 0x60;
    int RINGING = 0x61;
    int TALKING = 0x62;
    int HELD = 0x63;
    int DROPPED = 0x66;

    /**
     * JTAPI also defines BRIDGED, INUSE and UNKNOWN, which this stub has no constants for.
     */
    int getCallControlState();
    void hold() throws InvalidStateException;
    void unhold() throws InvalidStateException;
}
