/*
 * Receives call-control events for a terminal, address or single call, logs them, and turns them
 * into notifications on the service returned by JPCont.getPBIService(). callChangedEvent
 * optionally prints the whole batch, then handles each event in order with its position, so the
 * first event can register the call in JPCont and the last can drop it once the call is invalid.
 * Transfer and conference start events add call IDs to a static blocked set shared by every
 * instance, and the matching end events remove them. While an ID is blocked, ordinary connection
 * and terminal-connection events for it produce no notifications. Two per-instance flags remember
 * an open transfer or conference so that alerting and established events caused by it can block
 * the call too.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.util.BSTSet;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;

import java.util.Hashtable;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.capabilities.CallControlCallCapabilities;
import javax.telephony.callcontrol.events.CallCtlConnAlertingEv;
import javax.telephony.callcontrol.events.CallCtlConnDisconnectedEv;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.callcontrol.events.CallCtlConnInitiatedEv;
import javax.telephony.callcontrol.events.CallCtlConnOfferedEv;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.callcontrol.events.CallCtlTermConnDroppedEv;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.CallObservationEndedEv;
import javax.telephony.events.ConnEv;
import javax.telephony.events.ConnFailedEv;

/**
 * Implements JPbiDefs, whose constants such as LOGL_DETAILED and LOGL_INFO are used unqualified
 * for the log-level checks below.
 */
public class MyCallObserver
  implements CallControlCallObserver, JPbiDefs {

  /**
   * Each constructor sets one of these three; printEvList labels its output with the first
   * non-null one in the order terminal, address, call, and only m_addr limits which offered events
   * get reported.
   */
  protected Terminal    m_term;
  protected Address     m_addr;
  protected Call        m_call;
  /**
   * Holds the ID of the last call reported as originated while running_in_ivr_mode is true; zero
   * until then.
   */
  protected int		m_cur_cid = 0;
  /**
   * When true, established originating calls record m_cur_cid and terminal-connection drops caused
   * by redirection are reported as disconnects.
   */
  boolean running_in_ivr_mode = false;
  Hashtable ivr_to_call_id = new Hashtable();
  /**
   * Static, so a call blocked through one observer instance is blocked for every instance; all
   * access goes through the three static synchronized methods below, which lock on the class.
   */
  static BSTSet blocked_set = new BSTSet();
  /**
   * Set by this instance's start event and cleared by its end event; alerting and established
   * events with a transfer or conference reason block the call only while one of these flags is
   * set.
   */
  boolean transfer_event_has_begun = false;
  boolean conference_event_has_begun = false;

  public MyCallObserver() {
    m_term = null;
    m_addr = null;
    m_call = null;
  }

  public MyCallObserver(Terminal term) {
    m_term = term;
  }

  public MyCallObserver(Address addr) {
    m_addr = addr;
  }

  public MyCallObserver(Call call) {
    m_call = call;
  }

  public void setTerminal(Terminal term) {
    m_term = term;
  }

  public void setAddress(Address addr) {
    m_addr = addr;
  }

  public void setCall(Call call) {
    m_call = call;
  }

  /**
   * The contains check keeps this method from adding the same ID twice, so repeated start events
   * for one call leave a single entry.
   */
  public static synchronized void blockCallEvents(int call_id) {
	  
	  if (isCallBlocked(call_id)) return;
	  blocked_set.addElement(call_id);
  }

  /**
   * Called from transfer and conference end events for both the current call and the transferred
   * or conferenced call.
   */
  public static synchronized void unblockCallEvents(int call_id) {
	  
	  blocked_set.removeElement(call_id);
  }  
  
  public static synchronized boolean isCallBlocked(int call_id) {
	  
	  return (blocked_set.contains(call_id));
  }  
  
  /**
   * Builds one header naming the call ID and the observed object, then one line per event with its
   * index, call summary, cause text and connection reason, and sends both to the console and the
   * system log. The cause text from getCause is replaced by the call-control cause when the event
   * is a CallCtlEv; the reason stays empty unless the event's connection is a CiscoConnection.
   * Expects a non-empty list whose call is a CiscoCall, since both are indexed and cast without
   * checks.
   */
  public synchronized void printEvList(CallEv[] eventList) {

    Call   call   = eventList[0].getCall();
    CiscoCallID cid = ((CiscoCall)call).getCallID();
    String message_str = "";
    String      str      = "\n********* callChangedEvent (" + cid.intValue() +
      ") ";
    String prestr = "";
	if (m_term!=null) {
		str += " Terminal: " + m_term;
		prestr += m_term;
	}
	else if (m_addr!=null) {
		str += " Address: "+ m_addr;
		prestr += m_addr;
	}
	else if (m_call != null) {
		str += " Call: " + m_call;
		prestr += m_call;
	}
    str += " *********";
    Console.Instance().add(str);
    JEosBswIF.PrintLog(str, JPbiMain.facility);
    for(int i = 0; i < eventList.length; i++) {
      String causeStr = FuncTest.getEvCauseString(eventList[i].getCause());
      if(eventList[i] instanceof CallCtlEv) {
        CallCtlEv cce = (CallCtlEv)eventList[i];
        int cause = cce.getCallControlCause();
        causeStr = FuncTest.getCallCtrlCauseString(cause);
      }
      String reasonStr = "";
      if(eventList[i] instanceof ConnEv) {
        ConnEv cce = (ConnEv)eventList[i];
        Connection con = cce.getConnection();
        if(con instanceof CiscoConnection) {
          int reason = ((CiscoConnection)con).getReason();
          reasonStr = FuncTest.getCiscoReasonString(reason);
        }
      }
      message_str += "  " + prestr + ": [" + i + "] " +
              FuncTest.makeCiscoCallString( (CiscoCall)call) +
              " <" + eventList[i] + "> " + causeStr + "," + reasonStr + "\n";
    }
    message_str += "-------------------------------------------------";
    Console.Instance().add(message_str);
    JEosBswIF.PrintLog(message_str, JPbiMain.facility);
  }

  /**
   * The batch is printed only when the console's level is at or below LOGL_DETAILED; each event is
   * then handled separately with its index and the list length, which lets the handler tell the
   * first and last events apart.
   */
  public void callChangedEvent(CallEv[] eventList) {
    if (Console.Instance().getLogLevel()<=LOGL_DETAILED)
      printEvList(eventList);
    for (int i = 0; i < eventList.length; i++)
      callChangedEvent(eventList[i],i,eventList.length);
  }

  /**
   * Synchronized on the instance, so events reaching this observer are handled one at a time. Any
   * exception, including a failed cast or null lookup below, is caught and written to the console,
   * so one bad event does not stop the later events in the list.
   */
  protected synchronized void callChangedEvent(CallEv callEvent,int index,int eventListLen) {
    try {
	  Call   call   = callEvent.getCall();
	  // Events whose call is not a CiscoCall are ignored entirely.
	  if (!(call instanceof CiscoCall)) return;
	  CiscoCallID cid = ((CiscoCall)call).getCallID();
	 
      // On the first event of a live call, passes its ID as parameter 1 to JPbiMain.ftest.
      if ((index == 0) && call.getState() != call.INVALID)
        JPbiMain.ftest.setRepParam(1, ""+cid.intValue());
		  
	  // Read before the transfer and conference handling below, so an end event that unblocks the
	  // call still counts as blocked for the rest of that same event, and a start event is still
	  // counted as unblocked.
	  boolean isBlocked = isCallBlocked(cid.intValue());  
        
      // When observation has ended on an invalid call, it leaves the JPCont registry and a
      // single-call observer detaches and forgets its call; the service is told of the end only
      // for unblocked calls.
      if ((callEvent instanceof CallObservationEndedEv) && call.getState() == call.INVALID) {
    	JPCont.removeCiscoCall(cid.intValue());
        if (m_call!=null) {
          m_call.removeObserver(this);
          m_call = null;
        }
        if (!isBlocked) JPCont.getPBIService().CallObserverEnded(cid.intValue());
      }
      
      // Registers a still-valid call on the first event of a batch without replacing an existing
      // entry.
      if ((index == 0) && call.getState() != call.INVALID) {
    	  if (!(JPCont.containsCiscoCall(cid.intValue())))
    		  JPCont.putCiscoCall(cid.intValue(),(CiscoCall)call);
      }
      // The last event of a batch for an invalid call removes it from the registry even without an
      // observation-ended event.
      if (index == eventListLen - 1 && call.getState() == call.INVALID) {
    	  JPCont.removeCiscoCall(cid.intValue());
    	  if (m_call != null)
    		  m_call.removeObserver(this);
      }
      
      // Blocks the transferred call, when present, and the current call until the matching end
      // event.
      if (callEvent instanceof CiscoTransferStartEv) {

	      CiscoTransferStartEv ctee = (CiscoTransferStartEv)callEvent;
	      CiscoCall transCall = (CiscoCall)ctee.getTransferredCall();
	      if (transCall != null) {
	    	  int transcid = transCall.getCallID().intValue();
	    	  blockCallEvents(transcid); // block call events from transferred call
	    	  
	      }
	      transfer_event_has_begun = true;
	      blockCallEvents(cid.intValue()); 
      }
      
      // Undoes the start event's blocking, then derives the three parties for the Transfered
      // notification.
      if (callEvent instanceof CiscoTransferEndEv) {

	      CiscoTransferEndEv ctee = (CiscoTransferEndEv)callEvent;
	      CiscoCall transCall = (CiscoCall)ctee.getTransferredCall();
	      CiscoCall finalCall = (CiscoCall)ctee.getFinalCall();
	      Connection[] finalconns = finalCall.getConnections();
	      // Stays 0 when the event has no transferred call, and is passed on as 0.
	      int transcid = 0;
	      if (transCall != null) {
	    	  transcid = transCall.getCallID().intValue();
	    	  unblockCallEvents(transcid); // unblock call events from transferred call
	      }
	      int finalcid = finalCall.getCallID().intValue(); 
	      transfer_event_has_begun = false;
	      unblockCallEvents(cid.intValue());
	      
	      String transferredAdd = "";
	      String transferredToAdd = ""; 
	      String transferringAdd = ctee.getTransferControllerAddress().getName();

	      // When the final call's calling address equals the controller, connection 0 is the
	      // target and the transferred party is left to the fallback below; otherwise the third
	      // connection is preferred, then the second, then the first. Example: caller A,
	      // controller B and connections [A, B, C] give transferred A and target C.
	      if (finalconns != null) {
	        if (finalconns.length > 0) {
	        	Address transferred = finalCall.getCallingAddress();
	        	transferredAdd = transferred.getName();	        		
	        	if (transferredAdd.equals(transferringAdd)) {
		        	Connection theconn = finalconns[0];
	        		Address add = theconn.getAddress();
	        		transferredToAdd = add.getName();
	        		transferredAdd = "";
	        	}
	        	else if (finalconns.length > 2){
	        		Connection theconn = finalconns[2];
	        		Address add = theconn.getAddress();
	        		transferredToAdd = add.getName();
	        	}
	        	else if (finalconns.length > 1){
	        		Connection theconn = finalconns[1];
	        		Address add = theconn.getAddress();
	        		transferredToAdd = add.getName();
	        	}
	        	else {
	        		Connection theconn = finalconns[0];
	        		Address add = theconn.getAddress();
	        		transferredToAdd = add.getName();
	        	}
	        }
	      }
	      // When the transferred party is still empty, it becomes the last connection whose
	      // address differs from the target, compared ignoring case. If the final call has no
	      // connections, both controller and transferred party come from calling addresses
	      // instead; the controller stays as it is when there is no transferred call.
	      if (transferredAdd == "") {
	    	  Connection[] new_conns = finalCall.getConnections();
	    	  if (new_conns != null) {
	    		  // Example: target B and connections [B, C] give transferred C, the last address
	    		  // not equal to B.
	    		  for (int i = 0; i < new_conns.length; i++) {
	    			  if (!(new_conns[i].getAddress().getName().equalsIgnoreCase(transferredToAdd)))
	    				  transferredAdd = new_conns[i].getAddress().getName();
	    		  }
	    	  }
	    	  else {
			      if (transCall != null) {
			      Address transfering = transCall.getCallingAddress();
			      transferringAdd = transfering.getName();	
			      }
			      Address transferred = finalCall.getCallingAddress();
			      transferredAdd = transferred.getName();
	    	  }
	      }
	      
	      // Sends the current, transferred and final call IDs with the controller, transferred and
	      // target addresses, then logs the event and all three calls to the console.
	      JPCont.getPBIService().Transfered(cid.intValue(), transcid, finalcid, 
	    		  transferringAdd, transferredAdd, transferredToAdd);
	      String str = " * " + ctee.toString();
	      str += "\n   call="+FuncTest.makeCiscoCallString((CiscoCall)ctee.getCall());
	      str += "\n   final="+FuncTest.makeCiscoCallString((CiscoCall)ctee.getFinalCall());
	      str += "\n   transferred="+FuncTest.makeCiscoCallString((CiscoCall)ctee.getTransferredCall());
	      str += "\n   tcontroller="+ctee.getTransferController();
	      str += "\n";
	      Console.Instance().add(str);
      }
      
      // Mirrors the transfer start: blocks the conferenced call, when present, and the current
      // call.
      if (callEvent instanceof CiscoConferenceStartEv) {

	      CiscoConferenceStartEv ccee = (CiscoConferenceStartEv)callEvent;
	      CiscoCall confCall = (CiscoCall)ccee.getConferencedCall();
	      if (confCall != null) {
	    	  int confcid = confCall.getCallID().intValue();
	    	  blockCallEvents(confcid); // block call events from conferenced call
	      }
	      conference_event_has_begun = true;
	      blockCallEvents(cid.intValue());
      }
      
      // Unblocks both IDs, collects the conference parties from the final call, and reports them
      // through Conferenced.
      if (callEvent instanceof CiscoConferenceEndEv) {

	      CiscoConferenceEndEv ccee = (CiscoConferenceEndEv)callEvent;
	      CiscoCall confCall = (CiscoCall)ccee.getConferencedCall();
	      CiscoCall finalCall = (CiscoCall)ccee.getFinalCall();
	      TerminalConnection htc = ccee.getHeldConferenceController();
	      Connection[] finalconns = finalCall.getConnections();
	      // Remains 0 when there is no conferenced call.
	      int confcid = 0;
	      if (confCall != null) {
	    	  confcid = confCall.getCallID().intValue();
	    	  unblockCallEvents(confcid); // unblock call events from conferenced call
	      }
	      int finalcid = finalCall.getCallID().intValue(); 
	      conference_event_has_begun = false;
	      unblockCallEvents(cid.intValue());
	      
	      String conferencedAdd = "";
	      String conferencedToAdd = ""; 
	      String conferencing = ccee.getConferenceControllerAddress().getName();

	      if (finalconns != null) {
	        if (finalconns.length > 0) {
	        	// Skips the controller's address, ignoring case: the first other address becomes
	        	// the conferenced party and the second the conferenced-to party. Example:
	        	// controller B with connections [A, B, C] gives conferenced A and conferenced-to
	        	// C.
	        	for (int j = 0; j < finalconns.length; j++) {
		        	Connection theconn = finalconns[j];
	        		Address add = theconn.getAddress();
	        		if (conferencedAdd == "" && !(add.getName().equalsIgnoreCase(conferencing)))
	        			conferencedAdd = add.getName();
	        		else if (conferencedToAdd == "" && !(add.getName().equalsIgnoreCase(conferencing)))
	        			conferencedToAdd = add.getName();
	        	}
	        }
	      }
	      // With no held controller and more than one final connection, the two roles are swapped.
	      if (htc == null && finalconns != null && finalconns.length > 1) {
	    	  String temp = conferencedToAdd;
	    	  conferencedToAdd = conferencedAdd;
	    	  conferencedAdd = temp;
	    	  Console.Instance().add("SWITCHED CONFERENCED TO AND CONFERENCED",LOGL_INFO);
	    	  JEosBswIF.PrintLog("SWITCHED CONFERENCED TO AND CONFERENCED", JPbiMain.facility);
	      }

	      
	      JPCont.getPBIService().Conferenced(cid.intValue(), confcid, finalcid, 
	    		  conferencing, conferencedAdd, conferencedToAdd);
      }
      
      // Everything below reports ordinary call-control events, and runs only when the call was
      // unblocked at the start of this event.
      if (!isBlocked) {

	      if (callEvent instanceof CallCtlConnDisconnectedEv) {
	        CallCtlConnDisconnectedEv cce = (CallCtlConnDisconnectedEv)callEvent;
	        Connection con = cce.getConnection();
	        int cause = cce.getCallControlCause();
	        // A disconnect caused by redirection is reported as Redirected, with the target taken
	        // as the first connection still alerting or offered; any other disconnect is reported
	        // as ConnDisconnected.
	        if (cause == CallCtlEv.CAUSE_REDIRECTED) { // redirected
	          String dev_to = "";
	          Connection[] conns = call.getConnections();
	          if (conns != null) {
	            for (int j = 0; j < conns.length; j++) {
	              if (conns[j] instanceof CallControlConnection) {
	                int ccstate = ((CallControlConnection)conns[j]).getCallControlState();
	                if ( (ccstate == CallControlConnection.ALERTING) ||
	                    (ccstate == CallControlConnection.OFFERED)) {
	                  dev_to = conns[j].getAddress().getName();
	                  break;
	                }
	              }
	            }
	          }
	          // An empty target is only logged; Redirected is still sent with an empty target as
	          // long as the source address name is non-empty.
	          if(dev_to == ""){
	            if(JPbiMain.showDebugWindow){Console.Instance().add("Received redirect request where the dev_to was NULL");}
				JEosBswIF.PrintLog("Received redirect request where the dev_to was NULL", JPbiMain.facility);
	          }
	          if(!con.getAddress().getName().equals("")){
	        	JPCont.getPBIService().Redirected(cid.intValue(), con.getAddress().getName(), dev_to);
	          } else{ if(JPbiMain.showDebugWindow){Console.Instance().add("Received redirect request where the from connection was NULL");}
	          JEosBswIF.PrintLog("Received redirect request where the from connection was NULL", JPbiMain.facility);
	          }
	        }
	        else {
			// A MyMediaCallObserver gets its CallCleared hook before the service is told.
			if (this instanceof MyMediaCallObserver) ((MyMediaCallObserver)this).CallCleared();
			JPCont.getPBIService().ConnDisconnected(cid.intValue(), con.getAddress().getName());
	        }
	      }
	      if (callEvent instanceof CallCtlConnOfferedEv) {
	        CallCtlConnOfferedEv cce = (CallCtlConnOfferedEv)callEvent;
	        int cause = cce.getCallControlCause();
	        if ( (call instanceof CallControlCall) && (cause == CallCtlEv.CAUSE_REDIRECTED)) {
	          CallControlCall cccall = (CallControlCall) call;
	          Connection divert_from = null;
	          Connection divert_to = null;
	          Connection[] conns = call.getConnections();
	          if (conns != null) {
	            for (int j = 0; j < conns.length; j++) {
	              if ( conns[j].getState() == Connection.CONNECTED &&
	                  (conns[j].getAddress().getName() != cccall.getCallingAddress().getName())) {
	                divert_from = conns[j];
	              }
	              if ( (conns[j].getState() == Connection.INPROGRESS) ||
	                  (conns[j].getState() == Connection.ALERTING)) {
	                divert_to = conns[j];
	              }
	              if ( (divert_from != null) && (divert_to != null)) {
	                break;
	              }
	            }
	          }
	
	        }
	        // Only an address-bound observer reports an offered connection, and only when the
	        // first alerting or offered connection of the call is on its own address; the loop
	        // stops at that first one either way.
	        if (m_addr != null) {
	          Connection[] conns = call.getConnections();
	          if (conns != null) {
	        	  for (int j = 0; j < conns.length; j++) {
	                if (conns[j] instanceof CallControlConnection) {
	                  int ccstate = ((CallControlConnection)conns[j]).getCallControlState();
	                  if ((ccstate == CallControlConnection.ALERTING) ||
	                      (ccstate == CallControlConnection.OFFERED)) {
	                    String alerting_device = conns[j].getAddress().getName();
	        	        if (m_addr.getName().equals(alerting_device)) JPCont.getPBIService().ConnOffered(cid.intValue(), alerting_device);
	                    break;
	                  }
	                }
	              }
	            }
	          }
	      }
	      


	      
	      // The calling party is the first CONNECTED connection and the called party the first
	      // other one, with the event's own connection as fallback for called. Example:
	      // connections [A connected, B alerting] give calling A and called B.
	      if (callEvent instanceof CallCtlConnAlertingEv) {
	        CallCtlConnAlertingEv cce = (CallCtlConnAlertingEv)callEvent;
	        Connection con = cce.getConnection();
	        String calling = "";
	        String called = "";
	        Connection[] conns = call.getConnections();
	        if (conns != null) {
	          for (int j = 0; j < conns.length; j++) {
	            if ( (conns[j].getState() == Connection.CONNECTED) &&
	                (calling == "")) {
	              calling = conns[j].getAddress().getName();
	            }
	            else {
	              if (called == "") {
	                called = conns[j].getAddress().getName();
	              }
	            }
	          }
	        }
	        if (called == "") {
	          called = con.getAddress().getName();
	        }
	        // Alerting caused by a transfer or conference is never reported; it also blocks the
	        // call when this instance has an open transfer or conference.
	        int reason = ( (CiscoConnection) con).getReason();
	        if ( (reason == CiscoConnection.REASON_TRANSFER) || (reason == CiscoConnection.REASON_CONFERENCE)) {
	          if (conference_event_has_begun || transfer_event_has_begun) {
	        	  blockCallEvents(cid.intValue());
	          }
	        }
	        else {
	          // A called name of unknown, compared ignoring case, only adds one log line per
	          // connection address; the alerting report is still sent.
	          if (called.equalsIgnoreCase("unknown"))
	          {
	            Connection[] new_conns = call.getConnections();
	            for (int i = 0; i < new_conns.length; i++) {
	              if(JPbiMain.showDebugWindow){Console.Instance().add("$$$$$$$$$$$$$$$$$$$$$$$THE ADDRESS WAS: "+new_conns[i].getAddress().getName());}
	              JEosBswIF.PrintLog("$$$$$$$$$$$$$$$$$$$$$$$THE ADDRESS WAS: "+new_conns[i].getAddress().getName(), JPbiMain.facility);
	            }
	
			  }
	          JPCont.getPBIService().ConnAlerting(cid.intValue(),called,calling);
	        }
	      }
	      if (callEvent instanceof CallCtlConnInitiatedEv) {
	        CallCtlConnInitiatedEv cce = (CallCtlConnInitiatedEv)callEvent;
	        Connection con = cce.getConnection();
	        JPCont.getPBIService().ServiceInitiated(cid.intValue(), con.getAddress().getName());
	      }
	      // Only talking caused by unhold is reported, as ConnRetrieved with the retrieving
	      // address and the first connection on another address as the other party; that party
	      // stays empty when no other address exists.
	      if (callEvent instanceof CallCtlTermConnTalkingEv) {
	        CallCtlTermConnTalkingEv cce = (CallCtlTermConnTalkingEv)callEvent;
	        int cause = cce.getCallControlCause();
	        if (cause == CallCtlEv.CAUSE_UNHOLD) { // unhold
	          TerminalConnection tc = cce.getTerminalConnection();
	          Connection con = tc.getConnection();
	          Connection[] conns = call.getConnections();
	          String joining = con.getAddress().getName();
	          String calling = "";
	          if (conns != null) {
	            for (int j = 0; j < conns.length; j++) {
	              if ( !joining.equals(conns[j].getAddress().getName())) {
	                calling = conns[j].getAddress().getName();
	                break;
	              }
	            }
	          }
	          JPCont.getPBIService().ConnRetrieved(cid.intValue(), joining, calling);
	        }
	      }
	      // Every held event is reported, with the other party taken as the first CONNECTED
	      // connection on an address other than the held one.
	      if (callEvent instanceof CallCtlTermConnHeldEv) {
	        CallCtlTermConnHeldEv cce = (CallCtlTermConnHeldEv)callEvent;
	        int cause = 0;
	          TerminalConnection tc = cce.getTerminalConnection();
	          Connection con = tc.getConnection();
	          String held_dev = con.getAddress().getName();
	          String calling = "";
	          if (call instanceof CallControlCall) {
	            CallControlCall cccall = (CallControlCall) call;
	            boolean canXfer = false;
	            boolean canConf = false;
	            boolean canConsult = false;
	            try {
	              CallControlCallCapabilities cccaps = (CallControlCallCapabilities)
	                  cccall.getCapabilities(tc.getTerminal(), con.getAddress());
	              canXfer = cccaps.canTransfer(call);
	              canConf = cccaps.canConference();
	              canConsult = cccaps.canConsult(tc);
	            }
	            catch (Exception e) {
	            }
	          }
	          Connection[] conns = call.getConnections();
	          if (conns != null) {
	            for (int j = 0; j < conns.length; j++) {
	              if ( (conns[j].getState() == Connection.CONNECTED) &&
	                  !held_dev.equals(conns[j].getAddress().getName())) {
	                calling = conns[j].getAddress().getName();
	                break;
	              }
	            }
	          }
	          JPCont.getPBIService().TermConnHeld(cid.intValue(), held_dev, calling,
	              cause);
	      }
	      // Calling and called come from the call when it is a CallControlCall; called is then
	      // replaced by the event's own connection address.
	      if (callEvent instanceof CallCtlConnEstablishedEv) {
	        CallCtlConnEstablishedEv cce = (CallCtlConnEstablishedEv)callEvent;
	        Connection con = cce.getConnection();
	              boolean doOriginated = false;
	        String called = "";
	        String calling = "";
	        String originated = "";
	        Connection[] conns = call.getConnections();
	        if (call instanceof CallControlCall) {
	          CallControlCall cccall = (CallControlCall) call;
	          calling = cccall.getCallingAddress().getName();
	          called = cccall.getCalledAddress().getName();
	        }
	        // Any connection that is not yet established marks the call as originating, and the
	        // last such address wins.
	        if (conns != null) {
	          for (int j = 0; j < conns.length; j++) {
		if (conns[j] instanceof CallControlConnection) {
                  int ccstate = ((CallControlConnection)conns[j]).getCallControlState();
		  if (ccstate != CallControlConnection.ESTABLISHED  ) {
		    doOriginated = true;
		    originated = conns[j].getAddress().getName();
		  }
                }
	      }
              
	    	  }
	        // For a transfer or conference reason with no pending connection, the first two
	        // connections replace calling and called. Example: connections [A, B] give calling A
	        // and called B.
	        int reason = ( (CiscoConnection) con).getReason();
	        called = con.getAddress().getName();
	        if ( (reason == CiscoConnection.REASON_TRANSFER) || (reason == CiscoConnection.REASON_CONFERENCE)) {
	          if (!doOriginated) {
	            if ( (conns != null) && (conns.length > 1)) {
	              calling = conns[0].getAddress().getName();
	              called = conns[1].getAddress().getName();
	                }
	              }
	        }
	        // As with alerting, a transfer or conference reason during an open operation on this
	        // instance blocks the call instead of reporting it.
	        if ( ( (reason == CiscoConnection.REASON_TRANSFER) || (reason == CiscoConnection.REASON_CONFERENCE)) &&
	            (conference_event_has_begun || transfer_event_has_begun)) {
	        	  blockCallEvents(cid.intValue());
	        }
	        else {
	          // Nothing is reported when the calling name is empty. Otherwise a pending connection
	          // makes this ConnOriginated with the pending address, and a fully established call
	          // makes it ConnEstablished, preceded by the media observer's CallEstablished hook.
	          if (calling.length() > 0) {
	            if (doOriginated) {
				  if (running_in_ivr_mode)
				        m_cur_cid = cid.intValue();
	              JPCont.getPBIService().ConnOriginated(cid.intValue(), originated, calling);
	            }
	            else {
				  if (this instanceof MyMediaCallObserver)
				  	 ((MyMediaCallObserver)this).CallEstablished(called);
	              JPCont.getPBIService().ConnEstablished(cid.intValue(), called, calling);
	            }
	          }
	        }
	      }
	
	
	      // Only in IVR mode, a terminal-connection drop caused by redirection is reported as a
	      // disconnect of the terminal's first address, and the call is removed from JPCont at
	      // once.
	      if (callEvent instanceof CallCtlTermConnDroppedEv) {
			if (running_in_ivr_mode) {
	        CallCtlTermConnDroppedEv cce = (CallCtlTermConnDroppedEv)callEvent;
	        TerminalConnection term_conn = cce.getTerminalConnection();
	        int cause = cce.getCallControlCause();
					  if (cause == CallCtlEv.CAUSE_REDIRECTED) {
	        	Terminal this_terminal = term_conn.getTerminal();
	        	Address[] addresses = this_terminal.getAddresses();
	        	// Expects the terminal to have at least one address; an empty array throws here
	        	// and the exception lands in the catch below.
	        	if (addresses[0] != null) {
							String address_name = addresses[0].getName();
					if (this instanceof MyMediaCallObserver)
					 ((MyMediaCallObserver)this).CallCleared();
	        			JPCont.getPBIService().ConnDisconnected(cid.intValue(), address_name);
					
					JPCont.removeCiscoCall(cid.intValue());
					
				}
				}
			}
	      }
	
	      // A failed connection is reported with its address whatever its cause.
	      if (callEvent instanceof ConnFailedEv) {
	        ConnFailedEv cce = (ConnFailedEv)callEvent;
	        Connection con = cce.getConnection();
	        JPCont.getPBIService().Failed(cid.intValue(), con.getAddress().getName());
	      }
      }
 	  
    } catch (Exception e) {
	  Console.Instance().add(e.toString());
    }
  }

}
