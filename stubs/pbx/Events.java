// Stand-in for the PBX behind the JTAPI library: the event objects it sends.
package pbx;

import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPInputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStoppedEv;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.RouteSession;
import javax.telephony.callcenter.events.RouteEndEvent;
import javax.telephony.callcenter.events.RouteEvent;
import javax.telephony.callcenter.events.RouteUsedEvent;
import javax.telephony.callcontrol.events.CallCtlConnAlertingEv;
import javax.telephony.callcontrol.events.CallCtlConnDisconnectedEv;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.callcontrol.events.CallCtlConnInitiatedEv;
import javax.telephony.callcontrol.events.CallCtlConnOfferedEv;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.callcontrol.events.CallCtlTermConnDroppedEv;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.CallObservationEndedEv;
import javax.telephony.events.ConnAlertingEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.ConnFailedEv;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvShutdownEv;
import javax.telephony.events.TermConnEv;
import javax.telephony.events.TermEv;
import javax.telephony.media.events.MediaTermConnDtmfEv;

/**
 * One class per event shape (call, connection, terminal connection, each also in a call-control
 * form), named by the event it is; the events the program tests with instanceof get a subclass that
 * implements exactly that interface. toString() gives the event's name and its party.
 */
final class Events {
    /**
     * Each event here answers only getCause and toString; JTAPI's Ev also has getID and
     * getMetaCode, which none of these event classes provides.
     */
    static class E implements Ev {
        private final String name;
        private final int cause;

        E(String name, int cause) {
            this.name = name;
            this.cause = cause;
        }

        public int getCause() { return cause; }
        public String toString() { return name; }
    }

    static class CallE extends E implements CallEv {
        final PbxCall call;

        CallE(String name, PbxCall call) { this(name, call, CAUSE_NORMAL); }
        CallE(String name, PbxCall call, int cause) { super(name, cause); this.call = call; }
        public Call getCall() { return call; }
    }

    static class ConnE extends CallE implements ConnEv {
        final PbxConnection conn;

        ConnE(String name, PbxConnection c) { this(name, c, CAUSE_NORMAL); }
        ConnE(String name, PbxConnection c, int cause) { super(name, c.call, cause); conn = c; }
        public Connection getConnection() { return conn; }
        public String toString() { return super.toString() + " " + conn.address; }
    }

    static class CtlConnE extends ConnE implements CallCtlEv {
        private final int ccCause;

        CtlConnE(String name, PbxConnection c, int ccCause) { super(name, c); this.ccCause = ccCause; }
        public int getCallControlCause() { return ccCause; }
    }

    static class TcE extends CallE implements TermConnEv {
        final PbxTermConn tc;

        TcE(String name, PbxCall call, PbxTermConn tc) { super(name, call); this.tc = tc; }
        public TerminalConnection getTerminalConnection() { return tc; }
        public String toString() { return super.toString() + " " + (tc == null ? "" : tc.terminal); }
    }

    static class CtlTcE extends TcE implements CallCtlEv {
        private final int ccCause;

        CtlTcE(String name, PbxTermConn tc, int ccCause) { super(name, tc.conn.call, tc); this.ccCause = ccCause; }
        public int getCallControlCause() { return ccCause; }
    }

    static final class ObservationEnded extends CallE implements CallObservationEndedEv {
        ObservationEnded(PbxCall c) { super("CallObservationEndedEv", c); }
    }
    static final class ConnAlerting extends ConnE implements ConnAlertingEv {
        ConnAlerting(PbxConnection c) { super("ConnAlertingEv", c); }
    }
    static final class ConnDisconnected extends ConnE implements ConnDisconnectedEv {
        ConnDisconnected(PbxConnection c) { super("ConnDisconnectedEv", c); }
    }
    static final class ConnFailed extends ConnE implements ConnFailedEv {
        ConnFailed(PbxConnection c) { super("ConnFailedEv", c, CAUSE_DEST_NOT_OBTAINABLE); }
    }
    static final class CtlConnAlerting extends CtlConnE implements CallCtlConnAlertingEv {
        CtlConnAlerting(PbxConnection c, int cause) { super("CallCtlConnAlertingEv", c, cause); }
    }
    static final class CtlConnDisconnected extends CtlConnE implements CallCtlConnDisconnectedEv {
        CtlConnDisconnected(PbxConnection c, int cause) { super("CallCtlConnDisconnectedEv", c, cause); }
    }
    static final class CtlConnEstablished extends CtlConnE implements CallCtlConnEstablishedEv {
        CtlConnEstablished(PbxConnection c, int cause) { super("CallCtlConnEstablishedEv", c, cause); }
    }
    static final class CtlConnInitiated extends CtlConnE implements CallCtlConnInitiatedEv {
        CtlConnInitiated(PbxConnection c, int cause) { super("CallCtlConnInitiatedEv", c, cause); }
    }
    static final class CtlConnOffered extends CtlConnE implements CallCtlConnOfferedEv {
        CtlConnOffered(PbxConnection c, int cause) { super("CallCtlConnOfferedEv", c, cause); }
    }
    static final class CtlTcDropped extends CtlTcE implements CallCtlTermConnDroppedEv {
        CtlTcDropped(PbxTermConn tc, int cause) { super("CallCtlTermConnDroppedEv", tc, cause); }
    }
    static final class CtlTcHeld extends CtlTcE implements CallCtlTermConnHeldEv {
        CtlTcHeld(PbxTermConn tc, int cause) { super("CallCtlTermConnHeldEv", tc, cause); }
    }
    static final class CtlTcTalking extends CtlTcE implements CallCtlTermConnTalkingEv {
        CtlTcTalking(PbxTermConn tc, int cause) { super("CallCtlTermConnTalkingEv", tc, cause); }
    }

    static final class Dtmf extends TcE implements MediaTermConnDtmfEv {
        private final char digit;

        Dtmf(PbxConnection c, char digit) {
            super("MediaTermConnDtmfEv", c.call, c.tcs.isEmpty() ? null : c.tcs.get(0));
            this.digit = digit;
        }
        public char getDtmfDigit() { return digit; }
        public String toString() { return super.toString() + " '" + digit + "'"; }
    }

    static final class TransferStart extends CallE implements CiscoTransferStartEv {
        private final PbxCall transferred;

        TransferStart(PbxCall call, PbxCall transferred) { super("CiscoTransferStartEv", call); this.transferred = transferred; }
        public Call getTransferredCall() { return transferred; }
    }

    static final class TransferEnd extends CallE implements CiscoTransferEndEv {
        private final PbxCall transferred, fin;
        private final PbxTermConn controller;

        TransferEnd(PbxCall call, PbxCall transferred, PbxCall fin, PbxTermConn controller) {
            super("CiscoTransferEndEv", call);
            this.transferred = transferred;
            this.fin = fin;
            this.controller = controller;
        }
        public Call getTransferredCall() { return transferred; }
        public Call getFinalCall() { return fin; }
        public Address getTransferControllerAddress() { return controller.conn.address; }
        public TerminalConnection getTransferController() { return controller; }
    }

    static final class ConferenceStart extends CallE implements CiscoConferenceStartEv {
        private final PbxCall conferenced;

        ConferenceStart(PbxCall call, PbxCall conferenced) { super("CiscoConferenceStartEv", call); this.conferenced = conferenced; }
        public Call getConferencedCall() { return conferenced; }
    }

    static final class ConferenceEnd extends CallE implements CiscoConferenceEndEv {
        private final PbxCall conferenced, fin;
        private final PbxTermConn held, talking;
        private final Address controller;

        ConferenceEnd(PbxCall call, PbxCall conferenced, PbxCall fin, PbxTermConn held, PbxTermConn talking, Address controller) {
            super("CiscoConferenceEndEv", call);
            this.conferenced = conferenced;
            this.fin = fin;
            this.held = held;
            this.talking = talking;
            this.controller = controller;
        }
        public Call getConferencedCall() { return conferenced; }
        public Call getFinalCall() { return fin; }
        public TerminalConnection getHeldConferenceController() { return held; }
        public TerminalConnection getTalkingConferenceController() { return talking; }
        public Address getConferenceControllerAddress() { return controller; }
    }

    static final class ProvInService extends E implements ProvInServiceEv {
        ProvInService() { super("ProvInServiceEv", CAUSE_NORMAL); }
    }
    static final class ProvShutdown extends E implements ProvShutdownEv {
        ProvShutdown() { super("ProvShutdownEv", CAUSE_NORMAL); }
    }

    static final class AddrE extends E implements AddrEv {
        private final PbxAddress address;

        AddrE(String name, PbxAddress address) { super(name, CAUSE_NORMAL); this.address = address; }
        public Address getAddress() { return address; }
    }

    static class TermE extends E implements TermEv {
        private final PbxTerminal terminal;
        private final int id;

        TermE(String name, int id, PbxTerminal terminal) { super(name, CAUSE_NORMAL); this.id = id; this.terminal = terminal; }
        public int getID() { return id; }
        public Terminal getTerminal() { return terminal; }
    }

    static final class RtpOutStarted extends TermE implements CiscoRTPOutputStartedEv {
        private final CiscoRTPOutputProperties props;

        RtpOutStarted(PbxTerminal t, CiscoRTPOutputProperties props) { super("CiscoRTPOutputStartedEv", ID, t); this.props = props; }
        public CiscoRTPOutputProperties getRTPOutputProperties() { return props; }
        public String toString() { return super.toString() + " " + props; }
    }
    static final class RtpOutStopped extends TermE implements CiscoRTPOutputStoppedEv {
        RtpOutStopped(PbxTerminal t) { super("CiscoRTPOutputStoppedEv", ID, t); }
    }
    static final class RtpInStarted extends TermE implements CiscoRTPInputStartedEv {
        private final CiscoRTPInputProperties props;

        RtpInStarted(PbxTerminal t, CiscoRTPInputProperties props) { super("CiscoRTPInputStartedEv", ID, t); this.props = props; }
        public CiscoRTPInputProperties getRTPInputProperties() { return props; }
        public String toString() { return super.toString() + " " + props; }
    }
    static final class RtpInStopped extends TermE implements CiscoRTPInputStoppedEv {
        RtpInStopped(PbxTerminal t) { super("CiscoRTPInputStoppedEv", ID, t); }
    }

    /**
     * This event gives only the route session and the calling address; JTAPI's RouteEvent also
     * reports the current route address, the calling terminal, the route-select algorithm and
     * setup information.
     */
    static final class Route implements RouteEvent {
        private final RouteSession session;
        private final Address calling;

        Route(RouteSession session, Address calling) { this.session = session; this.calling = calling; }
        public RouteSession getRouteSession() { return session; }
        public Address getCallingAddress() { return calling; }
        public String toString() { return "RouteEvent " + session + " from " + calling; }
    }

    /**
     * The chosen destination is kept only for toString here, while JTAPI's RouteUsedEvent hands
     * the used route back as a Terminal through getRouteUsed.
     */
    static final class RouteUsed implements RouteUsedEvent {
        private final RouteSession session;
        private final String used;

        RouteUsed(RouteSession session, String used) { this.session = session; this.used = used; }
        public String toString() { return "RouteUsedEvent " + session + " to " + used; }
    }

    static final class RouteEnd implements RouteEndEvent {
        private final RouteSession session;

        RouteEnd(RouteSession session) { this.session = session; }
        public String toString() { return "RouteEndEvent " + session; }
    }
}
