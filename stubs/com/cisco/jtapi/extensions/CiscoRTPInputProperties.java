// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import java.net.InetAddress;

/** Where a media terminal receives RTP: the address and port it registered with. */
public class CiscoRTPInputProperties {
    private final InetAddress localAddress;
    private final int localPort;

    public CiscoRTPInputProperties(InetAddress localAddress, int localPort) {
        this.localAddress = localAddress;
        this.localPort = localPort;
    }

    public String toString() {
        return "RTP in at " + localAddress.getHostAddress() + ":" + localPort;
    }
}
