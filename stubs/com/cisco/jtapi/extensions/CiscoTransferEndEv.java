// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.TerminalConnection;
import javax.telephony.events.CallEv;

public interface CiscoTransferEndEv extends CallEv {
    Call getTransferredCall();
    Call getFinalCall();
    Address getTransferControllerAddress();
    TerminalConnection getTransferController();
}
