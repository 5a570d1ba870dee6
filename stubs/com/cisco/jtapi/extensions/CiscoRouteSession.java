// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.Call;
import javax.telephony.callcenter.RouteSession;

public interface CiscoRouteSession extends RouteSession {
    Call getCall();
}
