// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony;

import javax.telephony.capabilities.ConnectionCapabilities;

public interface Connection {
    int IDLE = 0x30;
    int INPROGRESS = 0x31;
    int ALERTING = 0x32;
    int CONNECTED = 0x33;
    int DISCONNECTED = 0x34;
    int FAILED = 0x35;

    int getState();
    Address getAddress();
    TerminalConnection[] getTerminalConnections();
    void disconnect() throws InvalidStateException;
    ConnectionCapabilities getCapabilities();
}
