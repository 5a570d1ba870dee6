// Stand-in for the PBX behind the JTAPI library: the provider, its devices and its event thread.
package pbx;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.ProviderUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.events.ProvEv;

/**
 * One opened PBX. Settings come from the file named by the system property pbx.ini (default
 * stubs/pbx.ini): provider, login, password, phones, ctiports, routepoints, outofservice (comma
 * lists of directory numbers), rtp.NUMBER (a phone's loopback RTP port) and controlport. Each number
 * is one address with one terminal: SEPn for a phone, CTPn for a CTI port, RPn for a route point.
 * The provider object is also the lock of its call model; observers are called on its own event
 * thread, never while that lock is held.
 */
public class PbxProvider implements Provider {
    static PbxProvider current;         // the provider the control port acts on
    static boolean down;                // between "down" and "up" every open is refused
    private static boolean controlStarted;

    final Map<String, PbxAddress> addresses = new LinkedHashMap<>();
    final Map<String, PbxTerminal> terminals = new LinkedHashMap<>();
    private final List<ProviderObserver> observers = new ArrayList<>();
    private volatile int state = IN_SERVICE;
    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();

    static synchronized PbxProvider open(String providerString) {
        String file = System.getProperty("pbx.ini", "stubs/pbx.ini");
        Properties s = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            s.load(in);
        } catch (IOException e) {
            throw new ProviderUnavailableException("cannot read " + file + ": " + e);
        }
        if (!controlStarted) {
            controlStarted = true;
            ControlPort.start(Integer.parseInt(s.getProperty("controlport", "2749").trim()));
        }
        if (down)
            throw new ProviderUnavailableException("PBX is down");
        String[] parts = providerString.split(";");
        String login = null, passwd = null;
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith("login=")) login = parts[i].substring(6);
            if (parts[i].startsWith("passwd=")) passwd = parts[i].substring(7);
        }
        if (!parts[0].equals(s.getProperty("provider")))
            throw new ProviderUnavailableException("unknown provider " + parts[0]);
        if (!s.getProperty("login", "").equals(login) || !s.getProperty("password", "").equals(passwd))
            throw new ProviderUnavailableException("login refused for " + login);
        current = new PbxProvider(s);
        return current;
    }

    private PbxProvider(Properties s) {
        for (String n : list(s, "phones"))
            add(new PbxAddress(this, n), new PbxTerminal(this, "SEP" + n), s);
        for (String n : list(s, "ctiports"))
            add(new PbxAddress(this, n), new PbxMediaTerminal(this, "CTP" + n), s);
        for (String n : list(s, "routepoints"))
            add(new PbxRouteAddress(this, n), new PbxTerminal(this, "RP" + n), s);
        Thread t = new Thread(this::deliver, "PBX events");
        t.setDaemon(true);
        t.start();
    }

    private void add(PbxAddress a, PbxTerminal t, Properties s) {
        a.inService = !list(s, "outofservice").contains(a.name);
        a.rtpPort = Integer.parseInt(s.getProperty("rtp." + a.name, "0").trim());
        a.terminal = t;
        t.address = a;
        addresses.put(a.name, a);
        terminals.put(t.name, t);
    }

    private static List<String> list(Properties s, String key) {
        List<String> l = new ArrayList<>();
        for (String v : s.getProperty(key, "").split(","))
            if (!v.isBlank()) l.add(v.trim());
        return l;
    }

    /** Queues a call to observers; the event thread runs them one by one, in order. */
    void post(Runnable r) {
        events.add(r);
    }

    private void deliver() {
        while (true) {
            try {
                events.take().run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** A known, in-service number that can take a call (a route point only with a callback). */
    boolean reachable(String number) {
        PbxAddress a = addresses.get(number);
        return a != null && a.inService
            && !(a instanceof PbxRouteAddress && ((PbxRouteAddress)a).callback == null);
    }

    public int getState() {
        return state;
    }

    /** The observer gets the current state as an event, on the event thread. */
    public synchronized void addObserver(ProviderObserver o) {
        if (!observers.contains(o)) observers.add(o);
        ProvEv ev = state == IN_SERVICE ? new Events.ProvInService() : new Events.ProvShutdown();
        post(() -> o.providerChangedEvent(new ProvEv[] { ev }));
    }

    public synchronized void removeObserver(ProviderObserver o) {
        observers.remove(o);
    }

    public Address getAddress(String number) throws InvalidArgumentException {
        PbxAddress a = addresses.get(number);
        if (a == null) throw new InvalidArgumentException("no address " + number);
        return a;
    }

    /**
     * With no numbers configured this gives an empty array, while JTAPI's getAddresses gives null.
     */
    public Address[] getAddresses() {
        return addresses.values().toArray(new Address[0]);
    }

    public Terminal getTerminal(String name) throws InvalidArgumentException {
        PbxTerminal t = terminals.get(name);
        if (t == null) throw new InvalidArgumentException("no terminal " + name);
        return t;
    }

    /**
     * With no terminals configured this gives an empty array, while JTAPI's getTerminals gives
     * null.
     */
    public Terminal[] getTerminals() {
        return terminals.values().toArray(new Terminal[0]);
    }

    public Call createCall() throws InvalidStateException {
        if (state != IN_SERVICE) throw new InvalidStateException("provider is not in service");
        return new PbxCall(this);
    }

    synchronized void shutdown() {
        state = SHUTDOWN;
        for (ProviderObserver o : observers)
            post(() -> o.providerChangedEvent(new ProvEv[] { new Events.ProvShutdown() }));
    }

    /** Sends a DTMF digit to the media call observers of the number's current call. */
    synchronized String digit(String number, char digit) {
        PbxAddress a = addresses.get(number);
        if (a == null) return "error: no address " + number;
        if (a.conns.isEmpty()) return "error: " + number + " has no call";
        PbxConnection c = a.conns.get(0);
        Op op = new Op(this);
        op.ev(new Events.Dtmf(c, digit));
        op.done();
        return "ok";
    }

    /** One control-port line: "down", "up" or "digit NUMBER DIGIT". */
    static synchronized String control(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "down":
                down = true;
                if (current != null) current.shutdown();
                return "ok";
            case "up":
                down = false;
                return "ok";
            case "digit":
                if (w.length != 3 || w[2].length() != 1) return "error: use digit NUMBER DIGIT";
                if (down || current == null) return "error: PBX is down";
                return current.digit(w[1], w[2].charAt(0));
            default:
                return "error: unknown action " + w[0];
        }
    }
}
