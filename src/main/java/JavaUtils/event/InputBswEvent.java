package JavaUtils.event;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An event received, in the wire format described in OutputBswEvent. The fields are read in the
 * order they were written; reading a field of another type throws.
 */
public class InputBswEvent {

    /**
     * 1 + 4 + 4 + 1 = 10 bytes. toString rewinds to this point to read the fields again.
     */
    private static final int HEADER = 10; // op code, facility, sid, method

    private final ByteBuffer buf;
    private final int opCode, facility, sid, method;

    /** frame: the frame without its length. */
    public InputBswEvent(byte[] frame) {
        // A frame shorter than 10 bytes throws BufferUnderflowException, which is unchecked.
        buf = ByteBuffer.wrap(frame);
        // The byte is signed, so op codes above 127 come out negative.
        opCode = buf.get();
        facility = buf.getInt();
        sid = buf.getInt();
        // Masked to 0..255, e.g. byte 0x96 gives 150 rather than -106.
        method = buf.get() & 0xFF;
    }

    /** Reads one length-prefixed frame. */
    public static InputBswEvent read(DataInputStream in) throws IOException {
        // The length comes from the stream. A negative one throws NegativeArraySizeException; a
        // stream that ends mid-frame throws EOFException.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new InputBswEvent(b);
    }

    public int getOpCode() {
        return opCode;
    }

    public int getFacility() {
        return facility;
    }

    public int getSid() {
        return sid;
    }

    public int getMethod() {
        return method;
    }

    public boolean hasMoreFields() {
        return buf.hasRemaining();
    }

    private void expect(char tag) throws IOException {
        if (!buf.hasRemaining())
            throw new IOException("event " + method + ": no more fields");
        char t = (char) buf.get();
        if (t != tag) {
            // The tag is put back, so the field can still be read with the right method.
            buf.position(buf.position() - 1);
            throw new IOException("event " + method + ": field is '" + t + "', not '" + tag + "'");
        }
    }

    public int readInt() throws IOException {
        expect('I');
        return buf.getInt();
    }

    public String readString() throws IOException {
        expect('S');
        // A byte count larger than what is left throws BufferUnderflowException.
        byte[] b = new byte[buf.getInt()];
        buf.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public boolean readBoolean() throws IOException {
        expect('Z');
        return buf.get() != 0;
    }

    public char readChar() throws IOException {
        expect('C');
        return buf.getChar();
    }

    /** The next field whatever its type: Integer, String, Boolean or Character. */
    public Object readField() throws IOException {
        if (!buf.hasRemaining())
            throw new IOException("event " + method + ": no more fields");
        // Peeks at the tag without moving; the typed read then consumes it.
        switch (buf.get(buf.position())) {
            case 'I': return Integer.valueOf(readInt());
            case 'S': return readString();
            case 'Z': return Boolean.valueOf(readBoolean());
            case 'C': return Character.valueOf(readChar());
            default: throw new IOException("event " + method + ": unknown field type " + buf.get(buf.position()));
        }
    }

    /**
     * One line, e.g. <code>event 18: 5 0 0 0</code>, strings in double quotes and chars in single
     * quotes; lookups and answers as <code>find 751/1</code> and <code>address 751/1: 1</code>.
     * Doesn't move the read position.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (opCode == OutputBswEvent.OP_EVENT)
            sb.append("event ").append(method).append(':');
        else
            sb.append(opCode == OutputBswEvent.OP_FIND ? "find " : opCode == OutputBswEvent.OP_ADDRESS ? "address " : "op " + opCode + " ")
              .append(facility).append('/').append(sid).append(':');
        // The read position is saved and restored, even on error, so printing an event halfway
        // through reading doesn't disturb the reader.
        int pos = buf.position();
        buf.position(HEADER);
        try {
            while (hasMoreFields()) {
                Object f = readField();
                sb.append(' ');
                if (f instanceof String)
                    sb.append('"').append(f).append('"');
                else if (f instanceof Character)
                    sb.append('\'').append(f).append('\'');
                else
                    sb.append(f);
            }
        } catch (IOException e) {
            // An unreadable field ends the line with " ?".
            sb.append(" ?");
        } finally {
            buf.position(pos);
        }
        return sb.toString();
    }
}
