// Stand-in for the PBX behind the JTAPI library: its loopback control port for testers.
package pbx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Takes one action a line (see PbxProvider.control) and answers each with "ok" or "error: ...".
 * Listens on 127.0.0.1 only; several testers may be connected at once.
 */
final class ControlPort extends Thread {
    private final ServerSocket server;

    private ControlPort(ServerSocket server) {
        super("PBX control port");
        this.server = server;
        setDaemon(true);
    }

    static void start(int port) {
        try {
            new ControlPort(new ServerSocket(port, 50, InetAddress.getLoopbackAddress())).start();
            System.out.println("PBX control port on 127.0.0.1:" + port);
        } catch (IOException e) {
            System.out.println("PBX control port " + port + " not started: " + e);
        }
    }

    public void run() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "PBX control client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null)
                if (!line.isBlank()) out.println(PbxProvider.control(line));
        } catch (IOException e) {
        }
    }
}
