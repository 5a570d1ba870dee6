/*
 * Sends a failure reply for a command request unless the call is marked successful within two
 * seconds. SetTimer records the call as pending (false) and starts a thread that sleeps two
 * seconds and then checks that entry. SetSuccess turns the entry to true, so the thread drops it
 * and sends no reply. CleanObject removes the entry, so the thread finds nothing and sends no
 * reply. A single shared instance is reached through Instance, and its table is read by every
 * timer thread.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;

import java.util.Hashtable;

public class ResponseProtection {
	
	/**
	 * Keyed by call id, not request id. The value is false while the call is pending and true once
	 * it has succeeded.
	 */
	Hashtable requests = new Hashtable();
	static ResponseProtection respprot = null;
	
	public static ResponseProtection Instance(){
		if( respprot == null )
			respprot = new ResponseProtection();
		return respprot;
	}
	
	public void SetSuccess(int call_id){
		Integer c_id = new Integer(call_id);
		Boolean success = new Boolean(true);
		this.requests.remove(c_id);
		this.requests.put(c_id,success);
	}
	
	public void CleanObject(int call_id){
		Integer c_id = new Integer(call_id);
		this.requests.remove(c_id);
	}
	
	public void SetTimer(int request_id, int call_id){
		Integer c_id = new Integer(call_id);
		Boolean success = new Boolean(false);
		this.requests.put(c_id,success);
		ResponseThread rt = new ResponseThread(request_id, call_id);
		rt.start();
	}
	
	// Sends a failure reply if no success was recorded for the call within two seconds
	class ResponseThread extends Thread{
		
		int m_request_id;
		int m_call_id;
		
		ResponseThread(int request_id, int call_id){
			m_request_id = request_id;
			m_call_id = call_id;
		}
		
		public void run(){
			try{
				sleep(2000);
				Boolean success=null;
				success = (Boolean)ResponseProtection.this.requests.get(new Integer(m_call_id));
				// A null entry means CleanObject already ran, so no reply is sent.
				if( success != null ){
					if( success.booleanValue() == false ){
						if(JPCont.getPBIService() != null)
							JPCont.getPBIService().GenCmdReply(m_request_id, JPbiDefs.GCS_FAIL, JPbiDefs.FAIL_ERROR, 0);
					}
					else{
						ResponseProtection.this.requests.remove(new Integer(m_call_id));
					}
				}
			}
			catch(Exception e){
				Console.Instance().add(e.toString());
				JEosBswIF.SetLogLevel(JPbiMain.facility, JPbiDefs.LOGL_ERROR);
				JEosBswIF.PrintLog(e.toString(), JPbiMain.facility);
				JEosBswIF.SetLogLevel(JPbiMain.facility, JPbiDefs.LOGL_INFO);
			}
		}
	}
	
}
