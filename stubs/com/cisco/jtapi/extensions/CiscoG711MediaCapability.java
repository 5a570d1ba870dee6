// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

public class CiscoG711MediaCapability extends CiscoMediaCapability {
}
