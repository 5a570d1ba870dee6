/*
 * An AWT window for trying out commands by hand: every public method of the reply interface, and
 * of the service interface when one is given, appears in a choice. Run builds the arguments from
 * six text fields by reflection, calls the method on its target and logs the call and any result
 * to the Console. The address and terminal lists are refilled from the provider only when
 * fill_address_box or fill_terminal_box is called. The terminal selected in its list is the one
 * the observer buttons act on. Static helpers turn JTAPI cause, reason and state codes into names
 * and print a CiscoCall on one line.
 */
package JPBI;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConnection;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.Ev;

/**
 * The Functions Window: the provider's addresses and terminals, numbered parameter fields, a Run
 * button for any JPbiReplyIF command (and JPbiServiceIF event when a service is given) and
 * observers for the selected terminal.
 */
public class FuncTest extends Frame implements ActionListener
{
    // Transfered and Conferenced take the most arguments: six
    static final int NPARAMS = 6;

    /**
     * An empty String parameter takes the selected address; the selected terminal is what the four
     * observer buttons pass to the provider.
     */
    List addrList, termList;
    /**
     * Field i supplies argument i, so a method taking more than NPARAMS arguments makes
     * runSelected index past the array, and that failure is caught and logged there.
     */
    TextField[] params = new TextField[NPARAMS];
    Choice funcCh;
    // The method and its target for each item of funcCh, in the same order
    Vector methods = new Vector();
    /**
     * Runs parallel to methods and to the items of funcCh, so one choice index gives the Method,
     * its target and its label.
     */
    Vector targets = new Vector();
    Button runB, addTermObsB, remTermObsB, addCallObsB, remCallObsB;

    public FuncTest(String title, JPbiServiceIF service, JPbiReplyIF reply) {
        super(title);
        setLayout(new BorderLayout());

        funcCh = new Choice();
        // Reply methods are added first, so their indices come before all Service ones; within
        // each group the order is the sorted label order.
        addMethods("Reply.", JPbiReplyIF.class, reply);
        if (service != null)
            addMethods("Service.", JPbiServiceIF.class, service);
        runB = new Button("  Run  ");
        runB.addActionListener(this);
        Panel runPan = new Panel();
        runPan.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        runPan.add(funcCh);
        runPan.add(runB);
        add("North", runPan);

        addrList = new List(10);
        termList = new List(10);
        Panel lists = new Panel();
        lists.setLayout(new GridLayout(1,2,5,5));
        Panel addrPan = new Panel();
        addrPan.setLayout(new BorderLayout());
        addrPan.add("North", new Label("Addresses"));
        addrPan.add("Center", addrList);
        Panel termPan = new Panel();
        termPan.setLayout(new BorderLayout());
        termPan.add("North", new Label("Terminals"));
        termPan.add("Center", termList);
        lists.add(addrPan);
        lists.add(termPan);
        add("Center", lists);

        Panel parPan = new Panel();
        // NPARAMS rows of two cells each, a label and its field.
        parPan.setLayout(new GridLayout(NPARAMS,2,5,2));
        for (int i = 0; i < NPARAMS; i++) {
            params[i] = new TextField(12);
            // Labels count from 1, the same numbering setRepParam takes.
            parPan.add(new Label("Param " + (i+1) + ":", Label.RIGHT));
            parPan.add(params[i]);
        }
        add("East", parPan);

        addTermObsB = new Button("Add TermObs");
        remTermObsB = new Button("Rem TermObs");
        addCallObsB = new Button("Add CallObs");
        remCallObsB = new Button("Rem CallObs");
        addTermObsB.addActionListener(this);
        remTermObsB.addActionListener(this);
        addCallObsB.addActionListener(this);
        remCallObsB.addActionListener(this);
        Panel obsPan = new Panel();
        obsPan.setBackground(java.awt.Color.lightGray);
        obsPan.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
        obsPan.add(new Label("Terminal:"));
        obsPan.add(addTermObsB);
        obsPan.add(remTermObsB);
        obsPan.add(addCallObsB);
        obsPan.add(remCallObsB);
        add("South", obsPan);
    }

    /**
     * Lists the interface's methods by name and parameter types, sorted, e.g.
     * "Reply.Connect(int,String,String)".
     */
    void addMethods(String prefix, Class iface, Object target) {
        Method[] ms = iface.getMethods();
        // Sorting on the full label also orders overloads: ')' sorts before ',', so
        // "Connect(int,String)" comes before "Connect(int,String,String)".
        Arrays.sort(ms, new Comparator<Method>() {
            public int compare(Method a, Method b) { return label(a).compareTo(label(b)); }
        });
        for (int i = 0; i < ms.length; i++) {
            // The prefix is only in the displayed text; the sort above used the bare label, so
            // each interface is sorted on its own.
            funcCh.add(prefix + label(ms[i]));
            methods.addElement(ms[i]);
            targets.addElement(target);
        }
    }

    static String label(Method m) {
        String str = m.getName() + "(";
        Class[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++)
            str += (i > 0 ? "," : "") + types[i].getSimpleName();
        return str + ")";
    }

    public void fill_address_box() {
        addrList.removeAll();
        try {
            // The list was already emptied, so on a provider failure it stays empty and only the
            // log shows why.
            Address[] addrs = JPCont.getMyProvider().getProvider().getAddresses();
            for (int i = 0; i < addrs.length; i++)
                addrList.add(addrs[i].getName());
        }
        catch (Exception e) {
            Console.Instance().add("fill_address_box: " + e);
        }
    }

    public void fill_terminal_box() {
        termList.removeAll();
        try {
            Terminal[] terms = JPCont.getMyProvider().getProvider().getTerminals();
            for (int i = 0; i < terms.length; i++)
                termList.add(terms[i].getName());
        }
        catch (Exception e) {
            Console.Instance().add("fill_terminal_box: " + e);
        }
    }

    /**
     * Parameters are numbered from 1.
     */
    public void setRepParam(int n, String text) {
        // n runs from 1 to NPARAMS; any other value throws ArrayIndexOutOfBoundsException to the
        // caller.
        params[n-1].setText(text);
    }

    /**
     * Runs the selected method with the parameter fields as its arguments, in order. A String
     * argument whose field is empty takes the selected address.
     */
    void runSelected() {
        // The same index selects the Method here and its target below.
        int idx = funcCh.getSelectedIndex();
        Method m = (Method)methods.elementAt(idx);
        try {
            Class[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Text is trimmed, so " 5 " parses as 5 and a field of blanks counts as empty.
                String s = params[i].getText().trim();
                // An empty or non-numeric field throws NumberFormatException, which the catch
                // below logs without calling the method.
                if (types[i] == int.class)
                    args[i] = Integer.valueOf(s);
                else if (types[i] == boolean.class)
                    args[i] = Boolean.valueOf(s);
                else if (types[i] == char.class)
                    args[i] = Character.valueOf(s.charAt(0));
                else if (s.length() == 0 && addrList.getSelectedItem() != null)
                    args[i] = addrList.getSelectedItem();
                else
                    args[i] = s;
            }
            Console.Instance().add("Run " + funcCh.getSelectedItem() + " " + Arrays.asList(args));
            // A parameter type that a String cannot fill makes invoke throw
            // IllegalArgumentException, which falls to the general catch.
            Object res = m.invoke(targets.elementAt(idx), args);
            if (res != null)
                Console.Instance().add(funcCh.getSelectedItem() + " returned " + res);
        }
        catch (InvocationTargetException e) {
            // The wrapper only says the method threw, so its cause, the method's own exception, is
            // what gets logged.
            Console.Instance().add(funcCh.getSelectedItem() + ": " + e.getCause());
        }
        catch (Exception e) {
            Console.Instance().add(funcCh.getSelectedItem() + ": " + e);
        }
    }

    public void actionPerformed (ActionEvent e) {
        // Read once for whichever button was pressed; it is null when no terminal is selected and
        // is passed on as is.
        String term = termList.getSelectedItem();
        if (e.getSource() == runB)
            runSelected();
        else if (e.getSource() == addTermObsB)
            JPCont.getMyProvider().addTerminalObserver(term, new MyTerminalObserver());
        else if (e.getSource() == remTermObsB)
            JPCont.getMyProvider().removeTerminalObserver(term);
        else if (e.getSource() == addCallObsB)
            JPCont.getMyProvider().addTerminalCallObserver(term, new MyCallObserver());
        else if (e.getSource() == remCallObsB)
            JPCont.getMyProvider().removeTerminalCallobserver(term);
    }

    public static String getEvCauseString(int cause) {
        switch (cause) {
            case Ev.CAUSE_NORMAL: return "CAUSE_NORMAL";
            case Ev.CAUSE_UNKNOWN: return "CAUSE_UNKNOWN";
            case Ev.CAUSE_CALL_CANCELLED: return "CAUSE_CALL_CANCELLED";
            case Ev.CAUSE_DEST_NOT_OBTAINABLE: return "CAUSE_DEST_NOT_OBTAINABLE";
            case Ev.CAUSE_INCOMPATIBLE_DESTINATION: return "CAUSE_INCOMPATIBLE_DESTINATION";
            case Ev.CAUSE_LOCKOUT: return "CAUSE_LOCKOUT";
            case Ev.CAUSE_NEW_CALL: return "CAUSE_NEW_CALL";
            case Ev.CAUSE_RESOURCES_NOT_AVAILABLE: return "CAUSE_RESOURCES_NOT_AVAILABLE";
            case Ev.CAUSE_NETWORK_CONGESTION: return "CAUSE_NETWORK_CONGESTION";
            case Ev.CAUSE_NETWORK_NOT_OBTAINABLE: return "CAUSE_NETWORK_NOT_OBTAINABLE";
            case Ev.CAUSE_SNAPSHOT: return "CAUSE_SNAPSHOT";
        }
        // A code with no name comes back as its decimal number, e.g. 999 gives "999".
        return "" + cause;
    }

    /**
     * Call-control causes that are not call-control specific are core causes.
     */
    public static String getCallCtrlCauseString(int cause) {
        switch (cause) {
            case CallCtlEv.CAUSE_ALTERNATE: return "CAUSE_ALTERNATE";
            case CallCtlEv.CAUSE_BUSY: return "CAUSE_BUSY";
            case CallCtlEv.CAUSE_CALL_BACK: return "CAUSE_CALL_BACK";
            case CallCtlEv.CAUSE_CALL_NOT_ANSWERED: return "CAUSE_CALL_NOT_ANSWERED";
            case CallCtlEv.CAUSE_CALL_PICKUP: return "CAUSE_CALL_PICKUP";
            case CallCtlEv.CAUSE_CONFERENCE: return "CAUSE_CONFERENCE";
            case CallCtlEv.CAUSE_DO_NOT_DISTURB: return "CAUSE_DO_NOT_DISTURB";
            case CallCtlEv.CAUSE_PARK: return "CAUSE_PARK";
            case CallCtlEv.CAUSE_REDIRECTED: return "CAUSE_REDIRECTED";
            case CallCtlEv.CAUSE_REORDER_TONE: return "CAUSE_REORDER_TONE";
            case CallCtlEv.CAUSE_TRANSFER: return "CAUSE_TRANSFER";
            case CallCtlEv.CAUSE_TRAPPED: return "CAUSE_TRAPPED";
            case CallCtlEv.CAUSE_UNHOLD: return "CAUSE_UNHOLD";
        }
        // Codes that are not call-control specific fall through to the core names, and unknown
        // ones to their number.
        return getEvCauseString(cause);
    }

    public static String getCiscoReasonString(int reason) {
        switch (reason) {
            case CiscoConnection.REASON_NORMAL: return "REASON_NORMAL";
            case CiscoConnection.REASON_TRANSFER: return "REASON_TRANSFER";
            case CiscoConnection.REASON_CONFERENCE: return "REASON_CONFERENCE";
        }
        // REASON_NORMAL, REASON_TRANSFER and REASON_CONFERENCE get names; every other reason comes
        // back as its decimal number.
        return "" + reason;
    }

    static String getCallStateString(int state) {
        switch (state) {
            case Call.IDLE: return "IDLE";
            case Call.ACTIVE: return "ACTIVE";
            case Call.INVALID: return "INVALID";
        }
        return "" + state;
    }

    static String getConnStateString(int state) {
        switch (state) {
            case Connection.IDLE: return "IDLE";
            case Connection.INPROGRESS: return "INPROGRESS";
            case Connection.ALERTING: return "ALERTING";
            case Connection.CONNECTED: return "CONNECTED";
            case Connection.DISCONNECTED: return "DISCONNECTED";
            case Connection.FAILED: return "FAILED";
        }
        return "" + state;
    }

    /**
     * One line: call id, call state, then each connection's address and state. A transfer end
     * event may carry no transferred call, so a null call gives "null".
     */
    public static String makeCiscoCallString(CiscoCall call) {
        if (call == null)
            return "null";
        // The call id is printed as a plain int, followed by the call state's name or number.
        String str = "CallID=" + call.getCallID().intValue() + " " + getCallStateString(call.getState());
        Connection[] conns = call.getConnections();
        // With no connection array the line ends after the call state.
        if (conns != null)
            for (int i = 0; i < conns.length; i++)
                str += " " + conns[i].getAddress().getName() + ":" + getConnStateString(conns[i].getState());
        return str;
    }
}
