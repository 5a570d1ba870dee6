// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import java.net.InetAddress;

import javax.telephony.Terminal;

/** A CTI port's terminal: once registered, answered calls send it the RTP started/stopped events. */
public interface CiscoMediaTerminal extends Terminal {
    void register(InetAddress address, int port, CiscoMediaCapability[] capabilities);
    void unregister();
    boolean isRegistered();
}
