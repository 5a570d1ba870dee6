// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.TerminalConnection;
import javax.telephony.events.CallEv;

public interface CiscoConferenceEndEv extends CallEv {
    Call getConferencedCall();
    Call getFinalCall();
    /** The controller's terminal connection in the final call, if it was held there; else null. */
    TerminalConnection getHeldConferenceController();
    /** The controller's terminal connection in the conferenced call. */
    TerminalConnection getTalkingConferenceController();
    Address getConferenceControllerAddress();
}
