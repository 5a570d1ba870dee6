// Stand-in for the PBX behind the JTAPI library: a call.
package pbx;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlCallCapabilities;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.capabilities.CallCapabilities;
import javax.telephony.events.Ev;

/**
 * A call: IDLE when created, ACTIVE once connected, INVALID when its last parties have left. Its
 * connections keep the order in which parties joined; parties moved in by a transfer or conference
 * are appended with reason 2 or 9. Every action runs under the provider's lock and sends its
 * events through an Op.
 */
final class PbxCall implements CiscoCall {
    private static final AtomicInteger lastId = new AtomicInteger();

    record Id(int intValue) implements CiscoCallID {
    }

    final PbxProvider p;
    private final CiscoCallID id = new Id(lastId.incrementAndGet());
    volatile int state = IDLE;
    final List<PbxConnection> conns = new ArrayList<>();
    final Set<CallObserver> observers = new LinkedHashSet<>();   // observing now
    final Set<CallObserver> explicit = new HashSet<>();          // added on the call itself
    final Set<CallObserver> removed = new HashSet<>();           // removed from the call itself
    PbxAddress calling, called;
    private PbxTermConn transferController, conferenceController;
    private boolean conferenceEnable = true;

    PbxCall(PbxProvider p) {
        this.p = p;
    }

    public CiscoCallID getCallID() { return id; }
    public int getState() { return state; }
    public Address getCallingAddress() { return calling; }
    public Address getCalledAddress() { return called; }
    public String toString() { return "Call " + id.intValue(); }

    /** The parties still in the call, in joining order. */
    List<PbxConnection> live() {
        List<PbxConnection> l = new ArrayList<>();
        for (PbxConnection c : conns)
            if (c.state != Connection.DISCONNECTED && c.state != Connection.FAILED) l.add(c);
        return l;
    }

    PbxConnection liveAt(PbxAddress a) {
        for (PbxConnection c : live())
            if (c.address == a) return c;
        return null;
    }

    /** Connections not disconnected (failed ones included); null when none or the call is INVALID. */
    public Connection[] getConnections() {
        synchronized (p) {
            List<PbxConnection> l = new ArrayList<>();
            for (PbxConnection c : conns)
                if (c.state != Connection.DISCONNECTED) l.add(c);
            return l.isEmpty() || state == INVALID ? null : l.toArray(new Connection[0]);
        }
    }

    public Connection[] connect(Terminal origterm, Address origaddr, String dest)
        throws InvalidStateException, InvalidArgumentException {
        synchronized (p) {
            if (state != IDLE) throw new InvalidStateException(this + " is not idle");
            Op op = new Op(p);
            Connection[] r = dial((PbxTerminal)origterm, (PbxAddress)origaddr, dest, op);
            op.done();
            return r;
        }
    }

    /**
     * The caller's connection is INITIATED and talking; it is ESTABLISHED before the far end is
     * reached only if that can succeed, otherwise the far end's connection FAILS and the call is
     * cleared.
     */
    private Connection[] dial(PbxTerminal t, PbxAddress a, String dest, Op op)
        throws InvalidStateException, InvalidArgumentException {
        if (t.address != a) throw new InvalidArgumentException(t + " is not a terminal of " + a);
        if (!a.inService) throw new InvalidStateException(a + " is out of service");
        state = ACTIVE;
        calling = a;
        op.ev(new Events.CallE("CallActiveEv", this));
        PbxConnection c1 = new PbxConnection(this, a, CiscoConnection.REASON_NORMAL, op);
        c1.state = Connection.CONNECTED;
        op.ev(new Events.ConnE("ConnConnectedEv", c1));
        c1.cc = CallControlConnection.INITIATED;
        op.ev(new Events.CtlConnInitiated(c1, Ev.CAUSE_NORMAL));
        new PbxTermConn(c1, t, CallControlTerminalConnection.TALKING, Ev.CAUSE_NORMAL, op);
        if (p.reachable(dest)) c1.establish(op, Ev.CAUSE_NORMAL);
        PbxConnection c2 = reach(dest, CiscoConnection.REASON_NORMAL, Ev.CAUSE_NORMAL, op);
        called = c2.address;
        return new Connection[] { c1, c2 };
    }

    /** A new party for dest: ringing at a phone, OFFERED at a CTI port or route point, else FAILED. */
    PbxConnection reach(String dest, int reason, int cause, Op op) {
        PbxAddress a = p.addresses.get(dest);
        PbxConnection c = new PbxConnection(this, a != null ? a : new PbxAddress(p, dest), reason, op);
        if (!p.reachable(dest)) {
            c.fail(op);
        } else if (a instanceof PbxRouteAddress) {
            c.offer(op, cause);
            ((PbxRouteAddress)a).route(c, op);
        } else if (a.terminal instanceof PbxMediaTerminal) {
            c.offer(op, cause);
        } else {
            c.alert(op, cause);
        }
        return c;
    }

    public void drop() throws InvalidStateException {
        synchronized (p) {
            if (state != ACTIVE) throw new InvalidStateException(this + " is not active");
            Op op = new Op(p);
            for (PbxConnection c : live())
                c.drop(op, Ev.CAUSE_NORMAL);
            op.done();
        }
    }

    private PbxTermConn own(TerminalConnection tc) throws InvalidStateException, InvalidArgumentException {
        PbxTermConn t = (PbxTermConn)tc;
        if (t.conn.call != this) throw new InvalidArgumentException(tc + " is not on " + this);
        if (!t.inCall()) throw new InvalidStateException(tc + " is neither talking nor held");
        return t;
    }

    public void setTransferController(TerminalConnection tc) throws InvalidStateException, InvalidArgumentException {
        synchronized (p) {
            transferController = own(tc);
        }
    }

    public void setConferenceController(TerminalConnection tc) throws InvalidStateException, InvalidArgumentException {
        synchronized (p) {
            conferenceController = own(tc);
        }
    }

    public void setConferenceEnable(boolean enable) {
        conferenceEnable = enable;
    }

    /**
     * The controller set on this call while it is still talking or held here; else the first such
     * terminal connection whose number is also on other (when given).
     */
    private PbxTermConn controller(PbxTermConn set, PbxCall other) throws InvalidStateException {
        if (state != ACTIVE) throw new InvalidStateException(this + " is not active");
        if (other != null && (other == this || other.state != ACTIVE))
            throw new InvalidStateException(other + " is not another active call");
        if (set != null && set.conn.call == this && set.inCall()) return set;
        for (PbxConnection c : live())
            for (PbxTermConn t : c.tcs)
                if (t.inCall() && (other == null || other.liveAt(c.address) != null)) return t;
        throw new InvalidStateException("no controller on " + this);
    }

    /** Single-step transfer: dest joins (reason 2), the controller leaves. */
    public Connection transfer(String dest) throws InvalidStateException {
        synchronized (p) {
            PbxTermConn ctl = controller(transferController, null);
            Op op = new Op(p);
            op.ev(new Events.TransferStart(this, null));
            PbxConnection c = reach(dest, CiscoConnection.REASON_TRANSFER, CallCtlEv.CAUSE_TRANSFER, op);
            ctl.conn.drop(op, CallCtlEv.CAUSE_TRANSFER);
            op.ev(new Events.TransferEnd(this, null, this, ctl));
            op.done();
            return c;
        }
    }

    /** The parties of otherCall move here (reason 2); the controller leaves both calls. */
    public void transfer(Call otherCall) throws InvalidStateException {
        synchronized (p) {
            PbxCall other = (PbxCall)otherCall;
            PbxTermConn ctl = controller(transferController, other);
            Op op = new Op(p);
            op.ev(new Events.TransferStart(this, other));
            op.ev(new Events.TransferStart(other, other));
            merge(other, other.liveAt(ctl.conn.address), CiscoConnection.REASON_TRANSFER, CallCtlEv.CAUSE_TRANSFER, op);
            ctl.conn.drop(op, CallCtlEv.CAUSE_TRANSFER);
            op.ev(new Events.TransferEnd(this, other, this, ctl));
            op.ev(new Events.TransferEnd(other, other, this, ctl));
            op.done();
        }
    }

    /** The parties of otherCall move here (reason 9); the controller, held here, talks again. */
    public void conference(Call otherCall) throws InvalidStateException {
        synchronized (p) {
            PbxCall other = (PbxCall)otherCall;
            PbxTermConn ctl = controller(conferenceController, other);
            PbxConnection ctl2 = other.liveAt(ctl.conn.address);
            PbxTermConn talking = ctl2.tcs.isEmpty() ? null : ctl2.tcs.get(0);
            PbxTermConn held = ctl.cc == CallControlTerminalConnection.HELD ? ctl : null;
            Op op = new Op(p);
            op.ev(new Events.ConferenceStart(this, other));
            op.ev(new Events.ConferenceStart(other, other));
            merge(other, ctl2, CiscoConnection.REASON_CONFERENCE, CallCtlEv.CAUSE_CONFERENCE, op);
            if (held != null) held.talk(op, CallCtlEv.CAUSE_CONFERENCE);
            op.ev(new Events.ConferenceEnd(this, other, this, held, talking, ctl.conn.address));
            op.ev(new Events.ConferenceEnd(other, other, this, held, talking, ctl.conn.address));
            op.done();
        }
    }

    /** Moves every party of other but ctl2 here in the state it had there; ctl2 leaves other. */
    private void merge(PbxCall other, PbxConnection ctl2, int reason, int cause, Op op) {
        for (PbxConnection x : other.live()) {
            if (x != ctl2) {
                new PbxConnection(this, x.address, reason, op).copy(x, cause, op);
                x.drop(op, cause);
            }
        }
        ctl2.drop(op, cause);
    }

    /** On this new call: tc's call is held and dest is dialed from tc's number. */
    public Connection[] consult(TerminalConnection tc, String dest) throws InvalidStateException, InvalidArgumentException {
        synchronized (p) {
            PbxTermConn t = (PbxTermConn)tc;
            if (state != IDLE) throw new InvalidStateException(this + " is not idle");
            if (t.cc != CallControlTerminalConnection.TALKING) throw new InvalidStateException(tc + " is not talking");
            Op op = new Op(p);
            t.hold(op);
            Connection[] r = dial(t.terminal, t.conn.address, dest, op);
            t.conn.call.transferController = t.conn.call.conferenceController = t;
            transferController = conferenceController = ((PbxConnection)r[0]).tcs.get(0);
            op.done();
            return r;
        }
    }

    /** dest joins the call as a conference party (reason 9). */
    public Connection addParty(String dest) throws InvalidStateException {
        synchronized (p) {
            if (state != ACTIVE) throw new InvalidStateException(this + " is not active");
            Op op = new Op(p);
            PbxConnection c = reach(dest, CiscoConnection.REASON_CONFERENCE, CallCtlEv.CAUSE_CONFERENCE, op);
            op.done();
            return c;
        }
    }

    public void addObserver(CallObserver o) {
        synchronized (p) {
            if (state == INVALID) return;
            explicit.add(o);
            removed.remove(o);
            observers.add(o);
        }
    }

    public CallObserver[] getObservers() {
        synchronized (p) {
            return observers.isEmpty() ? null : observers.toArray(new CallObserver[0]);
        }
    }

    /** Observation of this call ends, also for an observer that watches one of its numbers. */
    public void removeObserver(CallObserver o) {
        synchronized (p) {
            explicit.remove(o);
            removed.add(o);
            Op op = new Op(p);
            op.touch(this);
            op.done();
        }
    }

    /**
     * This stub ignores the terminal and address; JTAPI's dynamic capabilities describe what the
     * call can do from that terminal and address.
     */
    public CallCapabilities getCapabilities(Terminal terminal, Address address) {
        return new CallControlCallCapabilities() {
            public boolean canTransfer(Call call) {
                return state == ACTIVE && call != PbxCall.this && call.getState() == ACTIVE;
            }
            public boolean canConference() {
                return conferenceEnable && state == ACTIVE;
            }
            public boolean canConsult(TerminalConnection tc) {
                return ((PbxTermConn)tc).cc == CallControlTerminalConnection.TALKING;
            }
        };
    }
}
