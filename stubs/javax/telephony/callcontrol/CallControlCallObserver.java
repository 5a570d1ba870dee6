// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcontrol;

import javax.telephony.CallObserver;

/** A CallObserver that also gets the call-control events (CallCtlEv). */
public interface CallControlCallObserver extends CallObserver {
}
