/*
 * Receives batches of address events and logs each one to the facility log, and also to the
 * console in debug mode at detailed level.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;

import com.cisco.jtapi.extensions.CiscoAddressObserver;

import javax.telephony.events.AddrEv;

/**
 * This Class processes Address events.
 */

public class MyAddressObserver implements CiscoAddressObserver, JPbiDefs {

	/* handle address event */
	public void addressChangedEvent(AddrEv[] eventList) {
		for (int i = 0; i < eventList.length; i++) {
			// The console line appears only when the console level is LOGL_DETAILED (0) or lower.
			if (JPbiMain.showDebugWindow
					&& Console.Instance().getLogLevel() <= LOGL_DETAILED)
				Console.Instance().add(
						"AddrEv[" + i + "]: (" + eventList[i].getAddress()
								+ ") " + eventList[i]);
			// Raises the facility to detailed for this one line, then sets it to LOGL_INFO
			// whatever level it had before.
			JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);
			JEosBswIF.PrintLog("AddrEv[" + i + "]: ("
					+ eventList[i].getAddress() + ") " + eventList[i],
					JPbiMain.facility);
			JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
		}
	}//addressChangedEvent() 

} // class MyAddressObserver
