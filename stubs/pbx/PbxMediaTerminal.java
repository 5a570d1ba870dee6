// Stand-in for the PBX behind the JTAPI library: a CTI port's terminal, which carries media.
package pbx;

import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.telephony.TerminalObserver;
import javax.telephony.events.TermEv;

/**
 * While registered and talking with exactly one other party that is talking too, the port has
 * media with that party: its CiscoTerminalObservers get CiscoRTPOutputStartedEv (send to the far
 * phone's RTP port from the settings on 127.0.0.1, 20 ms packets) and CiscoRTPInputStartedEv
 * (receive where the port registered); when that ends or changes, the stopped events.
 */
final class PbxMediaTerminal extends PbxTerminal implements CiscoMediaTerminal {
    private volatile boolean registered;
    private CiscoRTPInputProperties input;
    private int peerPort;                    // RTP port media goes to now, 0 for none

    PbxMediaTerminal(PbxProvider p, String name) {
        super(p, name);
    }

    /**
     * The capabilities are ignored in this stub and output always uses 20 ms packets, while Cisco
     * JTAPI picks the codec from them.
     */
    public void register(InetAddress address, int port, CiscoMediaCapability[] capabilities) {
        synchronized (p) {
            registered = true;
            input = new CiscoRTPInputProperties(address, port);
            new Op(p).done();
        }
    }

    public void unregister() {
        synchronized (p) {
            registered = false;
            new Op(p).done();
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    void update(Op op) {
        int want = 0;
        if (registered) {
            for (PbxConnection c : address.conns) {
                List<PbxConnection> others = c.call.live();
                others.remove(c);
                if (c.talking() && others.size() == 1 && others.get(0).talking())
                    want = others.get(0).address.rtpPort;
            }
        }
        if (want == peerPort) return;
        List<TermEv> evs = new ArrayList<>();
        if (peerPort != 0) {
            evs.add(new Events.RtpOutStopped(this));
            evs.add(new Events.RtpInStopped(this));
        }
        if (want != 0) {
            evs.add(new Events.RtpOutStarted(this, new CiscoRTPOutputProperties(InetAddress.getLoopbackAddress(), want, 20)));
            evs.add(new Events.RtpInStarted(this, input));
        }
        peerPort = want;
        TermEv[] batch = evs.toArray(new TermEv[0]);
        for (TerminalObserver o : observers)
            if (o instanceof CiscoTerminalObserver) op.after(() -> o.terminalChangedEvent(batch));
    }
}
