// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcontrol.events;

import javax.telephony.events.ConnEv;

public interface CallCtlConnInitiatedEv extends CallCtlEv, ConnEv {
}
