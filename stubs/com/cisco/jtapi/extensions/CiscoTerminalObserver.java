// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.TerminalObserver;

/** A TerminalObserver that also gets the RTP started/stopped events of media terminals. */
public interface CiscoTerminalObserver extends TerminalObserver {
}
