package JavaUtils.struct;

/**
 * Address of a service: its facility and service id, and the node the server gave it in the
 * answer to the address lookup (0 until then).
 */
public class BswServiceAddr_s {

    public int facility;
    public int sid;
    public int node;

    public String toString() {
        // E.g. "751/1@0" before the address answer arrives.
        return facility + "/" + sid + "@" + node;
    }
}
