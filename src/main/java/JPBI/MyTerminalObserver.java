/*
 * Terminal observer that only logs: each batch of terminal events is joined into one text, one
 * line per event with its index and terminal, and written to the console and the facility log.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;

import com.cisco.jtapi.extensions.CiscoTerminalObserver;

import javax.telephony.events.TermEv;

public class MyTerminalObserver implements CiscoTerminalObserver, JPbiDefs
{
	public MyTerminalObserver()
	{
	}

	public void terminalChangedEvent(TermEv [] eventList)
	{
		String message_str = "";
		for (int i = 0; i < eventList.length; ++i)
		{
			message_str += "TermEv[" + i + "]" +  "  (" +  eventList[i].getTerminal()  +  ")"  +  ": "  +  eventList[i]  +  "\n";
		}
		if (Console.Instance().getLogLevel() <= LOGL_DETAILED)
			Console.Instance().add(message_str);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
		JEosBswIF.PrintLog(message_str, JPbiMain.facility);
		JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
	}
}
