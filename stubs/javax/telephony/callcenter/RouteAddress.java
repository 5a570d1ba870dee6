// Stand-in for the JTAPI library (javax.telephony), written for this project: only what JPBI calls.
package javax.telephony.callcenter;

import javax.telephony.Address;

public interface RouteAddress extends Address {
    void registerRouteCallback(RouteCallback callback);
    void cancelRouteCallback(RouteCallback callback);
}
