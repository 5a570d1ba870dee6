/*
 * An event that carries an int id along with its source, returned by getID.
 */
package com.cisco.jmf_samples;

import java.util.EventObject;

public class CiscoRTPTerminatorEvent extends EventObject {

	private int id;

	public CiscoRTPTerminatorEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
