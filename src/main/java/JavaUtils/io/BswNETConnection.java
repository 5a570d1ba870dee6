package JavaUtils.io;

import JavaUtils.event.InputBswEvent;
import JavaUtils.event.OutputBswEvent;
import JavaUtils.util.Util;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection to the server. A reader thread hands each incoming event on (see
 * GenConnection.received); when the server closes the socket or it fails, connectionLost() is
 * called once. reconnect() opens a new socket with a new reader thread.
 */
public class BswNETConnection extends GenConnection {

    public static final int DEFAULT_PORT = 1452;

    private final String host;
    private final int port;
    private Socket socket;
    private DataOutputStream out;

    /** Connects to the host the applet came from, on the default port. */
    public BswNETConnection(Applet app) {
        this(app.getCodeBase().getHost(), DEFAULT_PORT);
    }

    public BswNETConnection(String host, int port) {
        this.host = host;
        this.port = port;
        open();
    }

    /**
     * On failure, socket stays null: isConnected() is false and sendBswEvent throws.
     */
    private synchronized boolean open() {
        try {
            socket = new Socket(host, port);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // The reader keeps its own socket, not the field, so that when it ends it can tell
            // whether that socket is still the current one.
            Thread reader = new Reader(socket);
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            Util.P("Cannot connect to " + host + ":" + port + ": " + e);
            socket = null;
            return false;
        }
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    /** Closes the current socket, if any, and connects again; true when connected. */
    public synchronized boolean reconnect() {
        // Closing first ends the old reader. Its socket is no longer current, so it doesn't call
        // connectionLost.
        close();
        return open();
    }

    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    /**
     * Synchronized so frames from several threads don't interleave on out, and a send can't
     * overlap reconnect().
     */
    public synchronized void sendBswEvent(OutputBswEvent event) throws IOException {
        if (socket == null)
            throw new IOException("not connected to " + host + ":" + port);
        sent(event);
        event.writeTo(out);
        // out is buffered; without flush the frame may stay in the buffer.
        out.flush();
    }

    /** Called on the reader thread when the connection is lost. */
    public void connectionLost() {
    }

    private class Reader extends Thread {

        private final Socket s;

        Reader(Socket s) {
            super("BswNETConnection reader");
            this.s = s;
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                // Ends only by exception: EOF when the server closes, a socket error when closed
                // locally.
                while (true)
                    received(InputBswEvent.read(in));
            } catch (Exception e) {
            }
            boolean lost;
            synchronized (BswNETConnection.this) {
                // only the current socket's loss counts: after close() or reconnect() it is another
                lost = socket == s;
                if (lost)
                    close();
            }
            if (lost)
                connectionLost();
        }
    }
}
