// Stand-in for the PBX behind the JTAPI library: a party (number) in a call.
package pbx;

import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.ArrayList;
import java.util.List;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.capabilities.ConnectionCapabilities;
import javax.telephony.events.Ev;

/**
 * A party: core state (INPROGRESS, ALERTING, CONNECTED, DISCONNECTED, FAILED) and call-control
 * state (OFFERED, ALERTING, INITIATED, ESTABLISHED, DISCONNECTED, FAILED) move together; reason
 * tells how it joined (1 dialed, 2 transfer, 9 conference).
 */
final class PbxConnection implements CiscoConnection {
    final PbxCall call;
    final PbxAddress address;
    private final int reason;
    volatile int state = Connection.IDLE;
    volatile int cc = CallControlConnection.IDLE;
    final List<PbxTermConn> tcs = new ArrayList<>();
    PbxRouteAddress.Session session;

    PbxConnection(PbxCall call, PbxAddress address, int reason, Op op) {
        this.call = call;
        this.address = address;
        this.reason = reason;
        call.conns.add(this);
        address.conns.add(this);
        op.attach(call, address.watchers());
        op.ev(new Events.ConnE("ConnCreatedEv", this));
    }

    public int getState() { return state; }
    public int getCallControlState() { return cc; }
    public int getReason() { return reason; }
    public Address getAddress() { return address; }
    public String toString() { return "Connection " + address + " in " + call; }

    public TerminalConnection[] getTerminalConnections() {
        synchronized (call.p) {
            List<PbxTermConn> l = new ArrayList<>();
            for (PbxTermConn t : tcs)
                if (t.cc != CallControlTerminalConnection.DROPPED) l.add(t);
            return l.isEmpty() ? null : l.toArray(new TerminalConnection[0]);
        }
    }

    boolean talking() {
        for (PbxTermConn t : tcs)
            if (t.cc == CallControlTerminalConnection.TALKING) return true;
        return false;
    }

    public void disconnect() throws InvalidStateException {
        synchronized (call.p) {
            if (state == Connection.IDLE || state == Connection.DISCONNECTED || state == Connection.FAILED)
                throw new InvalidStateException(this + " is not in the call");
            Op op = new Op(call.p);
            drop(op, Ev.CAUSE_NORMAL);
            op.done();
        }
    }

    /** dest is reached and this party leaves, both with cause 210. */
    public Connection redirect(String dest) throws InvalidStateException {
        synchronized (call.p) {
            if (cc != CallControlConnection.OFFERED && cc != CallControlConnection.ALERTING) throw new InvalidStateException(this + " is neither offered nor alerting");
            Op op = new Op(call.p);
            PbxConnection c = call.reach(dest, REASON_NORMAL, CallCtlEv.CAUSE_REDIRECTED, op);
            drop(op, CallCtlEv.CAUSE_REDIRECTED);
            op.done();
            return c;
        }
    }

    public void accept() throws InvalidStateException {
        synchronized (call.p) {
            if (cc != CallControlConnection.OFFERED) throw new InvalidStateException(this + " is not offered");
            Op op = new Op(call.p);
            alert(op, Ev.CAUSE_NORMAL);
            op.done();
        }
    }

    public ConnectionCapabilities getCapabilities() {
        // The capabilities object here overrides no method, so whatever it reports does not follow
        // this connection's state, unlike the library's, whose answers depend on the current
        // state.
        return new CallControlConnectionCapabilities() {
        };
    }

    void offer(Op op, int cause) {
        state = Connection.INPROGRESS;
        op.ev(new Events.ConnE("ConnInProgressEv", this));
        cc = CallControlConnection.OFFERED;
        op.ev(new Events.CtlConnOffered(this, cause));
    }

    void alert(Op op, int cause) {
        state = Connection.ALERTING;
        op.ev(new Events.ConnAlerting(this));
        cc = CallControlConnection.ALERTING;
        op.ev(new Events.CtlConnAlerting(this, cause));
        new PbxTermConn(this, address.terminal, CallControlTerminalConnection.RINGING, cause, op);
    }

    void establish(Op op, int cause) {
        if (state != Connection.CONNECTED) {
            state = Connection.CONNECTED;
            op.ev(new Events.ConnE("ConnConnectedEv", this));
        }
        cc = CallControlConnection.ESTABLISHED;
        op.ev(new Events.CtlConnEstablished(this, cause));
    }

    /** Takes over x's state, as a party moved here from x's call. */
    void copy(PbxConnection x, int cause, Op op) {
        if (x.cc == CallControlConnection.OFFERED) {
            offer(op, cause);
        } else if (x.cc == CallControlConnection.ALERTING) {
            alert(op, cause);
        } else {
            establish(op, cause);
            for (PbxTermConn t : x.tcs)
                if (t.inCall()) new PbxTermConn(this, t.terminal, t.cc, cause, op);
        }
    }

    void fail(Op op) {
        state = Connection.FAILED;
        address.conns.remove(this);
        op.ev(new Events.ConnFailed(this));
        cc = CallControlConnection.FAILED;
        op.ev(new Events.CtlConnE("CallCtlConnFailedEv", this, Ev.CAUSE_DEST_NOT_OBTAINABLE));
    }

    void drop(Op op, int cause) {
        for (PbxTermConn t : tcs)
            if (t.cc != CallControlTerminalConnection.DROPPED) t.drop(op, cause);
        state = Connection.DISCONNECTED;
        address.conns.remove(this);
        op.ev(new Events.ConnDisconnected(this));
        cc = CallControlConnection.DISCONNECTED;
        op.ev(new Events.CtlConnDisconnected(this, cause));
        if (session != null) session.end(op);
    }
}
