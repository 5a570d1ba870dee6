// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.events;

import javax.telephony.Address;

public interface AddrEv extends Ev {
    Address getAddress();
}
