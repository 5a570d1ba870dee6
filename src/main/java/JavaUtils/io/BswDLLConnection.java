package JavaUtils.io;

import JavaUtils.event.InputBswEvent;
import JavaUtils.event.OutputBswEvent;

import java.io.IOException;

/**
 * A connection through the native EOS library (used only where JEosBswIF.isValid()): events go
 * to and come from the named queue; a thread of the given name takes the incoming frames (in the
 * format described in OutputBswEvent, without the length) and hands them on.
 */
public class BswDLLConnection extends GenConnection {

    private final String queueName;
    private final boolean connected;

    public BswDLLConnection(String threadName, String queueName) {
        this.queueName = queueName;
        // 0 means the queue opened. The thread below starts only then, so a failed open receives
        // nothing.
        connected = BswOpenQueue(queueName) == 0;
        Thread t = new Thread(threadName) {
            public void run() {
                byte[] frame;
                // Ends when the queue closes (null). The thread is never restarted.
                while ((frame = BswReceive(BswDLLConnection.this.queueName)) != null)
                    received(new InputBswEvent(frame));
            }
        };
        // Daemon, so a blocked receive doesn't keep the JVM alive.
        t.setDaemon(true);
        if (connected)
            t.start();
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void sendBswEvent(OutputBswEvent event) throws IOException {
        // Logged before the native send, so a send that fails still shows in the debug output.
        sent(event);
        if (BswSend(queueName, event.getBytes()) != 0)
            throw new IOException("cannot send to queue " + queueName);
    }

    private static native int BswOpenQueue(String queueName);

    private static native int BswSend(String queueName, byte[] frame);

    /** Blocks for the next frame; null when the queue is closed. */
    private static native byte[] BswReceive(String queueName);
}
