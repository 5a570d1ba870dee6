// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

public interface CiscoCallID {
    int intValue();
}
