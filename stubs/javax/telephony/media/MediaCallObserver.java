// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.media;

import javax.telephony.CallObserver;

/** A CallObserver that also gets the media events (MediaTermConnDtmfEv). */
public interface MediaCallObserver extends CallObserver {
}
