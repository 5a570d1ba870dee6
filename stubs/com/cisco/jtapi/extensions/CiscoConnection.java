// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.callcontrol.CallControlConnection;

public interface CiscoConnection extends CallControlConnection {
    int REASON_NORMAL = 1;
    int REASON_TRANSFER = 2;
    int REASON_CONFERENCE = 9;

    /** How the party joined the call. */
    int getReason();
}
