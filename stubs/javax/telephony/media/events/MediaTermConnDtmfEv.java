// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.media.events;

import javax.telephony.events.TermConnEv;

public interface MediaTermConnDtmfEv extends TermConnEv {
    char getDtmfDigit();
}
