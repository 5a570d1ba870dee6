package JavaUtils.io;

import JavaUtils.event.BswProxy;
import JavaUtils.event.BswReply;
import JavaUtils.event.InputBswEvent;
import JavaUtils.event.OutputBswEvent;
import JavaUtils.util.Util;

/**
 * A connection to the server carrying events in the format described in OutputBswEvent.
 */
public abstract class GenConnection {

    /** When true, each event sent and received is printed. */
    public static boolean debug = false;

    public abstract boolean isConnected();

    public abstract void sendBswEvent(OutputBswEvent event) throws java.io.IOException;

    /** Prints the event sent when debug is on. */
    protected void sent(OutputBswEvent event) {
        // debug is static, so it applies to every connection at once.
        if (debug)
            Util.P("<== " + event);
    }

    /**
     * Hands an incoming event on: an address answer to the proxies waiting for it, anything else
     * to the BswReply registered for its service.
     */
    protected void received(InputBswEvent event) {
        if (debug)
            Util.P("==> " + event);
        try {
            // Address answers go only to the proxies, never to a BswReply.
            if (event.getOpCode() == OutputBswEvent.OP_ADDRESS)
                BswProxy.addressArrived(event);
            else
                BswReply.dispatch(event);
        } catch (Exception e) {
            Util.P("Cannot handle " + event + ": " + e);
        }
    }
}
