// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

/** A media format a CTI port offers when it registers. */
public class CiscoMediaCapability {
}
