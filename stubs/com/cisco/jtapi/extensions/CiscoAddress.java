// Stand-in for the JTAPI library's Cisco extensions, written for this project: only what JPBI calls.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;

public interface CiscoAddress extends Address {
    int IN_SERVICE = 1;
    int OUT_OF_SERVICE = 2;

    int getState();
}
