// Stand-in for the PBX behind the JTAPI library: a device (phone or route point terminal).
package pbx;

import java.util.ArrayList;
import java.util.List;

import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalObserver;

/** A device with its one number; a call observer added here follows that number's calls. */
class PbxTerminal implements Terminal {
    final PbxProvider p;
    final String name;
    PbxAddress address;
    final List<TerminalObserver> observers = new ArrayList<>();
    final List<CallObserver> callObservers = new ArrayList<>();

    PbxTerminal(PbxProvider p, String name) {
        this.p = p;
        this.name = name;
    }

    public String getName() { return name; }
    public String toString() { return name; }
    /**
     * Always a one-element array holding this device's one number, whereas a JTAPI terminal may
     * have several addresses.
     */
    public Address[] getAddresses() { return new Address[] { address }; }

    public void addObserver(TerminalObserver o) {
        synchronized (p) {
            if (!observers.contains(o)) observers.add(o);
        }
    }

    public TerminalObserver[] getObservers() {
        synchronized (p) {
            return observers.isEmpty() ? null : observers.toArray(new TerminalObserver[0]);
        }
    }

    public void removeObserver(TerminalObserver o) {
        synchronized (p) {
            observers.remove(o);
        }
    }

    public void addCallObserver(CallObserver o) {
        synchronized (p) {
            if (!callObservers.contains(o)) callObservers.add(o);
            address.follow(o);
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
            address.unfollow();
        }
    }
}
