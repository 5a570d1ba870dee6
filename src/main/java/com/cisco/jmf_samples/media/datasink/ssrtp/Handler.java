/*
 * Streams audio as RTP-style UDP datagrams to a host and port parsed from the output locator,
 * serving as a JMF data sink. start builds a timer thread that signals a shared CountedCondition
 * once per packet interval. It also builds a sender thread that fills 12-byte-header packets from
 * the pushed input stream or a raw byte array, and waits on that condition with its packet number
 * before each send. A WaitObj flag pauses the sender, which then sends filler packets; end of data
 * raises that flag itself and reports end of stream to the single listener, and continuePlayFile
 * resumes. In recorder mode nothing is sent, and when input ends the captured bytes are written to
 * a .ulaw file derived from the recording URL.
 */
package com.cisco.jmf_samples.media.datasink.ssrtp;

import JPBI.Console;
import JPBI.JPCont;
import JPBI.JPbiMain;

import JavaUtils.eos.JEosBswIF;

import com.cisco.cti.util.CountedCondition;
import com.cisco.jmf_samples.SocketControl;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.StringTokenizer;

import javax.media.Buffer;
import javax.media.DataSink;
import javax.media.MediaLocator;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * Both worker threads read destAddress, destPort and millisecondPacketSize from here, and the
 * sender also uses sock, the sources and the pause flag. These must be configured, and open must
 * have created sock, before start.
 */
public class Handler implements DataSink {
    PushBufferDataSource dataSource = null;
    PushBufferStream inputStream = null;
    MediaLocator outputLocator;
    DatagramSocket sock;
    String contentType = "";
    InetAddress destAddress;
    int destPort;
    InetAddress srcAddress;
    int srcPort;
    SendThread sendThread;
    TimerThread timerThread;
    /**
     * Set only through the socket control. Until then it is 0, which gives an empty payload and a
     * timer that signals without ever waiting.
     */
    int millisecondPacketSize;
    /**
     * Recreated on each start, so the timer's signals and the sender's packet numbers both count
     * from zero.
     */
    CountedCondition sendCondition;
    /**
     * Bytes per millisecond of audio. Multiplied by millisecondPacketSize, it gives both the
     * payload size and the header timestamp step, so 20 ms yields 160 bytes.
     */
    int SAMPLE_SIZE = 8;
 
    /**
     * In recorder mode this keys the JPCont maps and, with its last four characters removed, names
     * the .ulaw output file.
     */
    URL rec_url;
     
    // object to keep track of state within thread run method
    public WaitObj wait_obj = new WaitObj();

    /**
     * When true, the sender reads and stores data but sends no packets, and it stops at end of
     * input instead of pausing.
     */
    boolean recorder_mode = false;

    /**
     * Shared across sender runs and sized once, from the packet size in effect when the first
     * sender ran.
     */
    byte[] dead_packet = null;
     
    /**
     * Receives every buffer read from the pushed stream while recorder_mode is on.
     */
    ByteArrayOutputStream byte_array = null;	
    /**
     * Holds the pause flag. The sender tests it between copy steps, and callers change it under
     * this object's monitor.
     */
    class WaitObj {
        public boolean thread_should_wait = false;
         
         
        /**
         * Fires EndOfStreamEvent only if the flag is set at the moment of the call, so the sender
         * can call it freely during playback. A listener exception, including the one raised when
         * no listener is registered, is printed and swallowed so the sender keeps running.
         */
        public void checkState() {
   										 	boolean end_event_stream=false;
            synchronized(this) { 
              if (thread_should_wait == true) {
              end_event_stream=true;
            }
 
            }
            // Notify the upper layers that end of stream has been reached.
            try {
                if(end_event_stream == true) {
                	    datasink_listener.dataSinkUpdate(
												new EndOfStreamEvent(Handler.this));
               }
          
           } catch (Exception e) {
						System.out.println(e.toString()+"in wait obj");
						e.printStackTrace();
         }
        }
        /**
         * The sender notices the flag between copy steps, and from its next outer pass it sends
         * filler packets instead of data.
         */
        public void waitThread() {
            thread_should_wait = true;
        }
         
        /**
         * On its next outer pass the sender resumes data packets, first using any input still
         * buffered and then reading fresh input.
         */
        public void wakeThread() {
            synchronized(this) {
                thread_should_wait = false;
            }
        }        
    }
     
  /**
     * Add the listener for the data sink
     */
    public void addDataSinkListener(DataSinkListener l) {
        // Only one listener is kept, so a second call replaces the first.
        datasink_listener = l;
    }
     
    /**
     * Remove the listener for the data sink
     */
    public void removeDataSinkListener(DataSinkListener l) {
        // Clears the listener whatever l is.
        datasink_listener = null;
    }
        
    // Our distribution packet timer thread.
    static class TimerThread extends Thread {
        byte addr[];
        final String name;
        boolean started;
        private final Handler handler;
			
        TimerThread(Handler handler) {
            this.handler = handler;
            // Requires setOutputLocator to have set destAddress; the name embeds the first four
            // address bytes and the port.
            addr = handler.destAddress.getAddress();
            name = "SSRTPTimer ["+addr[0]+"."+addr[1]+"."+addr[2]+"."+addr[3]+
                ":"+handler.destPort+"]";
            started = true;
        }
			
        public void run() {
            // Each deadline is measured from the previous deadline, not from the time the thread
            // woke, so late wakeups do not accumulate. For 20 ms the deadlines are start+20,
            // start+40, and so on.
            long destTime = System.currentTimeMillis();
            while (this.started) {
                // Signals at the start of each interval, before sleeping, so the first signal
                // comes as soon as the thread runs.
                handler.sendCondition.set();
                destTime += handler.millisecondPacketSize;
                synchronized (this) {
                    while (started) {
                        try {
                            long curTime = System.currentTimeMillis();
                            if (curTime >= destTime)
                                break;
                            long waitTime = destTime - curTime;
                            // wait releases this monitor so shutdown can take it. Nothing notifies
                            // this thread, so a shutdown takes effect when the current timed wait
                            // expires.
                            wait(waitTime);
                        } catch (InterruptedException e) {
                        }
							}
						}
					}
				}
			
        /**
         * join waits on this same thread object and so releases the monitor, letting run re-check
         * started after its timed wait. The join gives up after 2000 ms.
         */
        void shutdown() {
            synchronized (this) {
                if (started) {
                    started = false;
                    try {
                        join(2000);
                    } catch (Exception e) {
                    }
                }
            }
        }
			
        public String toString() {
            return name;
        }
    }
	
    // Our distribution packet sending thread.
    static class SendThread extends Thread {
        byte addr[];
        final String name;
        boolean started;
        short sequenceNumber;
        int timestamp;
        int ssrc;
        /**
         * Becomes the header sequence number and is the count passed to waitForCount; it is
         * incremented only when a packet is sent.
         */
        int nextPacket;
        /**
         * For a byte-array source, false means the array has not been handed out yet and true
         * means the next read reports end of data.
         */
        public boolean done_once;
        private final Handler handler;

			
        SendThread(Handler handler) {
            this.handler = handler;
            addr = this.handler.destAddress.getAddress();
				
            name = "SSRTPSender ["+addr[0]+"."+addr[1]+"."+addr[2]+"."+addr[3]+
                ":"+this.handler.destPort+"]";
            started = true;
            sequenceNumber = 0;
            timestamp = 0;
            ssrc = 0x1234;
            nextPacket = 0;
            done_once = false;
        }
			
			
        /**
         * Byte 0 of 0x80 marks RTP version 2, while byte 1 and the SSRC bytes 8 to 11 stay zero.
         * The sequence number is the low 16 bits of nextPacket, so 300 gives 0x01 0x2C. The
         * timestamp is written big-endian and advances by one payload's byte count on every call,
         * even when the packet is never sent, as in recorder mode.
         */
        byte[] getNextHeader() {
            byte initialHeader[] = new byte[headerLength()];
            /* setup the initial header */

            initialHeader[0] = -128;

            initialHeader[2] = (byte)(nextPacket >> 8);   // high order
            initialHeader[3] = (byte)nextPacket;          // low order

            initialHeader[4] = (byte)(timestamp >> 24);
            initialHeader[5] = (byte)(timestamp >> 16);
            initialHeader[6] = (byte)(timestamp >> 8);
            initialHeader[7] = (byte)timestamp;

           timestamp += handler.millisecondPacketSize * handler.SAMPLE_SIZE;

     			return initialHeader;
				}
			
        final int headerLength() {
            return 12;
        }
			
        /*
         * This is the heart and soul of the send thread.  We continuously read data
         * from the DataSource and create UDP packets to send to our destination.
         * We go until we are shutdown or run out of data.
         */
			
        public void run() {
            
            // Size of our payload data (audio sample).
            int payloadSize = handler.millisecondPacketSize * handler.SAMPLE_SIZE;

            // Get a buffer for our DataSource read operations.
            Buffer buf = new Buffer();

            // Space for our outgoing packet.
            byte pktBuf[] = new byte[headerLength() + payloadSize];
			 
            // pktOffset is the full packet length and serves as the fill target, while offset
            // tracks how much of pktBuf is filled.
            int pktOffset = pktBuf.length;
            // The unconsumed part of data runs from dataOffset up to dataLength, which is an end
            // index rather than a count.
            byte data[] = null;
            int dataOffset = 0;
            int dataLength = 0;
            int offset = 0;
            int length = 0;
            boolean reached_current_end = false;
             
            // filler packet sent while playback is paused
            if (handler.dead_packet == null) {
                handler.dead_packet = new byte[headerLength() + payloadSize];
                for (int i=0; i< handler.dead_packet.length; i++) {
                    handler.dead_packet[i] = (byte)255;
                }
            }                        
								
            // Each outer pass prepares one packet, either data copied from input until the packet
            // is full, or a filler packet while paused.
            while (true) {
                /*
                 * Prefill our buffer with a RTP header.
                 */
					 
                byte header[] = getNextHeader();
                // The header fills bytes 0 to 11, so the payload starts at offset 12.
                System.arraycopy(header, 0, pktBuf, 0, header.length);
                offset = header.length;
                try {
                    // A pause that arrives mid-fill ends the inner loop with a partly filled
                    // packet. That packet is never sent, because the next pass rewrites the
                    // header, but the unread input stays buffered for after resume.
                    if (!handler.wait_obj.thread_should_wait && started) {
                         
                        /*
                         * Process one at a time from existing buffer (data) into our output buffer.
                         */
						
                        while (started && (offset < pktOffset && handler.wait_obj.thread_should_wait == false)) {
						    
                            /* do we have data in old buffer? */
						      
                            if (dataOffset < dataLength) {
                                // we have some data, and it doesn't go over the
                                // end of the our outgoing packet!
							
                                if ((length = dataLength - dataOffset) > pktOffset - offset) {
                                    // Copies at most the space left in the packet. For example,
                                    // 400 buffered bytes into a 160-byte payload fill this packet
                                    // and leave 240 bytes for later passes.
                                    length = pktOffset - offset;
							    }
							    System.arraycopy(data, dataOffset, pktBuf, offset, length);
                                        
							    dataOffset += length;
							    offset += length;
							    // Outside recorder mode a full packet is sent. In recorder mode it
							    // is simply overwritten on the next pass.
							    if (offset == pktOffset && !handler.recorder_mode && started) {
							        // Send this packet over the network.  First though, make
							        // sure that we are not supposed to be delaying.
                                    // Waits on the timer's pacing with this packet's number before
                                    // sending.
                                    handler.sendCondition.waitForCount(nextPacket++);
							        handler.sock.send
                                        (new DatagramPacket(pktBuf, pktBuf.length,
                                                            handler.destAddress, handler.destPort));
                                    
                                     // If a pause was requested by the time the packet went out,
                                     // the rest of the current buffer is discarded so that
                                     // resuming starts on fresh input.
                                     if (handler.wait_obj.thread_should_wait == true ) {
                                        handler.wait_obj.checkState();
                                        dataOffset = dataLength;
                                     }
                                }
								  
                            } else if(started) {
                                // We need to read new data from our input source.

                                synchronized(handler.wait_obj) {
                                    
                                    // A pause that lands between the loop test and here drops the
                                    // byte-array source. Later reads then come from inputStream
                                    // until SetNewDatasource(byte[]) runs again.
                                    if (handler.wait_obj.thread_should_wait == true) {
                                     
                                        handler.using_byte_stream = false;
                                        done_once = false;
                                    }
                                }
                                
                                // Reports end of stream only if the flag is set at this point.
                                handler.wait_obj.checkState();
                                     
                                if (started ) {
                                    
                                    if (handler.using_byte_stream == false) {
			               // An end-of-media buffer marks the end of this source's data.
			               handler.inputStream.read(buf);
                                        
	                                    if (!buf.isEOM()) {
                                     
                                            reached_current_end = false;
                                            data = (byte[])buf.getData();
	   
                                            if (handler.recorder_mode) {
                                                 
                                                // Requires SetByteArray to have been called before
                                                // recording. Only the buffer's valid region is kept.
                                                handler.byte_array.write(data, buf.getOffset(), buf.getLength());
  	                                    	
                                            }        
                                            // Grab our new pointers into data.
                                            dataOffset = buf.getOffset();
                                            // For example, an offset of 4 and a length of 160 give
                                            // an end index of 164.
                                            dataLength = dataOffset + buf.getLength();
                                        }
                                        else {
                                            reached_current_end = true;
                                        }
                                    }
                                    else {
                                         
                                        // The whole array is delivered in one step. The next read
                                        // reports end and clears done_once, so after
                                        // continuePlayFile the same array plays again from the
                                        // start.
                                        if (done_once == false) {
                                            reached_current_end = false;
                                            data = handler.byte_stream;
                                            dataOffset = 0;
                                            dataLength = data.length;
                                            done_once = true;
                                        }
                                        else {
                                            done_once = false;
                                            reached_current_end = true;
                                        }
                                    }
								                
                                    // At end of data, a partly filled last packet is sent as it
                                    // is, then playback pauses. That reports end of stream and
                                    // switches to filler packets until continuePlayFile. In
                                    // recorder mode the loop stops and the file is written below.
                                    if (reached_current_end == true) {
                                         if (handler.recorder_mode == false) {  
                                            // The last packet is sent only if it holds payload,
                                            // and only up to offset; 100 leftover bytes give a
                                            // 112-byte datagram.
                                            if (offset > headerLength()) {
                                                handler.sendCondition.waitForCount(nextPacket++);
                                                handler.sock.send(new DatagramPacket(pktBuf, offset, handler.destAddress, handler.destPort));
                                            }
                                            synchronized(handler.wait_obj) {
                                               
                                                handler.wait_obj.waitThread();
                                            }
                                                    
                                            handler.wait_obj.checkState();
 	                                }
		                        else {
                                            // In recorder mode the thread ends here and goes on to
                                            // write the file below.
                                            started = false;
                                        }
                                    }
								        
                                    // Goes back to the fill test. After a pause that test fails,
                                    // so control returns to the outer loop, which sends filler.
                                    continue;
                                }
                            }
						  
						   
						  
                        }
										 
                    } else {
							 
                        // We are paused or have reached the end of our data.  We don't
                        // send any more data, but keep sending filler packets with a fresh header.
							
                        if (started) {
					  
                            // Only the header of the shared filler is rewritten, so sequence
                            // numbers and timestamps keep advancing while the payload stays at
                            // 255.
                            System.arraycopy(header, 0, handler.dead_packet, 0, header.length);	 
							     
                            // Send this packet over the network.  First though, make
                            // sure that we are supposed to be delaying.
						
                            handler.sendCondition.waitForCount(nextPacket++);
							     
                            handler.sock.send(new DatagramPacket(handler.dead_packet,
																																							handler.dead_packet.length,
																																							handler.destAddress, handler.destPort));
                        }
                    }
                } catch (Exception e) {
						    // Any failure ends the thread, such as a send on a socket that close
						    // has shut. The end-of-stream event below still fires.
						    started = false;
                }
				 
                if (!started) {
                    break;
                }
													
            }
            /* In recorder mode, write the .ulaw file with the size and date of the
               wave file prepended.  Then send an end of stream event to upper layers.
            */
             if (handler.recorder_mode == true){
                Console.Instance().add("FINISHED RECORDING THE FILE "+handler.rec_url.toString());
                JEosBswIF.PrintLog("FINISHED RECORDING THE FILE "+handler.rec_url.toString(), JPbiMain.facility);
   
                FileOutputStream saved_file = null;
                // The file data comes from the JPCont map entry keyed by rec_url, not from
                // byte_array. That data is also published as a byte array, and the URL is marked
                // complete, before the file is written.
                ByteArrayOutputStream bostream = 
                           (ByteArrayOutputStream)JPCont.wave_output_streams.get(handler.rec_url);
         
                JPCont.wave_output_streams_complete.put(handler.rec_url, handler.rec_url);
                JPCont.wave_output_byte_streams.put(handler.rec_url, bostream.toByteArray());
                 
                // Strips a four-character extension, so /rec/call.wav becomes /rec/call.ulaw.
                String file_name = handler.rec_url.getFile().substring(0, handler.rec_url.getFile().length()-4);
                file_name += ".ulaw";
         
                 
                try {
                    Console.Instance().add("NOW CREATING THE FILE "+file_name);
                    JEosBswIF.PrintLog("NOW CREATING THE FILE "+file_name, JPbiMain.facility);
                     
                    // The output file is created before the wave file is checked, so a missing or
                    // empty wave file leaves an empty .ulaw file behind.
                    saved_file = new FileOutputStream(file_name);
                     
                    File wave_file = new File(handler.rec_url.getFile());
                    if (wave_file != null  && wave_file.length() > 0) {
                        Console.Instance().add("INPUT STREAM WAS NOT NULL");
                        JEosBswIF.PrintLog("INPUT STREAM WAS NOT NULL", JPbiMain.facility);
     
                         // Each prefix field is one length byte followed by digit characters. A
                         // 48000-byte wave file gives 5 and then "48000"; the modified time in
                         // epoch milliseconds is written the same way, followed by the audio
                         // bytes.
                         String file_size = Integer.toString((int)wave_file.length());
                         byte[] file_size_byte = file_size.getBytes();
             
                         saved_file.write(file_size_byte.length);
                         saved_file.write(file_size_byte);
                          
                         String file_date_str = Long.toString(wave_file.lastModified());
                          
                         byte[] file_date_byte = file_date_str.getBytes();
                          
                         saved_file.write(file_date_byte.length);
                         saved_file.write(file_date_byte);
                          
                         saved_file.write(bostream.toByteArray());
                         saved_file.close();
     
                         saved_file = null;
    			   
                    }
                    else {
                         Console.Instance().add("INPUT STREAM WAS NULL!!!");
                        JEosBswIF.PrintLog("INPUT STREAM WAS NULL!!!", JPbiMain.facility);
                    }
                    
                } catch (Exception e) { System.out.println(e.toString());}
                // Closed here when the wave file was missing or empty, or a write failed.
                try { if (saved_file != null) saved_file.close(); } catch (IOException e) {}
                
                
             }
             // Sent once the loop ends, in either mode, including after a failure or a stop.
             handler.datasink_listener.dataSinkUpdate
                        (new EndOfStreamEvent(handler)); 
                 
        }
        /**
         * started is checked both outside and inside the lock, so repeated calls do nothing.
         * Clearing the pause flag means a later start on this handler begins with data rather than
         * filler. join gives up after 2000 ms.
         */
        void shutdown() {
            if (started) {
                synchronized (this) {
                    if (started) {
                        started = false;
                        handler.continuePlayFile();
                        try {
                            join(2000);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
			
        public String toString() {
            return name;
        }
    }
    

    /**
     * Called by the sender's shutdown as well as by callers that resume after a pause or after end
     * of stream.
     */
    public void continuePlayFile() {
        wait_obj.wakeThread();
    }
     
    // allows for outside classes to pause the output stream
    public void pausePlayOfFile() {
        synchronized(wait_obj) {
            wait_obj.waitThread();
        }     
    }
                
    //    interface needed to set a new datasource
    public void SetNewDatasource(DataSource source) {
        // Switches back to the pushed-stream path and, as setSource does, uses only the first
        // stream. The byte array is kept but ignored until the byte-array overload runs again.
        Console.Instance().add("SETTING NEW DATASOURCE WITH PROCESSOR STREAM");
        JEosBswIF.PrintLog("SETTING NEW DATASOURCE WITH PROCESSOR STREAM", JPbiMain.facility);
  		using_byte_stream = false;
        dataSource = (PushBufferDataSource)source;
			inputStream = dataSource.getStreams()[0];	
    }
    
    // interface needed to set a new datasource for use with raw bytes
    // of a .ulaw file.
    boolean using_byte_stream = false;
    byte[] byte_stream = null;
    /**
     * stream must not be null. Resetting done_once makes the next read hand out the whole new
     * array.
     */
    public void SetNewDatasource(byte[] stream) {
         Console.Instance().add("SETTING NEW DATASOURCE WITH BYTE STREAM OF LENGTH "+stream.length);
         JEosBswIF.PrintLog("SETTING NEW DATASOURCE WITH BYTE STREAM OF LENGTH "+stream.length, JPbiMain.facility);
        using_byte_stream = true;
         
        byte_stream = stream;  
         
        if (sendThread != null) {
            sendThread.done_once =false;
        }
    }
     
    public void start() {
    
    // Both thread constructors read destAddress, so a destination must already be parsed. The
    // sender is started before the timer.
    sendCondition = new CountedCondition();
		
        timerThread = new TimerThread(this);
    sendThread  = new SendThread(this);
		
    sendThread.start();
    timerThread.start();
    }

    DataSinkListener datasink_listener;
    public void SetByteArray(ByteArrayOutputStream array) {
        byte_array = array;
    }
	
    public void setOutputLocator(MediaLocator locator) {
			
        StringTokenizer tok = new StringTokenizer(locator.getRemainder(), "/:");
			
        if (tok.countTokens() < 2) {
            return;
        }
			
        outputLocator = locator;
			
        try {
            String nextTok = tok.nextToken();
            this.destAddress = InetAddress.getByName(nextTok);
            nextTok = tok.nextToken();
            this.destPort = Integer.parseInt(nextTok);
        } catch (Exception e) {
            destAddress = null;
            destPort = 0;
            return;
        }
			
        contentType = "audio";
    }
	
    public String getContentType() {
        return contentType;
    }
     
    public void SetUrl(URL url) {
    	rec_url = url;
    }
	
    public MediaLocator getOutputLocator() {
        return outputLocator;
    }
	
    public synchronized void open() throws IOException {
        // Binds to srcPort and srcAddress only when an address has been set. A port on its own is
        // ignored, and the socket then gets an ephemeral port on the wildcard address.
        if (srcAddress != null)
            sock = new DatagramSocket(srcPort, srcAddress);
        else
            sock = new DatagramSocket();
    }
	
    public synchronized void stop() {
        // The sender is stopped before the timer. Each join is bounded at 2000 ms, so either
        // thread may still be running when this returns.
        sendThread.shutdown();
        sendThread = null;
        timerThread.shutdown();
        timerThread = null;
    }
     
    public void SetRecorderMode(boolean mode) {
        recorder_mode = mode;
    }
     
    public void setSource(DataSource source) {
        dataSource = (PushBufferDataSource)source;
        inputStream = dataSource.getStreams()[0];
    }
	
    public void close() {
        if (sock != null) {
            sock.close();
            sock = null;
        }
    }
	
    public Object[] getControls() {
        // Each call returns a new control object, but every one of them reads and writes this
        // handler's fields, so they are interchangeable.
        return new Object[] { new SocketControlImpl() };
    }
	
    public Object getControl(String name) {
        // Matches only the exact name "SocketControl".
        if (name.equals("SocketControl"))
            return new SocketControlImpl();
        else
            return null;
    }
	
    class SocketControlImpl implements SocketControl {
        public Component getControlComponent() {
            return null;
        }
			
        public void setAddress(InetAddress address) {
            srcAddress = address;
        }
			
        public InetAddress getAddress() {
            return srcAddress;
        }
			
        public void setPort(int port) {
            srcPort = port;
        }
			
        public int getPort() {
            return srcPort;
        }
			
        public void setMillisecondPacketSize(int millisecondPacketSize) {
            // The sender fixes its packet buffer size when it starts running, while the timer
            // interval and the timestamp step read the current value each time.
            Handler.this.millisecondPacketSize = millisecondPacketSize;
        }
			
        public int getMillisecondPacketSize() {
            return Handler.this.millisecondPacketSize;
        }
    }
}
