// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcenter;

import javax.telephony.InvalidStateException;

public interface RouteSession {
    /** Sends the routed call on to the first of routeSelected. */
    void selectRoute(String[] routeSelected) throws InvalidStateException;
}
