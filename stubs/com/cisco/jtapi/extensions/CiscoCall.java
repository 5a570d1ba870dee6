// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.callcontrol.CallControlCall;

public interface CiscoCall extends CallControlCall {
    CiscoCallID getCallID();
}
