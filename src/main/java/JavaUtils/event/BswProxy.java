package JavaUtils.event;

import JavaUtils.io.GenConnection;
import JavaUtils.struct.BswServiceAddr_s;
import JavaUtils.util.Util;

import java.util.Vector;

/**
 * The remote side of a service, reached through a connection: events created here are addressed
 * to the service's facility and sid. eosFindServiceAddr() asks the server for the service's
 * address; the answer (OP_ADDRESS) is passed to every proxy of that service by addressArrived.
 */
public class BswProxy {

    /**
     * Every proxy registers here in its constructor and is never removed, so each later address
     * answer reaches all proxies of that service.
     */
    private static final Vector proxies = new Vector();

    private final GenConnection conn;
    private BswServiceAddr_s addr;
    private boolean addrKnown;

    public BswProxy(GenConnection conn, int fac, int sid) {
        this.conn = conn;
        addr = new BswServiceAddr_s();
        addr.facility = fac;
        addr.sid = sid;
        proxies.addElement(this);
    }

    /** The address is already known (found through the native library). */
    public BswProxy(GenConnection conn, BswServiceAddr_s addr) {
        this.conn = conn;
        this.addr = addr;
        addrKnown = true;
        proxies.addElement(this);
    }

    public OutputBswEvent createOutputBswEvent(byte code) {
        return new OutputBswEvent(OutputBswEvent.OP_EVENT, addr.facility, addr.sid, code);
    }

    public void sendBswEvent(OutputBswEvent event) throws java.io.IOException {
        conn.sendBswEvent(event);
    }

    /** Sends the lookup; waitToServiceAddr waits for its answer. */
    public void eosFindServiceAddr() {
        try {
            conn.sendBswEvent(new OutputBswEvent(OutputBswEvent.OP_FIND, addr.facility, addr.sid, (byte) 0));
        } catch (Exception e) {
            Util.P("eosFindServiceAddr: " + e);
        }
    }

    /** Waits up to ms for the address; true when it is known. */
    public synchronized boolean waitToServiceAddr(long ms) {
        // wait can return early (spurious wakeup or another notify), so the remaining time is
        // recomputed from a fixed deadline. With ms=500 and a wakeup after 200 ms, it waits about
        // 300 ms more. ms <= 0 returns the current state at once.
        long end = System.currentTimeMillis() + ms;
        long left = ms;
        while (!addrKnown && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the result is whatever is known by then.
                break;
            }
            left = end - System.currentTimeMillis();
        }
        return addrKnown;
    }

    public synchronized BswServiceAddr_s getServiceAddress() {
        return addr;
    }

    /** An address answer from the server: its only field is the node. */
    public static void addressArrived(InputBswEvent answer) throws java.io.IOException {
        // The node is read once before the loop. A missing or non-int field throws and no proxy
        // changes.
        int node = answer.readInt();
        // A snapshot, so proxies created during the loop don't disturb it.
        Object[] ps = proxies.toArray();
        for (int i = 0; i < ps.length; i++) {
            BswProxy p = (BswProxy) ps[i];
            // Same monitor waitToServiceAddr waits on. Holding it makes notifyAll legal and lets
            // the waiter see addrKnown.
            synchronized (p) {
                if (p.addr.facility == answer.getFacility() && p.addr.sid == answer.getSid()) {
                    // A new object rather than changing the old one, so an address already
                    // returned by getServiceAddress stays as it was.
                    BswServiceAddr_s a = new BswServiceAddr_s();
                    a.facility = answer.getFacility();
                    a.sid = answer.getSid();
                    a.node = node;
                    p.addr = a;
                    p.addrKnown = true;
                    p.notifyAll();
                }
            }
        }
    }
}
