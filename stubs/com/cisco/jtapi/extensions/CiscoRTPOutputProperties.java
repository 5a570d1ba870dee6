// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import java.net.InetAddress;

/** Where a media terminal sends its RTP: the far end's address and port, ms of audio per packet. */
public class CiscoRTPOutputProperties {
    private final InetAddress remoteAddress;
    private final int remotePort;
    private final int packetSize;

    public CiscoRTPOutputProperties(InetAddress remoteAddress, int remotePort, int packetSize) {
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.packetSize = packetSize;
    }

    public InetAddress getRemoteAddress() { return remoteAddress; }
    public int getRemotePort() { return remotePort; }
    public int getPacketSize() { return packetSize; }

    public String toString() {
        return "RTP out to " + remoteAddress.getHostAddress() + ":" + remotePort + ", " + packetSize + " ms";
    }
}
