/*
 * Callbacks for a FilePlayer's state events, one per FilePlayerEvent state constant.
 */
package com.cisco.jmf_samples;

public interface FilePlayerListener {

	public abstract void notReady(FilePlayerEvent fplayerevent);
	public abstract void ready(FilePlayerEvent fplayerevent);
	public abstract void started(FilePlayerEvent fplayerevent);
	public abstract void stopped(FilePlayerEvent fplayerevent);
}
