package JavaUtils.event;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An event being written. Wire format of one event (all numbers big-endian):
 * <pre>
 *   int   length of the rest of the frame in bytes
 *   byte  op code: OP_EVENT a service event, OP_FIND an address lookup (to the server),
 *         OP_ADDRESS its answer (from the server, one int field: the node)
 *   int   facility  } the service the event is for
 *   int   sid       }
 *   byte  method code (0 for lookups and answers)
 *   then the fields in the order written, each a one-byte type tag and its value:
 *   'I' int (4 bytes), 'S' string (int byte count, then UTF-8), 'Z' boolean (1 byte), 'C' char (2 bytes)
 * </pre>
 */
public class OutputBswEvent {

    public static final byte OP_EVENT = 1;
    public static final byte OP_FIND = 2;
    public static final byte OP_ADDRESS = 3;

    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

    public OutputBswEvent(byte opCode, int facility, int sid, byte method) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so int4 writes big-endian,
        // e.g. 751 becomes 00 00 02 EF.
        frame.write(opCode);
        int4(facility);
        int4(sid);
        // One byte; InputBswEvent reads it unsigned, 0..255.
        frame.write(method);
    }

    private void int4(int v) {
        frame.write(v >>> 24);
        frame.write(v >>> 16);
        frame.write(v >>> 8);
        frame.write(v);
    }

    public void write(int v) {
        frame.write('I');
        int4(v);
    }

    public void write(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        frame.write('S');
        // A byte count, not a char count: "é" counts as 2.
        int4(b.length);
        frame.write(b, 0, b.length);
    }

    public void write(boolean v) {
        frame.write('Z');
        frame.write(v ? 1 : 0);
    }

    public void write(char c) {
        frame.write('C');
        // High byte first, matching ByteBuffer.getChar's default big-endian order.
        frame.write(c >>> 8);
        frame.write(c);
    }

    /** The frame without its length. */
    public byte[] getBytes() {
        return frame.toByteArray();
    }

    /** Writes the length-prefixed frame. */
    public void writeTo(DataOutputStream out) throws IOException {
        byte[] b = getBytes();
        // The length does not include its own 4 bytes.
        out.writeInt(b.length);
        out.write(b);
    }

    public String toString() {
        // Decodes its own bytes, so sent events print in the same form as received ones.
        return new InputBswEvent(getBytes()).toString();
    }
}
