/*
 * Drives repeated test calls between configured devices. The constructor first reads the scenario
 * file (time_between_calls, cti_terminals, call1, call2 and so on, answer_devs), then registers
 * this object as CallObserver on every collected device, so reading must come first. Once started,
 * run dials each configured call in index order. An ETimer ticking every CHECK_FREQUENCY ms counts
 * talk time and hangs up calls past their limit, while callChangedEvent records call IDs,
 * auto-answers alerting calls at answerer devices and clears state on disconnect. The call table
 * and each entry's m_connected, m_elapsed_time and m_call_id are shared by the run thread, the
 * timer and observer callbacks.
 */
package JPBI;

import JavaUtils.util.ETimer;
import JavaUtils.util.ETimerListener;
import JavaUtils.util.UProperties;
import JavaUtils.util.Util;

import com.cisco.jmf_samples.CiscoRTPTerminator;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnAlertingEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.ConnEv;

public class CallGenScenario extends Thread implements ETimerListener, CallObserver {
	boolean					m_init_done = false;
	ETimer					m_timer;
	/**
	 * Set of every device name to observe, held as keys with empty values and filled by addDevice.
	 */
	Hashtable					m_devices;
	/**
	 * Answerer device name mapped to its provider Address; only these devices are answered
	 * automatically.
	 */
	Hashtable					m_answerers;
	/**
	 * Configured calls keyed by Integer index 0, 1, 2 and so on, in file order, as assigned by
	 * addCall.
	 */
	Hashtable					m_calls_source;
	CiscoRTPTerminator 	m_terminator;
	String					m_filename;
	int						m_dev_num;
	int						m_call_num;
	/**
	 * Pause in milliseconds after each successful dial, from time_between_calls (default 1000).
	 */
	int						m_time_between_calls;

	/**
	 * Talk time for entries built from a live CiscoCall; entries read from the file carry their
	 * own time.
	 */
	public static int DEFAULT_CALL_TIME = 20000;
	/**
	 * Timer period in milliseconds, and also the amount added to a connected call's elapsed time
	 * on each tick.
	 */
	public static int CHECK_FREQUENCY = 1000;
	public static int BETWEEN_THE_CALLS_TIME = 10000;
	public static int AVOID_CPU_OVERLOAD_SLEEP_TIME = 200;

	/**
	 * One configured call: its endpoints, talk limit in milliseconds, time counted so far, whether
	 * it is dialed, and the call ID learned from events, which hang-up needs.
	 */
	class CallProperties
	{
		String		m_from_dev;
		String		m_to_dev;
		int			m_time_to_talk;
		int			m_elapsed_time;
		boolean		m_connected;
		CiscoCallID	m_call_id;

		public CallProperties() {
			setDefault();
		}

		public CallProperties(CiscoCall call)
		{
			setDefault();
			if( call != null)
			{
				m_from_dev = call.getCallingAddress().getName();
				m_to_dev = call.getCalledAddress().getName();
				m_time_to_talk = DEFAULT_CALL_TIME;
				m_elapsed_time = 0;
				m_connected = false;
				m_call_id = call.getCallID();
			}

		}
		/**
		 * Parses a line such as 1001,1002,5000 into from 1001, to 1002 and 5000 ms of talk; a
		 * missing or non-numeric field throws, which readCalls catches.
		 */
		public CallProperties(String line)
		{
			setDefault();
			String delim = ",";
			StringTokenizer st = new StringTokenizer(line, delim);
			m_from_dev = st.nextToken();
			m_to_dev = st.nextToken();
			m_time_to_talk = (new Integer(st.nextToken())).intValue();
		}

		private void setDefault()
		{
			m_from_dev = "";
			m_to_dev = "";
			m_time_to_talk = 0;
			m_elapsed_time = 0;
			m_connected = false;
			m_call_id = null;
		}
	}

	public CallGenScenario(String filename) {
		m_filename = filename;

		m_devices = new Hashtable();
		m_calls_source = new Hashtable();
		m_answerers = new Hashtable();

    	m_timer = new ETimer(CHECK_FREQUENCY);
    	m_terminator = new CiscoRTPTerminator();

		m_dev_num = 0;
		m_call_num = 0;

    	init();

		addObservers();
    	showAddresses();
	}

    /**
     * Loops iter over 0 to size: with three calls iter takes 0, 1, 2, 3 and then wraps, and the
     * lookup at 3 finds nothing. A call is dialed only when not marked connected, so an entry is
     * redialed only after a disconnect or hang-up clears the flag.
     */
    public void run() {
		int iter = 0;

		boolean go_on_run = true;
		boolean all_failed = true;

    	m_timer.start();

		while(go_on_run) {
		try {
			CallProperties call = (CallProperties)m_calls_source.get(new Integer(iter));
			if ((call != null) && (!call.m_connected)){
				// Marked before dialing, so a disconnect reported while Connect runs is not
				// overwritten afterwards.
				call.m_connected = true;
				boolean ret = Connect(call);
				if(ret) {
					sleep(m_time_between_calls);
					all_failed = false;
				}
				else
					call.m_connected = false;
			}

			if(iter == m_calls_source.size() || iter > m_calls_source.size()) {
				iter = 0;
				// No call dialed successfully in the whole pass, so pause briefly instead of
				// spinning.
				if(all_failed)
					sleep(AVOID_CPU_OVERLOAD_SLEEP_TIME);
				all_failed = true;
			}
			else
				iter++;
	    } catch (InterruptedException e) {Util.PEx("Thread interrupted"); go_on_run = false;
	    } catch (Exception e) {Util.PEx("run: " + e);}
		}
    } //end of run

	public boolean isInitDone(){
		return m_init_done;
	}

    /**
     * Subscribes to the timer only when the file was read, but marks init done in either case.
     */
    public boolean init() {
		if(readFile())
			m_timer.addTimerListener(this);

		m_init_done = true;
		return m_init_done;
    }

	/**
	 * Each tick checks every connected call. With a 5000 ms limit, elapsed grows 0, 1000 and so on
	 * up to 6000, and the call is hung up on the seventh tick, when 5000 < 6000. A call with no ID
	 * yet is not hung up and its elapsed time stops growing, so the check repeats on every tick.
	 */
	public void OnTimer(ETimer timer) {
		Enumeration keys = m_calls_source.keys();
		while (keys.hasMoreElements()) {
	    	CallProperties call = (CallProperties)m_calls_source.get(keys.nextElement());
	    	if((call != null) && (call.m_connected)) {
				if(call.m_time_to_talk < call.m_elapsed_time) {
					disconnect(call);
				}
				else
					call.m_elapsed_time += CHECK_FREQUENCY;
	    	}
		}
    }

	/**
	 * Returns true when the file loads and time_between_calls parses; failures in the terminal,
	 * call or answerer readers are logged inside them and do not change the result.
	 */
	private boolean readFile()
	{
		Util.P("readFile()");
		UProperties iniData = new UProperties();
		try {
			iniData.load(m_filename);
			if(iniData != null) {
				readTimeBetweenCalls(iniData);
				readTerminals(iniData);
				readCalls(iniData);
				readAnsweringDevices(iniData);
				return true;
			}
			else {
			    Util.P("readFile(): failed to open file: " + m_filename);
			    return false;
			}
		} catch(Exception e) {
			Util.P("readFile(): " + e);
			return false;
		}
	}

	private boolean readTimeBetweenCalls(UProperties iniData)
	{
		String sName = "time_between_calls";
		String sValue = iniData.getProperty(sName, "1000");
		m_time_between_calls = (new Integer(sValue)).intValue();
		return true;
	}

	/**
	 * Binds the first terminal of each cti_terminals address to the RTP terminator when it is a
	 * CiscoMediaTerminal; the first failing address stops the remaining ones.
	 */
	private boolean readTerminals(UProperties iniData)
	{
		Util.P("readTerminals()");
		boolean result = true;
		try {
			Provider prov = JPCont.getMyProvider().getProvider();

			String sName = "cti_terminals";
			String sValue = iniData.getProperty(sName, "");
			String delim = ",";
			StringTokenizer st = new StringTokenizer(sValue, delim);

			while(st.hasMoreTokens()) {
				sValue = st.nextToken();
				CiscoAddress monAdd = null;
				monAdd = (CiscoAddress) JPCont.getMyProvider().getProvider().getAddress(sValue);

				Terminal[] terminals = monAdd.getTerminals();
				Terminal term = terminals[0];

				if((term instanceof CiscoMediaTerminal)) {
					m_terminator.bindTerminal((CiscoMediaTerminal)term);
				}
			}
		} catch(Exception e) {
			Util.P("readCalls: " + e);
			iniData = null;
			result = false;
		}
		return result;
	}

	/**
	 * Reads call1, call2 and so on until the first absent or empty key, so a gap in the numbering
	 * ends the list; both endpoints of each call join the observed device set.
	 */
	private boolean readCalls(UProperties iniData)
	{
		Util.P("readCalls()");
		boolean result = true;
		try {
			int call_num = 1;

			String sName = "call" + call_num;
			String sValue = "";

			// while there are calls
			boolean go_on = true;
			while(go_on) {
				sValue = iniData.getProperty(sName, "");
				if(!sValue.equals("")) {
					CallProperties callprops = new CallProperties(sValue);
					addDevice(callprops.m_from_dev);
					addDevice(callprops.m_to_dev);
					addCall(callprops);
				    call_num++;
					sName = "call" + call_num;
					sValue = iniData.getProperty(sName, "");
				}
				else
					go_on = false;
			}
		} catch(Exception e) {
			Util.P("readCalls: " + e);
			iniData = null;
			result = false;
		}
		return result;
	}

	/**
	 * Each answer_devs entry is added both to the observed set and to the answerer map; an error
	 * stops the remaining entries.
	 */
	private boolean readAnsweringDevices(UProperties iniData)
	{
		Util.P("readAnsweringDevices()()");
		boolean result = true;
		try {
			String sName = "answer_devs";
			String delim = ",";
			String sValue = iniData.getProperty(sName, "");
			StringTokenizer st = new StringTokenizer(sValue, delim);
			try {
				while(st.hasMoreTokens()) {
					sValue = st.nextToken();
			    	addDevice(sValue);
					addAnswerer(sValue);
				}
			} catch(Exception e) {
			    Util.P("readAnsweringDevices: " + e);
			}

		} catch(Exception e) {
    		Util.P(e);
			iniData = null;
			result = false;
		}
		return result;
	}

    /**
     * Registers this object on every collected device; a device that fails is logged and skipped.
     * Returns false only when the provider is null.
     */
    private boolean addObservers() {
		Util.P("addObservers()");
		Provider provider = JPCont.getMyProvider().getProvider();
        String address;
        Address addr;

		if(provider != null) {
	    	Enumeration keys = m_devices.keys();
	    	while (keys.hasMoreElements()) {
				try {
		    		address = (String)keys.nextElement();
		    		addr = provider.getAddress(address);
		    		if(addr != null) {
		    	    	Util.P("addCallObserver for " + addr);
		    	    	addr.addCallObserver(this);
		    		}
				} catch(Exception e) {
		    		Util.P("Cannot add observer: " + e);
				}
	    	}
	    	return true;
		}
		else {
	    	Util.PEx("CallObserver.AddObservers provider == null");
	    	return false;
		}
    }

    /**
     * Duplicate names are ignored, so m_dev_num counts distinct devices.
     */
    private void addDevice(String dev_name) {
		Util.P("addDevice(" + dev_name + ")");

		try {
	    	if(!m_devices.containsKey(dev_name)) {
				m_devices.put(dev_name, "");
				m_dev_num++;
	    	}
		} catch(Exception e) {Util.P(e);}
    }

    private void addAnswerer(String dev_name) {
		try {
			Provider provider = JPCont.getMyProvider().getProvider();
	    	// If the address lookup fails, the device is not added as an answerer.
	    	if(!m_answerers.containsKey(dev_name)) {
				Address addr = provider.getAddress(dev_name);
				addDevice(dev_name);
				m_answerers.put(dev_name, addr);
	    	}
		} catch(Exception e) {Util.P(e);}
    }

    /**
     * Logs whether each observed device is in service, or that the provider has no address for it.
     */
    private void showAddresses() {
		Provider provider = JPCont.getMyProvider().getProvider();
        String addrStr;
        String sstate;
        CiscoAddress addr;
        
        Enumeration keys = m_devices.keys();
	    while (keys.hasMoreElements()) {
			try {
	    		addrStr = (String)keys.nextElement();
	    		addr = (CiscoAddress)provider.getAddress(addrStr);
	    		if(addr != null) {
					// state 1: address in service
					if(addr.getState() == CiscoAddress.IN_SERVICE)
	                	sstate = "[ IN SERVICE ]";
		        	else
		            	sstate = "[ OUT OF SERVICE ]";
		        	Util.PEx("Address " + addr.getName() + " is" + sstate  );
				}
	    		else
					Util.P("No Address for: "+addrStr);

			} catch(Exception e) {
	    		Util.P("Cant showAddresses: " + e);
			}
		}
    }

	private void addCall(CallProperties callprops)
	{
		// The index matches run's iteration order, starting at 0.
		m_calls_source.put(new Integer(m_call_num), callprops);
		m_call_num++;
    }

    // from interface CallObserver
    public void callChangedEvent(CallEv[] eventList) {
		// The header uses the call ID of the first event; each event is then handled along with
		// its position in the batch.
		String str = "\n********* callChangedEvent ("+ ((CiscoCall)eventList[0].getCall()).getCallID().intValue() + ") ";
		Console.Instance().add(str);
		for (int i=0;i<eventList.length;i++)
			callChangedEvent(eventList[i],i,eventList.length);
    }

    /**
     * Only connection events are printed, with the cause and, for Cisco connections, the reason
     * text.
     */
    public synchronized void printEv(CallEv event,CiscoCall call) {
		String causeStr = FuncTest.getEvCauseString(event.getCause());
		String reasonStr = "";

		if (event instanceof ConnEv) {
	    	ConnEv cce = (ConnEv) event;
	   		Connection con = cce.getConnection();
	    	if (con instanceof CiscoConnection) {
				int reason = ((CiscoConnection)con).getReason();
				reasonStr = FuncTest.getCiscoReasonString(reason);
	    	}
   			Console.Instance().add("  "+event+"> " +causeStr+"," +reasonStr);
		}
    }

    public void callChangedEvent(CallEv event, int index, int listlen) {
		Call call = event.getCall();
		if( call instanceof CiscoCall ) {
		    printEv(event,(CiscoCall)call);

		    CiscoCallID cid = ((CiscoCall)call).getCallID();
		    Address addr = ((CiscoCall)call).getCallingAddress();
		    String dev = addr.getName();
		    // Stores the call ID on the first configured call whose from device is the calling
		    // address; disconnect needs this ID to hang up.
		    CallProperties callprop = FindCall(dev);
			if(callprop != null)
				callprop.m_call_id = cid;

		    if(event instanceof ConnAlertingEv) {
		        Alerting((CiscoCall)call);
		    }

			if(event instanceof ConnDisconnectedEv) {
				if(event instanceof ConnEv) {
					ConnEv cce = (ConnEv) event;
					Connection con = cce.getConnection();
					String addrname = con.getAddress().getName();
		    			// Looks up the disconnected connection's address as a from device;
		    			// clearing m_connected lets run dial the call again.
		    			CallProperties discall = FindCall(addrname);
		    			if(discall != null)
		    			{
		    				discall.m_connected = false;
		    				discall.m_elapsed_time = 0;
		    			}
				}
			}

		    // On the first event of a batch, the call is registered in JPCont unless already
		    // invalid; on the last event, an invalid call is removed.
		    if(index == 0) {
				JPbiMain.ftest.setRepParam(1, ""+cid.intValue());
				if(call.getState() != Call.INVALID) {
			    	if(!JPCont.containsCiscoCall(cid.intValue()))
							JPCont.putCiscoCall(cid.intValue(),(CiscoCall)call);
	    		}
			}

			if(((index == (listlen-1))) && ( call.getState() == Call.INVALID))
				JPCont.removeCiscoCall(cid.intValue());
		}
    } // end of callChangedEvent

    /**
     * Answers at the first connection whose device is an answerer and not the caller. For example,
     * a call from 1001 ringing at answerer 1002 is answered on 1002.
     */
    private void Alerting(CiscoCall call) {

		Connection[] cons = call.getConnections();
		String calling = call.getCallingAddress().getName();
		String dev = "";
		boolean found = false;
		for (int i = 0; !found && i < cons.length;i++) {
		    dev = cons[i].getAddress().getName();
		    Address addr = (Address)m_answerers.get(dev);
		    if((calling.compareTo(dev) != 0) && (addr != null)) {
				found = true;
		    }
		}
		if(found) {
	    	Answer(call.getCallID(),dev);
		}
    }

	private void Disconnected(CiscoCall call) {
	}

    private void Answer(CiscoCallID cid,String device) {
		JPbiReplyIF reply = JPCont.getPBIReply();
		reply.Answer(0,cid.intValue(),device);
    }

    /**
     * The result decides whether run keeps the entry marked connected and waits
     * m_time_between_calls.
     */
    private boolean Connect(CallProperties call) {
		JPbiReplyIF reply = JPCont.getPBIReply();
		return reply.Connect(0,call.m_from_dev,call.m_to_dev);
    }

    /**
     * Hangs up from the calling device only once the call ID is known, then resets the entry so
     * run redials it.
     */
    private void disconnect(CallProperties call) {
		JPbiReplyIF reply = JPCont.getPBIReply();
		if(call.m_call_id != null) {
	    	reply.Disconnect(0, call.m_call_id.intValue(), call.m_from_dev);
	    	call.m_connected = false;
	    	call.m_elapsed_time = 0;
		}
    }

    private CallProperties FindCall(String addr1, String addr2) {
		Enumeration keys = m_calls_source.keys();
		CallProperties call = null;
		boolean go_on = true;
		while (go_on && keys.hasMoreElements()) {
	    	call = (CallProperties)m_calls_source.get(keys.nextElement());
	    	if(call != null) {
				if(((call.m_from_dev.compareTo(addr1) == 0) && (call.m_to_dev.compareTo(addr2) == 0)) ||
				  ((call.m_from_dev.compareTo(addr2) == 0) && (call.m_to_dev.compareTo(addr1) == 0)))
		    		go_on = false;
	    	}
		}
        return call;
    }

    /**
     * Returns the first entry in the table's enumeration order whose from device matches, or null.
     * With several calls from one device, which one is found depends on that order.
     */
    private CallProperties FindCall(String addr) {
		Enumeration keys = m_calls_source.keys();
		CallProperties tmp = null;
		boolean go_on = true;
		CallProperties call = null;
		while (go_on && keys.hasMoreElements()) {
			tmp = (CallProperties)m_calls_source.get(keys.nextElement());
			if(tmp != null) {
				if(tmp.m_from_dev.compareTo(addr) == 0) {
		    		call = tmp;
		    		go_on = false;
				}
			}
		}
        return call;
    }

    private CallProperties FindCall(CiscoCallID cid) {
		Enumeration keys = m_calls_source.keys();
		CallProperties call = null;
		boolean go_on = true;
		while (go_on && keys.hasMoreElements()) {
	    	call = (CallProperties)m_calls_source.get(keys.nextElement());
	    	if(call != null) {
				if(call.m_call_id.intValue() == cid.intValue())
		    		go_on = false;
	    	}
		}
        return call;
    }

};
