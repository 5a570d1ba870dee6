package JavaUtils.event;

import JavaUtils.util.Util;

import java.util.Hashtable;

/**
 * The local side of a service: the constructor registers it for (facility, sid), and each event
 * that comes in for that service is handed to it, service events to handleBswEvent and the
 * server's own events to handleEosEvent. A later instance for the same service replaces the
 * earlier one.
 */
public abstract class BswReply {

    private static final Hashtable replies = new Hashtable();

    public BswReply(int facility, int sid) {
        // The key is "facility/sid", e.g. 751/1 gives "751/1"; dispatch builds the same key.
        // Putting the same key again replaces the earlier instance.
        replies.put(facility + "/" + sid, this);
    }

    public abstract void handleBswEvent(InputBswEvent event);

    public abstract void handleEosEvent(InputBswEvent event);

    /** Hands the event to the instance registered for its service. */
    public static void dispatch(InputBswEvent event) {
        // Must build the key exactly as the constructor does, or nothing is found.
        BswReply r = (BswReply) replies.get(event.getFacility() + "/" + event.getSid());
        if (r == null)
            Util.P("No reply registered for " + event.getFacility() + "/" + event.getSid() + ", dropped: " + event);
        else if (event.getOpCode() == OutputBswEvent.OP_EVENT)
            r.handleBswEvent(event);
        else
            r.handleEosEvent(event);
    }
}
