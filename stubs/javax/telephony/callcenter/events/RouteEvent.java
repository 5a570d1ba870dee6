// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcenter.events;

import javax.telephony.Address;
import javax.telephony.callcenter.RouteSession;

public interface RouteEvent {
    RouteSession getRouteSession();
    Address getCallingAddress();
}
