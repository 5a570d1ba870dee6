/*
 * Route callback for one route address that forwards each Cisco route request to the PBI service.
 * routeEvent stores the call and its route session in JPCont under the integer call ID, then calls
 * RouteRequest with the caller's name and fills two fields of the ftest panel. The other route
 * events are only logged.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;

import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoRouteSession;

import javax.telephony.Address;
import javax.telephony.callcenter.RouteCallback;
import javax.telephony.callcenter.RouteSession;
import javax.telephony.callcenter.events.ReRouteEvent;
import javax.telephony.callcenter.events.RouteCallbackEndedEvent;
import javax.telephony.callcenter.events.RouteEndEvent;
import javax.telephony.callcenter.events.RouteEvent;
import javax.telephony.callcenter.events.RouteUsedEvent;

class MyRouteCallback implements RouteCallback, JPbiDefs
{
	/**
	 * Route address string given at construction; passed to RouteRequest as the routed address and
	 * shown as the second ftest parameter.
	 */
	String m_routeAddress;
	public MyRouteCallback(String radd)
	{
		m_routeAddress = radd;
	}
	public void routeEvent(RouteEvent event)
	{
		RouteSession session = event.getRouteSession();
		// Only a Cisco session exposes the call and its call ID; other sessions are just logged.
		if (session instanceof CiscoRouteSession)
		{
			CiscoCall call = (CiscoCall)((CiscoRouteSession)session).getCall();
			CiscoCallID cid = call.getCallID();
			// An already cached call for this ID is kept, while the session entry is always
			// overwritten with the newest one.
			if (!JPCont.containsCiscoCall(cid.intValue()))
			{
				JPCont.putCiscoCall(cid.intValue(), call);
			}
			JPCont.route_sessions.put(cid.intValue(), session);
			Address calling = event.getCallingAddress();
			JPCont.getPBIService().RouteRequest(cid.intValue(), m_routeAddress, calling.getName());
			if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
				Console.Instance().add(event.toString() + "  CallID=" + cid.intValue());
			// The facility level is raised to LOGL_DETAILED only for this PrintLog and then set to
			// LOGL_INFO, leaving it at LOGL_INFO afterwards whatever it was before; every handler
			// here follows this pattern.
			JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
			JEosBswIF.PrintLog(event.toString() + "  CallID=" + cid.intValue(), JPbiMain.facility);
			JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
			JPbiMain.ftest.setRepParam(1, "" + cid.intValue());
			JPbiMain.ftest.setRepParam(2, m_routeAddress);
		}
		else
		{
			if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
				Console.Instance().add(event.toString());
		}
		// For Cisco sessions this logs the event a second time, without the call ID.
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
		JEosBswIF.PrintLog(event.toString(), JPbiMain.facility);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
	}

	public void reRouteEvent(ReRouteEvent event)
	{
		if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
			Console.Instance().add(event.toString());
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
		JEosBswIF.PrintLog(event.toString(), JPbiMain.facility);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
	}
	
	public void routeUsedEvent(RouteUsedEvent event)
	{
		if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
			Console.Instance().add(event.toString());
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
		JEosBswIF.PrintLog(event.toString(), JPbiMain.facility);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
	}
	
	public void routeEndEvent(RouteEndEvent event)
	{
		if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
			Console.Instance().add(event.toString());
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
		JEosBswIF.PrintLog(event.toString(), JPbiMain.facility);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
	}
	
	public void routeCallbackEndedEvent(RouteCallbackEndedEvent event)
	{
		if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
			Console.Instance().add(event.toString());
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
		JEosBswIF.PrintLog(event.toString(), JPbiMain.facility);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
	}
}
