/*
 * Event carrying one of four FilePlayer state codes. toString names the code, or reports an
 * unknown one.
 */
package com.cisco.jmf_samples;

import java.util.EventObject;

public class FilePlayerEvent extends EventObject {

	private int id;
	/**
	 * These values equal the IDs CiscoRTPTerminator uses for its own events, so the number alone
	 * does not tell the two event kinds apart.
	 */
	public static final int NOTREADY = 327680;
	public static final int READY = 327681;
	public static final int STARTED = 327682;
	public static final int STOPPED = 327683;

	public FilePlayerEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int  getID() {
		return id;
	}

	public String toString() {
		switch (id) {
			case NOTREADY:
				return "FilePlayerEvent.NOTREADY";

			case READY:
				return "FilePlayerEvent.READY";

			case STARTED:
				return "FilePlayerEvent.STARTED";

			case STOPPED:
				return "FilePlayerEvent.STOPPED";
		}
		return "Unknown FilePlayerEvent";
	}
}
