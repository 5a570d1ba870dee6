// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.events;

import javax.telephony.Terminal;

public interface TermEv extends Ev {
    /**
     * JTAPI declares getID on Ev, for every event; this stub only on TermEv.
     */
    int getID();
    Terminal getTerminal();
}
