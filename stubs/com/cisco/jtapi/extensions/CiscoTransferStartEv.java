// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.Call;
import javax.telephony.events.CallEv;

public interface CiscoTransferStartEv extends CallEv {
    /** The call whose parties move into the final call; null for a single-step transfer. */
    Call getTransferredCall();
}
