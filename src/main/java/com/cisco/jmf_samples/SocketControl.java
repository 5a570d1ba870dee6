/*
 * JMF control that a data sink exposes for its destination address, port and packet length in
 * milliseconds.
 */
package com.cisco.jmf_samples;

import java.net.InetAddress;

import javax.media.Control;

public interface SocketControl extends Control
{
   public void setAddress(InetAddress address);
   public InetAddress getAddress();

   public void setPort(int port);
   public int getPort();

   public void setMillisecondPacketSize(int millis);
   public int getMillisecondPacketSize();
}
