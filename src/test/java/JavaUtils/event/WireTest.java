/*
 * Runs one event connection end to end over a real loopback socket, with the test acting as the
 * server peer. A BswProxy on a BswNETConnection first looks up the service address, then sends an
 * event with one field of each type and gets the same bytes back. Replies for FAC/SID land in
 * Reply, which turns each event into a line in the got queue. The test then drops the peer and
 * checks the lost notice, a failed send, and a reconnect to a fresh accept.
 */
package JavaUtils.event;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import JavaUtils.io.BswNETConnection;

import org.junit.Test;

/** Events over a real socket to a peer in the test, as JPbiMain talks to the EPIC server. */
public class WireTest {

    /**
     * The Reply, the proxy and the lookup answer all use this one facility and service pair, so
     * incoming events reach Reply.
     */
    static final int FAC = 9001, SID = 7;

    /**
     * The test polls each item as it arrives, so 10 places is ample; add throws if the queue is
     * ever full.
     */
    final BlockingQueue<Object> got = new ArrayBlockingQueue<Object>(10);

    class Reply extends BswReply {
        Reply() {
            super(FAC, SID);
        }

        public void handleBswEvent(InputBswEvent ev) {
            try {
                // Reads the fields in the order they were written (int, string, boolean, char);
                // the last readInt goes past the final field, so its IOException is queued right
                // after the line.
                got.add(ev.getMethod() + " " + ev.readInt() + " " + ev.readString() + " " + ev.readBoolean() + " " + ev.readChar());
                ev.readInt();
            } catch (IOException e) {
                got.add(e);
            }
        }

        public void handleEosEvent(InputBswEvent ev) {
            got.add("eos");
        }
    }

    class Conn extends BswNETConnection {
        Conn(int port) {
            super("localhost", port);
        }

        public void connectionLost() {
            got.add("lost");
        }
    }

    @Test
    public void lookupEventRoundTripAndReconnect() throws Exception {
        // The instance is not kept; the test relies on the constructor alone for incoming events
        // to reach handleBswEvent.
        new Reply();
        // Port 0 picks a free port, and the later reconnect is accepted on this same socket.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Conn conn = new Conn(server.getLocalPort());
        BswProxy proxy = new BswProxy(conn, FAC, SID);
        Socket peer = server.accept();
        DataInputStream in = new DataInputStream(new BufferedInputStream(peer.getInputStream()));
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());

        // address lookup and its answer
        proxy.eosFindServiceAddr();
        InputBswEvent find = InputBswEvent.read(in);
        assertEquals(OutputBswEvent.OP_FIND, find.getOpCode());
        OutputBswEvent answer = new OutputBswEvent(OutputBswEvent.OP_ADDRESS, FAC, SID, (byte) 0);
        // The answer's payload is one int; 4 becomes the node checked below.
        answer.write(4);
        answer.writeTo(out);
        out.flush();
        assertTrue(proxy.waitToServiceAddr(5000));
        assertEquals(4, proxy.getServiceAddress().node);

        // an event out and back: every field type in order; a read past the last field throws
        OutputBswEvent ev = proxy.createOutputBswEvent((byte) 23);
        ev.write(-5);
        ev.write("1001 \u00e9");
        ev.write(true);
        ev.write('#');
        proxy.sendBswEvent(ev);
        InputBswEvent sent = InputBswEvent.read(in);
        // The peer's view as text: the string is quoted and the char is in single quotes.
        assertEquals("event 23: -5 \"1001 \u00e9\" true '#'", sent.toString());
        // Echoing the event back makes it arrive as an incoming method 23, which Reply prints
        // space-separated.
        ev.writeTo(out);
        out.flush();
        assertEquals("23 -5 1001 \u00e9 true #", got.poll(5, TimeUnit.SECONDS));
        assertTrue(got.poll(5, TimeUnit.SECONDS) instanceof IOException);

        // the server goes away: connectionLost once, then reconnect reaches a new one
        peer.close();
        // Closing the peer must make connectionLost run, queuing "lost".
        assertEquals("lost", got.poll(5, TimeUnit.SECONDS));
        assertFalse(conn.isConnected());
        try {
            proxy.sendBswEvent(proxy.createOutputBswEvent((byte) 0));
            fail("sent while not connected");
        } catch (IOException expected) {
        }
        // reconnect dials the same port, so the next accept yields the new peer.
        assertTrue(conn.reconnect());
        Socket peer2 = server.accept();
        proxy.sendBswEvent(proxy.createOutputBswEvent((byte) 0));
        assertEquals("event 0:", InputBswEvent.read(new DataInputStream(peer2.getInputStream())).toString());
        // Event 2 has no fields, so Reply's first readInt fails and only the IOException is
        // queued.
        new OutputBswEvent(OutputBswEvent.OP_EVENT, FAC, SID, (byte) 2).writeTo(new DataOutputStream(peer2.getOutputStream()));
        assertEquals(IOException.class, got.poll(5, TimeUnit.SECONDS).getClass());
        // Nothing more, such as a second "lost" or an "eos", may follow within 200 ms.
        assertNull(got.poll(200, TimeUnit.MILLISECONDS));
        peer2.close();
        server.close();
    }
}
