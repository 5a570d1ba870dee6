// Stand-in for the PBX behind the JTAPI library: a directory number.
package pbx;

import com.cisco.jtapi.extensions.CiscoAddress;

import java.util.ArrayList;
import java.util.List;

import javax.telephony.AddressObserver;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.events.AddrEv;

/**
 * A number with its terminal, its live connections (it is busy while it has one) and its
 * observers. A call observer added here follows every call the number takes part in, until the
 * number leaves the call. A number the PBX does not know gets an address of its own with no
 * terminal, so a failed call can still name it.
 */
class PbxAddress implements CiscoAddress {
    final PbxProvider p;
    final String name;
    boolean inService;
    int rtpPort;
    PbxTerminal terminal;
    final List<PbxConnection> conns = new ArrayList<>();
    private final List<AddressObserver> observers = new ArrayList<>();
    final List<CallObserver> callObservers = new ArrayList<>();

    PbxAddress(PbxProvider p, String name) {
        this.p = p;
        this.name = name;
    }

    public String getName() { return name; }
    public String toString() { return name; }
    public int getState() { return inService ? IN_SERVICE : OUT_OF_SERVICE; }

    public Terminal[] getTerminals() {
        return terminal == null ? null : new Terminal[] { terminal };
    }

    public Connection[] getConnections() {
        synchronized (p) {
            return conns.isEmpty() ? null : conns.toArray(new Connection[0]);
        }
    }

    /** The observer gets the address's state as an event, on the event thread. */
    public void addObserver(AddressObserver o) {
        synchronized (p) {
            if (!observers.contains(o)) observers.add(o);
        }
        AddrEv ev = new Events.AddrE(inService ? "AddrInServiceEv" : "AddrOutOfServiceEv", this);
        p.post(() -> o.addressChangedEvent(new AddrEv[] { ev }));
    }

    public AddressObserver[] getObservers() {
        synchronized (p) {
            return observers.isEmpty() ? null : observers.toArray(new AddressObserver[0]);
        }
    }

    public void removeObserver(AddressObserver o) {
        synchronized (p) {
            observers.remove(o);
        }
    }

    public void addCallObserver(CallObserver o) {
        synchronized (p) {
            if (!callObservers.contains(o)) callObservers.add(o);
            follow(o);
        }
    }

    public CallObserver[] getCallObservers() {
        synchronized (p) {
            return callObservers.isEmpty() ? null : callObservers.toArray(new CallObserver[0]);
        }
    }

    public void removeCallObserver(CallObserver o) {
        synchronized (p) {
            callObservers.remove(o);
            unfollow();
        }
    }

    /** The call observers of this number and of its terminal. */
    List<CallObserver> watchers() {
        List<CallObserver> l = new ArrayList<>(callObservers);
        if (terminal != null) l.addAll(terminal.callObservers);
        return l;
    }

    /** Puts o on the calls this number is in now. */
    void follow(CallObserver o) {
        for (PbxConnection c : conns) {
            c.call.removed.remove(o);
            c.call.observers.add(o);
        }
    }

    /** Ends the observation of those calls for observers no longer watching them. */
    void unfollow() {
        Op op = new Op(p);
        for (PbxConnection c : conns)
            op.touch(c.call);
        op.done();
    }
}
