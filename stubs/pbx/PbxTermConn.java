// Stand-in for the PBX behind the JTAPI library: a party's device in a call.
package pbx;

import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.Ev;

/** RINGING until answered, then TALKING, HELD while on hold, DROPPED once its party left. */
final class PbxTermConn implements CallControlTerminalConnection {
    final PbxConnection conn;
    final PbxTerminal terminal;
    volatile int cc;

    PbxTermConn(PbxConnection conn, PbxTerminal terminal, int cc, int cause, Op op) {
        this.conn = conn;
        this.terminal = terminal;
        this.cc = cc;
        conn.tcs.add(this);
        op.ev(new Events.TcE("TermConnCreatedEv", conn.call, this));
        if (cc == RINGING) {
            op.ev(new Events.TcE("TermConnRingingEv", conn.call, this));
            op.ev(new Events.CtlTcE("CallCtlTermConnRingingEv", this, cause));
        } else {
            op.ev(new Events.TcE("TermConnActiveEv", conn.call, this));
            op.ev(cc == HELD ? new Events.CtlTcHeld(this, cause) : new Events.CtlTcTalking(this, cause));
        }
    }

    public int getCallControlState() { return cc; }
    public Connection getConnection() { return conn; }
    public Terminal getTerminal() { return terminal; }
    public String toString() { return "TerminalConnection " + terminal + " in " + conn.call; }

    boolean inCall() {
        return cc == TALKING || cc == HELD;
    }

    public void answer() throws InvalidStateException {
        synchronized (conn.call.p) {
            // This stub checks only that the device is ringing, whereas JTAPI's answer also
            // requires the provider to be in service; the same holds for hold and unhold, which
            // check only TALKING and HELD.
            if (cc != RINGING) throw new InvalidStateException(this + " is not ringing");
            Op op = new Op(conn.call.p);
            cc = TALKING;
            op.ev(new Events.TcE("TermConnActiveEv", conn.call, this));
            op.ev(new Events.CtlTcTalking(this, Ev.CAUSE_NORMAL));
            conn.establish(op, Ev.CAUSE_NORMAL);
            op.done();
        }
    }

    public void hold() throws InvalidStateException {
        synchronized (conn.call.p) {
            if (cc != TALKING) throw new InvalidStateException(this + " is not talking");
            Op op = new Op(conn.call.p);
            hold(op);
            op.done();
        }
    }

    public void unhold() throws InvalidStateException {
        synchronized (conn.call.p) {
            if (cc != HELD) throw new InvalidStateException(this + " is not held");
            Op op = new Op(conn.call.p);
            talk(op, CallCtlEv.CAUSE_UNHOLD);
            op.done();
        }
    }

    void hold(Op op) {
        cc = HELD;
        op.ev(new Events.CtlTcHeld(this, Ev.CAUSE_NORMAL));
    }

    void talk(Op op, int cause) {
        cc = TALKING;
        op.ev(new Events.CtlTcTalking(this, cause));
    }

    void drop(Op op, int cause) {
        cc = DROPPED;
        op.ev(new Events.TcE("TermConnDroppedEv", conn.call, this));
        op.ev(new Events.CtlTcDropped(this, cause));
    }
}
