/*
 * Declares a player that takes audio from a URL, a byte array or a file name and plays it out over
 * an RTP output. It reports its state to registered FilePlayerListener objects.
 */
package com.cisco.jmf_samples;

import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;

import java.net.URL;

public interface FilePlayer {
	/**
	 * The only output format constant declared here, for use with setOutputFormat.
	 */
	public static final int FORMAT_G711 = 0;

	public abstract void addFilePlayerListener(FilePlayerListener filePlayerlistener);

	public abstract void removeFilePlayerListener(FilePlayerListener filePlayerlistener);

	public abstract void setOutputFormat(int format);

	public abstract int getOutputFormat();

	public abstract void setFile(URL url);

	public abstract void setFile(byte data[]);

	public abstract void setFile(String fileName);

	public abstract URL getFile();

	public abstract void setAutoPlay(boolean autoPlay);

	public abstract void setGain(float gain);

	public abstract float getGain();

	/**
	 * Takes RTP output properties, such as those that CiscoRTPTerminator.getOutputProperties
	 * returns once output has started.
	 */
	public abstract void startOutput(CiscoRTPOutputProperties outputProperties);

	public abstract boolean stopOutput();

	public abstract boolean stopOutputMore();

	public abstract void play();

	public abstract boolean OutputSinkExists();

	public abstract boolean isCurrentlyPlaying();

	public abstract boolean GetIVRLoopState();

	public abstract void stopplay();
}
