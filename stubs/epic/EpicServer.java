/*
 * Stand-in for the EPIC server (which can't be had here): it listens on a loopback port, takes
 * JPbiMain's connection (and a new one after JPbiMain reconnects), answers the service-address
 * lookup, prints each event it receives on one line, e.g. `event 18: 5 0 0 0`, and sends the
 * commands read from its input to JPbiMain's JPBI service, one a line: the method code, then the
 * arguments, ints as digits, strings in double quotes, booleans true/false, e.g. `2 "1001"`.
 * The wire format is that of JavaUtils.event (see OutputBswEvent).
 */
package epic;

import JavaUtils.event.InputBswEvent;
import JavaUtils.event.OutputBswEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpicServer {

    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final ServerSocket server;
    private final PrintStream out;
    private Socket client;
    private DataOutputStream clientOut;
    // the service commands go to: the one the client last addressed (JPBI's 751/1 by default)
    private int facility = 751, sid = 1;
    private int connections;

    /** Starts listening on 127.0.0.1:port and reading commands from in; prints to out. */
    public EpicServer(int port, InputStream in, PrintStream out) throws IOException {
        this.out = out;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        out.println("EPIC stand-in listening on 127.0.0.1:" + port);
        new Thread(this::accept, "EpicServer accept").start();
        Thread commands = new Thread(() -> readCommands(in), "EpicServer commands");
        commands.setDaemon(true);
        commands.start();
    }

    /** Stops listening and drops the client. */
    public synchronized void close() throws IOException {
        server.close();
        if (client != null)
            client.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                synchronized (this) {
                    if (client != null)
                        client.close();
                    client = s;
                    clientOut = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                    connections++;
                }
                out.println("JPBI connected from " + s.getRemoteSocketAddress());
                new Thread(() -> read(s), "EpicServer client").start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                InputBswEvent ev = InputBswEvent.read(in);
                out.println(ev);
                synchronized (this) {
                    facility = ev.getFacility();
                    sid = ev.getSid();
                }
                if (ev.getOpCode() == OutputBswEvent.OP_FIND) {
                    OutputBswEvent answer = new OutputBswEvent(OutputBswEvent.OP_ADDRESS, ev.getFacility(), ev.getSid(), (byte) 0);
                    answer.write(connections);
                    send(answer);
                }
            }
        } catch (IOException e) {
            out.println("JPBI disconnected");
            synchronized (this) {
                if (client == s) {
                    client = null;
                    clientOut = null;
                }
            }
        }
    }

    private synchronized void send(OutputBswEvent ev) throws IOException {
        if (clientOut == null)
            throw new IOException("no JPBI connected");
        out.println("sent " + ev);
        ev.writeTo(clientOut);
        clientOut.flush();
    }

    private void readCommands(InputStream in) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty())
                    continue;
                try {
                    send(command(line));
                } catch (IllegalArgumentException e) {
                    out.println("cannot read \"" + line + "\": " + e.getMessage());
                } catch (IOException e) {
                    out.println("not sent: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            out.println("commands: " + e);
        }
    }

    /** The method code then the arguments: ints, "strings", true/false. */
    private synchronized OutputBswEvent command(String line) {
        Matcher m = TOKEN.matcher(line);
        m.find();
        int code;
        try {
            code = Integer.parseInt(m.group());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("the method code must be a number");
        }
        if (code < 0 || code > 255)
            throw new IllegalArgumentException("the method code must be 0..255");
        OutputBswEvent ev = new OutputBswEvent(OutputBswEvent.OP_EVENT, facility, sid, (byte) code);
        while (m.find()) {
            String t = m.group(2);
            if (t == null)
                ev.write(m.group(1));
            else if (t.equals("true") || t.equals("false"))
                ev.write(t.equals("true"));
            else {
                try {
                    ev.write(Integer.parseInt(t));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("not an int, \"string\" or boolean: " + t);
                }
            }
        }
        return ev;
    }

    public static void main(String[] args) throws IOException {
        new EpicServer(args.length > 0 ? Integer.parseInt(args[0]) : 1452, System.in, System.out);
    }
}
