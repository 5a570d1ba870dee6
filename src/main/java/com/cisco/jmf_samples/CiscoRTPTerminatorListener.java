/*
 * Callbacks through which CiscoRTPTerminator reports the RTP input and output of its terminal
 * starting and stopping.
 */
package com.cisco.jmf_samples;

public interface CiscoRTPTerminatorListener {


	void inputStarted(CiscoRTPTerminatorEvent  ev);
	void inputStopped(CiscoRTPTerminatorEvent  ev);

	void outputStarted(CiscoRTPTerminatorEvent ev);
	void outputStopped(CiscoRTPTerminatorEvent ev);
}
