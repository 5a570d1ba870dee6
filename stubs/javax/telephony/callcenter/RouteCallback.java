// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcenter;

import javax.telephony.callcenter.events.ReRouteEvent;
import javax.telephony.callcenter.events.RouteCallbackEndedEvent;
import javax.telephony.callcenter.events.RouteEndEvent;
import javax.telephony.callcenter.events.RouteEvent;
import javax.telephony.callcenter.events.RouteUsedEvent;

public interface RouteCallback {
    void routeEvent(RouteEvent event);
    void reRouteEvent(ReRouteEvent event);
    void routeUsedEvent(RouteUsedEvent event);
    void routeEndEvent(RouteEndEvent event);
    void routeCallbackEndedEvent(RouteCallbackEndedEvent event);
}
