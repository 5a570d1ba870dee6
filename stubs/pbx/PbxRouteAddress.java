// Stand-in for the PBX behind the JTAPI library: a route point.
package pbx;

import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoRouteSession;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.callcenter.RouteCallback;
import javax.telephony.callcontrol.events.CallCtlEv;

/**
 * A call reaches a route point only while a callback is registered; its connection stays OFFERED
 * and the callback gets a routeEvent. selectRoute sends the call on to the chosen number (the route
 * point leaves with cause 210), then routeUsedEvent and routeEndEvent follow.
 */
final class PbxRouteAddress extends PbxAddress implements RouteAddress {
    RouteCallback callback;

    PbxRouteAddress(PbxProvider p, String name) {
        super(p, name);
    }

    public void registerRouteCallback(RouteCallback cb) {
        synchronized (p) {
            callback = cb;
        }
    }

    public void cancelRouteCallback(RouteCallback cb) {
        synchronized (p) {
            if (callback == cb) callback = null;
        }
    }

    void route(PbxConnection c, Op op) {
        Session s = new Session(c, callback);
        c.session = s;
        op.after(() -> s.callback.routeEvent(new Events.Route(s, c.call.calling)));
    }

    static final class Session implements CiscoRouteSession {
        private final PbxConnection conn;
        private final RouteCallback callback;
        private boolean ended;

        Session(PbxConnection conn, RouteCallback callback) {
            this.conn = conn;
            this.callback = callback;
        }

        public Call getCall() { return conn.call; }
        public String toString() { return "RouteSession " + conn.address + " " + conn.call; }

        public void selectRoute(String[] routes) throws InvalidStateException {
            synchronized (conn.call.p) {
                if (ended) throw new InvalidStateException(this + " has ended");
                Op op = new Op(conn.call.p);
                // Only routes[0] is tried in this stub, while JTAPI takes the array as
                // destinations in order of preference.
                PbxConnection c = conn.call.reach(routes[0], CiscoConnection.REASON_NORMAL, CallCtlEv.CAUSE_REDIRECTED, op);
                if (c.state != Connection.FAILED)
                    op.after(() -> callback.routeUsedEvent(new Events.RouteUsed(this, routes[0])));
                conn.drop(op, CallCtlEv.CAUSE_REDIRECTED);
                op.done();
            }
        }

        /** The route point's connection left: the session is over. */
        void end(Op op) {
            if (!ended) {
                ended = true;
                op.after(() -> callback.routeEndEvent(new Events.RouteEnd(this)));
            }
        }
    }
}
