/*
 * Binds one Cisco media terminal by registering it at the local host address with G.711
 * capability. It then turns the terminal's RTP input and output start and stop events into
 * CiscoRTPTerminatorEvent notifications for its listeners. An inner observer receives the
 * terminal's event batches and calls the synchronized handlers. Those handlers update the started
 * flags and the current RTP properties, then call fireEvent. Rebinding detaches and silences the
 * previous observer first, so events from the old terminal stop reaching the handlers.
 */
package com.cisco.jmf_samples;

import com.cisco.cti.util.VectorLight;
import com.cisco.jtapi.extensions.CiscoG711MediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPInputProperties;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPInputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStoppedEv;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;

import java.net.InetAddress;
import java.util.Enumeration;

import javax.telephony.events.TermEv;

public final class CiscoRTPTerminator {
	VectorLight listeners = new VectorLight();
	final int PORT_NUM = 1234;
	
	CiscoMediaTerminal terminal;
	TermObserver observer;
	/**
	 * Holds the RTP properties only while that direction is started and is null otherwise.
	 */
	CiscoRTPInputProperties rtpInputInfo;
	CiscoRTPOutputProperties rtpOutputInfo;
	boolean inputStarted;
	boolean outputStarted;

	/**
	 * Returns null until an output-started event has arrived and again after output stops.
	 */
	public CiscoRTPOutputProperties getOutputProperties() {
		return rtpOutputInfo;
	}

	/**
	 * The handlers and fireEvent share four event IDs: 327680 for input started, 327681 for input
	 * stopped, 327682 for output started and 327683 for output stopped.
	 */
	private synchronized void inputStarted(CiscoRTPInputStartedEv ev) {
		rtpInputInfo = ev.getRTPInputProperties();
		inputStarted = true;
		fireEvent(new CiscoRTPTerminatorEvent(this, 327680));
	}

	private synchronized void inputStopped(CiscoRTPInputStoppedEv ev) {
		rtpInputInfo = null;
		inputStarted = false;
		fireEvent(new CiscoRTPTerminatorEvent(this, 327681));
	}

	private synchronized void outputStarted(CiscoRTPOutputStartedEv ev) {
		rtpOutputInfo = ev.getRTPOutputProperties();
		outputStarted = true;
		if( outputStarted == true )
			fireEvent(new CiscoRTPTerminatorEvent(this, 327682));
	}

	private synchronized void outputStopped(CiscoRTPOutputStoppedEv ev) {
		rtpOutputInfo = null;
		outputStarted = false;
		fireEvent(new CiscoRTPTerminatorEvent(this, 327683));
	}

	public boolean bindTerminal(CiscoMediaTerminal term) {
		// remove our observer if we had one here
		if (observer != null) {
			// Setting stopped makes the old observer ignore any batch still being delivered after
			// removal.
			observer.stopped = true;
			terminal.removeObserver(observer);
		}
		terminal = term;

		try {
			observer = new TermObserver();
			terminal.addObserver(observer);

			InetAddress addr = InetAddress.getLocalHost();
						
			// Now register
			if (terminal.isRegistered () == true) {
				// Unregisters first so the register call below runs on a terminal that is not yet
				// registered.
				terminal.unregister ();
			}

			terminal.register( addr,PORT_NUM,new CiscoMediaCapability [] { new CiscoG711MediaCapability() });
		} catch (Throwable t) {
			// Any failure takes the observer off the terminal, leaves both null and returns false.
			System.out.println("Cannot bind " + terminal + ": " + t);
			observer.stopped = true;
			terminal.removeObserver(observer);
			terminal = null;
			observer = null;

			return false;
		}

		return true;
	}

	/**
	 * Must follow a successful bindTerminal, because it uses both terminal and observer. A failed
	 * unregister is only printed, and the observer is still detached.
	 */
	public void unbindTerminal() {
		try {
			terminal.unregister();
		} catch (Throwable t) {
			System.out.println("Cannot unregister: " + t);
		}
		observer.stopped = true;
		terminal.removeObserver(observer);
		terminal = null;
		observer = null;
	}

	/**
	 * Takes this lock and then the listeners lock, the same order the started handlers use through
	 * fireEvent, so the two paths cannot deadlock each other.
	 */
	public synchronized void addCiscoRTPTerminatorListener(CiscoRTPTerminatorListener listener) {
		// The replay happens under the locks that the started events hold from setting their flag
		// through fireEvent, so a new listener does not receive a started event twice.
		synchronized (listeners) {
			listeners.addElement(listener);
			
			// if we have already started the input or output, then we better send
			// this event to the listener
			if( inputStarted) {
				try
				{
					listener.inputStarted(new CiscoRTPTerminatorEvent(this, 327680));
				}
				catch (Throwable t)
				{
				}

			}
			if( outputStarted ) {
				try
				{
					listener.outputStarted(new CiscoRTPTerminatorEvent(this, 327682));
				}
				catch (Throwable t)
				{
				}

			}

		}
	}

	/**
	 * Takes only the listeners lock, so a removal waits for a running delivery to finish.
	 */
	public void removeCiscoRTPTerminatorListener(CiscoRTPTerminatorListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	/**
	 * Each callback's exceptions are swallowed, so a failing listener does not stop delivery to
	 * the listeners after it. An unknown ID reaches no listener.
	 */
	private void fireEvent(CiscoRTPTerminatorEvent event) {
		synchronized (listeners) {
			Enumeration e = listeners.elements();
			while (e.hasMoreElements())
			{
				CiscoRTPTerminatorListener listener = (CiscoRTPTerminatorListener)e.nextElement();
				switch (event.getID()) {
					case 327680:
						try
						{
							listener.inputStarted(event);
						}
						catch (Throwable t)
						{
						}
						break;

					case 327681:
						try
						{
							listener.inputStopped(event);
						}
						catch (Throwable t)
						{
						}
						break;

					case 327682:
						try
						{
							listener.outputStarted(event);
						}
						catch (Throwable t)
						{
						}
						break;

					case 327683:
						try
						{
							listener.outputStopped(event);
						}
						catch (Throwable t)
						{
						}
						break;

					default:
						break;
				}
			}
		}
	}

	private final class TermObserver implements CiscoTerminalObserver {

		/**
		 * Set by the outer class when the observer is detached, and checked at the start of every
		 * batch.
		 */
		public boolean stopped;

		/**
		 * Maps an event ID to a readable name. Any other ID gives a marker prefix followed by the
		 * number.
		 */
		public synchronized String terminalEventChangedName(int ev_id) {
			String str;

			switch (ev_id) {
				case CiscoRTPInputStartedEv.ID:
					str = "CiscoRTPInputStartedEv";
					break;

				case CiscoRTPInputStoppedEv.ID:
					str = "CiscoRTPInputStoppedEv";
					break;

				case CiscoRTPOutputStartedEv.ID:
					str = "CiscoRTPOutputStartedEv";
					break;

				case CiscoRTPOutputStoppedEv.ID:
					str = "CiscoRTPOutputStoppedEv";
					break;

				default:
					str = "^^^^^^^^^^^^^^^^^^^^^^^^Unknown Event " + ev_id;
					break;
			}

			return str;
		}

		/**
		 * Handles a batch in array order, so a start followed by a stop in one batch leaves the
		 * stopped state. IDs other than the four RTP events are skipped.
		 */
		public synchronized void terminalChangedEvent(TermEv events[]) {
			if(stopped == true) {
				return;
			}

			for(int i = 0; i < events.length; i++) {
				TermEv ev = events[i];

				switch (ev.getID()) {
				case CiscoRTPInputStartedEv.ID:
					inputStarted((CiscoRTPInputStartedEv)ev);
					break;

				case CiscoRTPInputStoppedEv.ID:
					inputStopped((CiscoRTPInputStoppedEv)ev);
					break;

				case CiscoRTPOutputStartedEv.ID:
					outputStarted((CiscoRTPOutputStartedEv)ev);
					break;

				case CiscoRTPOutputStoppedEv.ID:
					outputStopped((CiscoRTPOutputStoppedEv)ev);
					break;

				default:
					break;
				}
			}
		}


		private TermObserver() {
			stopped = false;
		}
	}
}
