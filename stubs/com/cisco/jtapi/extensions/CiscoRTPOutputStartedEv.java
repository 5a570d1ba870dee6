// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.events.TermEv;

public interface CiscoRTPOutputStartedEv extends TermEv {
    int ID = 1073741824;

    CiscoRTPOutputProperties getRTPOutputProperties();
}
