/*
 * Plays audio prompts to a call over RTP and reports to the PBI service when each play ends.
 * setAddress binds the address's media terminal to an RTP terminator, and that terminator then
 * reports output start and stop here. CallEstablished enables playing. playFile stores the
 * requested path and plays at once if output is already running; otherwise outputStarted plays it
 * later. Audio bytes are cached in JPCont tables keyed by file URL and checked against a .ulaw
 * sidecar file and the wave file's size and modification time. The playfileendedsent flag lets at
 * most one PlayFileEnded go out per play attempt, and DTMF digits are forwarded to the service.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.util.Queue;
import JavaUtils.util.Util;

import com.cisco.jmf_samples.CiscoRTPTerminator;
import com.cisco.jmf_samples.CiscoRTPTerminatorEvent;
import com.cisco.jmf_samples.CiscoRTPTerminatorListener;
import com.cisco.jmf_samples.FilePlayer;
import com.cisco.jmf_samples.FilePlayerEvent;
import com.cisco.jmf_samples.FilePlayerListener;
import com.cisco.jmf_samples.SimpleFilePlayer;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.telephony.Address;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.events.CallEv;
import javax.telephony.events.CallObservationEndedEv;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.events.MediaTermConnDtmfEv;

/**
 * Fields here are touched from RTP terminator callbacks, file player callbacks, JTAPI call events
 * and the control thread; only outputStopped and CallEstablished share this object's monitor.
 */
public class MyMediaCallObserver extends MyCallObserver implements MediaCallObserver, CiscoRTPTerminatorListener, CallControlCallObserver, JPbiDefs, FilePlayerListener {

  /**
   * Told about each stage of a play: playFileReceived in playFile, outputStartedReceived in
   * outputStarted, and isSafeToPlay then resetCanPlay after a player starts output.
   */
  CanPlay cp = new CanPlay();
  /**
   * Set true in outputStarted and false in outputStopped.
   */
  boolean ok_to_play = false;
  boolean ignore_outputstopped = false;
  boolean playing_for_first_time = true;
  /**
   * Guards every PlayFileEnded call in this class; play() resets it to false, so each play attempt
   * can be reported at most once.
   */
  boolean playfileendedsent = false;
  
  CiscoMediaTerminal m_media_terminal = null;
  
  CiscoRTPTerminator ivrterm = null;
  CiscoRTPOutputProperties myRTPProps = null;
  /**
   * Path of the requested prompt; it is set by playFile and cleared by CallEstablished,
   * outputStopped and CallCleared, so a path never carries over from one call to the next.
   */
  String m_file = null;
  /**
   * Becomes -1 once call observation ends, otherwise holds the id of the call in the latest event;
   * it is the id sent with DTMF digits.
   */
  int curr_call_id = -1;
  /**
   * Reused across plays with new data each time; only stopPlayer sets it back to null.
   */
  FilePlayer current_player = null;
  /**
   * True only between CallEstablished and CallCleared; play() refuses to start while it is false.
   */
  boolean allow_play = false;
  
  public int last_request_id = 0;
  public int last_call_id =0;
  public int last_result = 0;
  /**
   * Set at the very start of play(), even when play() then refuses, so outputStarted does not
   * retry automatically; only CallCleared resets it.
   */
  boolean file_Started_playing = false;
  Hashtable players_table = new Hashtable();
  IVRControlThread my_control_thread = null;
  /**
   * Set when a control thread starts.
   */
  boolean control_thread_is_running = false;

  
public   MyMediaCallObserver () {
    // The terminator exists from construction, so bind and unbind can use it without null checks.
    ivrterm = new CiscoRTPTerminator();
    // Inherited flag set for every instance of this observer.
    running_in_ivr_mode = true;
    }


public void setAddress(Address addr) {
  boolean rc = false;
  // Runs first so m_addr is set before any event or report that uses it.
  super.setAddress(addr);
  
  try {   
    // The first terminal of the address is assumed to be a media terminal; an empty array or a
    // failed cast goes to the catch below, which only logs, and m_media_terminal keeps its earlier
    // value.
    m_media_terminal = (CiscoMediaTerminal)addr.getTerminals()[0];
    
    rc = bind();
    if (!rc) {
    Console.Instance().add("\n\n" + "NB::::--- bind() Failed, Address: " + addr + "\n\n");
    JEosBswIF.PrintLog("NB::::--- bind() Failed, Address: " + addr, JPbiMain.facility);
 
   }
    else {
    Console.Instance().add("\n\n" + "NB::::+++ bind() SUCCESS, Address: " + addr+
                               "\n\n");    
    JEosBswIF.PrintLog("NB::::+++ bind() SUCCESS, Address: " + addr,JPbiMain.facility);
    }
  }
  catch(Exception e) { 
    Util.P("(!) No CiscoMediaTerminal for address: " + addr);
    JEosBswIF.PrintLog("(!) No CiscoMediaTerminal for address: " + addr,JPbiMain.facility);                                                       
  };
}


public boolean bind() {
  boolean rc = false;
  // A terminal that is already registered counts as bound, so a second bind returns true without
  // registering the listener again.
  if (isBound()) { 
     Util.P(m_media_terminal+" allready bounded !");
     JEosBswIF.PrintLog(m_media_terminal+" allready bounded !",JPbiMain.facility);                                                        
    rc = true; // already bounded
  }                                   
  else if (m_media_terminal != null) {
    // Stays false when no media terminal is known.
    rc = ivrterm.bindTerminal(m_media_terminal);
    if ( rc  == true ) {
    // The listener is added only after a successful bind, so RTP events reach this object only for
    // a bound terminal.
    ivrterm.addCiscoRTPTerminatorListener(this);
    }
  }
  return rc;
}
public void unbind()  {
  // Both steps run whether or not a bind ever succeeded.
  ivrterm.unbindTerminal();
  ivrterm.removeCiscoRTPTerminatorListener(this);    
}


  public boolean isBound() {
    if (m_media_terminal != null) {
      // Bound state comes from the terminal's registration, not from a flag kept here.
      return m_media_terminal.isRegistered();
    }
    return false;
  }


CiscoMediaTerminal getMediaTerminal() {
  return m_media_terminal;
}



/*****************************************************************************/
/*  playFile()                                                               */
/*                                                                           */
/*****************************************************************************/
public boolean playFile(String fileName) {

  // Stored first so that outputStarted can play it later if RTP output has not started yet.
  m_file = fileName;
  Console.Instance().add ("playFile called in MyMediaCallObserver");
  JEosBswIF.PrintLog("playFile called in MyMediaCallObserver", JPbiMain.facility);
  cp.playFileReceived();
  // Output properties exist only between outputStarted and outputStopped or CallCleared, so this
  // branch means the RTP stream is already open.
  if(myRTPProps != null) {
  Console.Instance().add("[MyMediaCallObserver playFile()] RTPProps NOT null");
  JEosBswIF.PrintLog("[MyMediaCallObserver playFile()] RTPProps NOT null",JPbiMain.facility);
  return play();
  }
  else {
    Console.Instance().add("[MyMediaCallObserver playFile()] myRTPProps == null");
    JEosBswIF.PrintLog("[MyMediaCallObserver playFile()] myRTPProps == null",JPbiMain.facility);
    // Returns true when playback is only deferred; the real result comes later from outputStarted,
    // which reports PlayFileEnded if play() fails.
    return true;
    }
}


/*****************************************************************************/
/*  private play()                                                           */
/*                                                                           */
/*****************************************************************************/
private boolean play() {
  // Set before the allow_play check on purpose of state tracking: after any call to play(),
  // outputStarted will not start this file again until CallCleared.
  file_Started_playing = true;
  if (allow_play)
    {
    Console.Instance().add ("play called in MyMediaCallObserver");
    JEosBswIF.PrintLog("play called in MyMediaCallObserver",JPbiMain.facility);                                                
    boolean chosen = false;
    if (myRTPProps == null) {
        Console.Instance().add("[MyMediaCallObserver play()]: Cannot playFile: no output RTP properties (null)");
        JEosBswIF.PrintLog("[MyMediaCallObserver play()]: Cannot playFile: no output RTP properties (null)",JPbiMain.facility);
         return false;
    }
  
    if(m_file == null) {
        Console.Instance().add("[MyMediaCallObserver play()]: Cannot playFile: no file available");
        JEosBswIF.PrintLog("[MyMediaCallObserver play()]: Cannot playFile: no file available",JPbiMain.facility);
    	  return false;
    }
    
    // Three outcomes: complete cached bytes are played from memory; a cached buffer that is not
    // marked complete is played from the file path; no cache entry creates a new buffer, plays
    // from the file path and starts a second player to fill the buffer.
    try {
   	  Console.Instance().add("[[MyMediaCallObserver play()]: continue play");
      JEosBswIF.PrintLog("[[MyMediaCallObserver play()]: continue play",JPbiMain.facility);
      boolean byte_array_complete = false;
      boolean found_byte_array = false;
      // The URL is the cache key in every JPCont table; for m_file "/prompts/hello.wav" the key's
      // file part is "/prompts/hello.wav".
      URL cur_url = new URL("file:"+m_file);
      // Snapshot of the output properties, handed to the recorder player at the end of this
      // method.
      CiscoRTPOutputProperties cur_proprts = myRTPProps;
      ByteArrayOutputStream byte_array = null;
      // The lookup and the insertion of a new empty buffer happen under one lock, so later callers
      // for the same URL find that buffer and do not start a second recorder.
      synchronized (JPCont.wave_output_streams) {
      byte_array =  (ByteArrayOutputStream)JPCont.wave_output_streams.get(cur_url);
      // Nothing in memory: try the .ulaw sidecar file on disk before recording.
      if (byte_array == null) { 
        FileInputStream file_input_stream = null;
        try {
        //check existence of ulaw file.
          Console.Instance().add("TRYING TO GET BYTES FROM FILE");
          JEosBswIF.PrintLog("TRYING TO GET BYTES FROM FILE",JPbiMain.facility);
          // Drops the last four characters and appends .ulaw, so "/prompts/hello.wav" gives
          // "/prompts/hello.ulaw"; this assumes a three-letter extension.
          String file_input_name = cur_url.getFile().substring(0, cur_url.getFile().length()-4);
          file_input_name = file_input_name + ".ulaw";
    		  file_input_stream = new FileInputStream(file_input_name); 

            //read size of stream
    		  byte bytes_length_array[] = new byte[1];
          // Sidecar layout: one length byte, that many bytes of the wave size as decimal text, one
          // length byte, that many bytes of the modification time as decimal text, then the audio
          // bytes to the end. For a size of 12345 the file starts with byte 5 then "12345".
          file_input_stream.read(bytes_length_array);
    		  // Java bytes are signed, so a length byte above 127 gives a negative array size; the
    		  // exception is caught below, where the sidecar is closed and treated as unusable.
          int int_byte_length = bytes_length_array[0];
          byte string_bytes [] = new byte[int_byte_length];
    
          
            //read value of stream size
          file_input_stream.read(string_bytes);
          String file_size = new String(string_bytes);


           //read size of date
    		  byte bytes_date_length[] = new byte[1];
          file_input_stream.read(bytes_date_length);
          int int_date_length = bytes_date_length[0];
          byte string_date_bytes [] = new byte[int_date_length];
  
            //read value of date size
          file_input_stream.read(string_date_bytes);
          String file_date = new String(string_date_bytes);
        
          File wave_file = new File(cur_url.getFile());
          // Compared as decimal strings, the same form the sidecar stores.
          String current_file_size = Long.toString(wave_file.length());
          String current_file_date = Long.toString(wave_file.lastModified());
          
          
          // The sidecar is used only when both size and modification time still match the wave
          // file.
          if(current_file_size.equalsIgnoreCase(file_size) && current_file_date.equalsIgnoreCase(file_date)) { //NORMAL BRANCH GET FROM FILE
            //read the file.
    		  byte actual_file[] = new byte[file_input_stream.available()];
          file_input_stream.read(actual_file);
          byte_array = new ByteArrayOutputStream(); 
          byte_array.write(actual_file);
 
            file_input_stream.close();
            // All tables are filled together: completion marker, stream, byte copy for players,
            // and the size and date used for later change checks.
            JPCont.wave_output_streams_complete.put(cur_url, cur_url);
            JPCont.wave_output_streams.put(cur_url, byte_array);
            JPCont.wave_output_byte_streams.put(cur_url, byte_array.toByteArray());
            JPCont.wave_date.remove(cur_url);
            JPCont.wave_size.remove(cur_url);
            JPCont.wave_date.put(cur_url, current_file_date);
            JPCont.wave_size.put(cur_url, current_file_size);          
            Console.Instance().add("GOT BYTES FROM FILE");
            JEosBswIF.PrintLog("GOT BYTES FROM FILE",JPbiMain.facility);
          }
          else { //file was changed since last run. create new ulaw file with new current file size and date
            // A stale sidecar leaves byte_array null, so the recording branch below runs and
            // builds a fresh buffer.
            file_input_stream.close();
            Console.Instance().add("NEW FILE DISCOVERED INSTEAD OF EXISTING ONE. REPLACING OLD FILE.");
            JEosBswIF.PrintLog("NEW FILE DISCOVERED INSTEAD OF EXISTING ONE. REPLACING OLD FILE.",JPbiMain.facility);                                                        
        
            byte_array = null;
            JPCont.wave_output_byte_streams.remove(cur_url);
            JPCont.wave_output_streams.remove(cur_url);
            JPCont.wave_output_streams_complete.remove(cur_url);
          }
          }
    		catch (Exception e) {
    		  // A missing sidecar or a bad header lands here; byte_array is normally still null
    		  // then, so the file is recorded again.
    		  Console.Instance().add(e.toString() + " While opening file");
          // The level is raised to error for this one message and then set back to info.
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);                                                
          JEosBswIF.PrintLog(e.toString() + " While opening file",JPbiMain.facility);                                                
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);                                                        
          try { if (file_input_stream != null) file_input_stream.close(); } catch (Exception ce) {}
          }
  		  }
        else {
        try {
        // A cached buffer exists: it is kept only if the wave file's size and date match those
        // saved with it.
        File wave_file = new File(cur_url.getFile());
          String current_file_size = Long.toString(wave_file.length());
          String current_file_date = Long.toString(wave_file.lastModified());
          String prev_file_size =  (String)JPCont.wave_size.get(cur_url);
          String prev_file_date =  (String)JPCont.wave_date.get(cur_url);
          // If no size or date was saved, equalsIgnoreCase(null) is false and the file counts as
          // changed.
          if(!current_file_size.equalsIgnoreCase(prev_file_size) || !current_file_date.equalsIgnoreCase(prev_file_date)) {
                    Console.Instance().add("THE FILE WAS CHANGED SINCE LAST RUN!!!! CREATING A NEW ULAW FILE");
                    JEosBswIF.PrintLog("THE FILE WAS CHANGED SINCE LAST RUN!!!! CREATING A NEW ULAW FILE",JPbiMain.facility);
                    JPCont.wave_output_streams.remove(cur_url);
            JPCont.wave_output_byte_streams.remove(cur_url);
            JPCont.wave_output_streams_complete.remove(cur_url);
            byte_array = null;
          }
        }
        catch(Exception e) {
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);                                                
          Console.Instance().add(e.toString() + " at start play when trying to get file sizes");
          JEosBswIF.PrintLog(e.toString() + " at start play when trying to get file sizes",JPbiMain.facility);
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
        }
      }
      // The empty buffer is registered at once, without a completion marker, so other calls treat
      // it as still filling; chosen makes this call start the recorder.
      if (byte_array == null) { //no cached stream. record a new one.
        byte_array = new ByteArrayOutputStream();
        JPCont.wave_output_streams.put(cur_url, byte_array);
        File wave_file = new File(cur_url.getFile());

        String current_file_size = Long.toString(wave_file.length());
        String current_file_date = Long.toString(wave_file.lastModified());
        JPCont.wave_date.remove(cur_url);
        JPCont.wave_size.remove(cur_url);
        JPCont.wave_date.put(cur_url, current_file_date);
        JPCont.wave_size.put(cur_url, current_file_size);
        chosen = true;
       }
      else {
        found_byte_array = true;
        // Without an entry in the completion table the buffer counts as still filling, and
        // playback falls back to the file path.
        URL test_url = (URL)JPCont.wave_output_streams_complete.get(cur_url);
        if (test_url != null)
          byte_array_complete = true;      //file is complete
      }
      } //end synchronized
      
      // Cleared before output starts so that this attempt's end can be reported once.
      playfileendedsent = false;
      if(found_byte_array && byte_array_complete) {
          if(found_byte_array && byte_array_complete && (m_file != null)){
              // A new player gets this object as listener once; a reused player only gets new
              // data.
              if (current_player == null) {
                Console.Instance().add("File Player was NULL");
                JEosBswIF.PrintLog("File Player was NULL",JPbiMain.facility);                                                 
                current_player = new  SimpleFilePlayer();
                // The byte-array copy made when the cache entry was filled is played, not the
                // growing stream.
                byte [] byte_stream = (byte []) JPCont.wave_output_byte_streams.get(cur_url);
                current_player.setFile(byte_stream);
                current_player.addFilePlayerListener(this);
              }
              else {
                Console.Instance().add("File Player was NOT NULL");
                JEosBswIF.PrintLog("File Player was NOT NULL",JPbiMain.facility);                                                 
                byte [] byte_stream = (byte []) JPCont.wave_output_byte_streams.get(cur_url);
                current_player.setFile(byte_stream);
              }        
              Console.Instance().add("[MyMediaCallObserver play()]: current_player.startOutput()");
              JEosBswIF.PrintLog("[MyMediaCallObserver play()]: current_player.startOutput()",JPbiMain.facility);                                                 
              current_player.startOutput(myRTPProps);
              cp.isSafeToPlay();
              cp.resetCanPlay(); 
           }   
      }
      else if(m_file != null) {
         // Incomplete or absent cache: the player reads the wave file by path.
         if (current_player == null) {
                Console.Instance().add("File Player was NULL");
                JEosBswIF.PrintLog("File Player was NULL",JPbiMain.facility);                                                 
                current_player = new  SimpleFilePlayer();
                current_player.setFile(m_file);
                
                current_player.addFilePlayerListener(this);
            }
            else {
              Console.Instance().add("File Player was NOT NULL");
              JEosBswIF.PrintLog("File Player was NOT NULL",JPbiMain.facility);                                                 
              current_player.setFile(m_file);
            }
            Console.Instance().add("[MyMediaCallObserver play()]: current_player.startOutput()");
            JEosBswIF.PrintLog("[MyMediaCallObserver play()]: current_player.startOutput()",JPbiMain.facility);                                                 
            current_player.startOutput(myRTPProps);
            current_player.play(); 
            cp.isSafeToPlay();
            cp.resetCanPlay(); 
      }

      // Only the call that created the empty buffer starts a recorder.
      if (chosen == false) {
        return true;
      }
      else {
        Console.Instance().add("THIS FILE WAS CHOSEN FOR RECORDING. STARTING RECORDER NOW.");
        JEosBswIF.PrintLog("THIS FILE WAS CHOSEN FOR RECORDING. STARTING RECORDER NOW.",JPbiMain.facility);  
        SimpleFilePlayer recorder_player;
        // A separate player gets the snapshot properties, the new buffer and the URL; it is not
        // registered as a listener, so its events never lead to PlayFileEnded here.
        recorder_player = new SimpleFilePlayer();
        recorder_player.setFile(cur_url);
        recorder_player.startOutput(cur_proprts,byte_array,cur_url);
        recorder_player.play();       
        return true;
      }
    }
    catch (Exception e) {
        // Any failure, such as a bad URL or a player error, returns false; outputStarted then
        // reports the play as ended.
        Util.P("Media: Cannot playFile: " + e + " " + "\n");
        JEosBswIF.PrintLog("Media: Cannot playFile: " + e + " " + "\n",JPbiMain.facility);                                                 
        e.printStackTrace();
        return false;
    }
  }
  else { //allow_play is false.
     // Returns false without touching any player when no call is established.
     return false; 
  }
}


/*****************************************************************************/
/*  stopFile()                                                               */
/*                                                                           */
/*****************************************************************************/
public void stopFile() {
  // Stops output but keeps the player and its listener; when stopOutput succeeds, nothing is
  // reported here, and the report is left to the stopped callback.
  if(current_player != null) {
    boolean success = current_player.stopOutput();
    if(!success) {
      if (playfileendedsent == false) {
        playfileendedsent = true;
        // When stopping fails, or there is no player, the end is reported here once, guarded by
        // playfileendedsent.
        JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because outputSink was already dead when I got here");
      }
    }
  }
  else {
    if (playfileendedsent == false) {
      playfileendedsent = true;
      JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because player was already dead when I got here");
    }
  }
}

/*****************************************************************************/
/*  stopPlayer()                                                             */
/*                                                                           */
/*****************************************************************************/
public void stopPlayer() {
  // A player that exists but is not playing is only reported as ended and is kept for the next
  // play.
  if((current_player != null) && (current_player.isCurrentlyPlaying() == false) && (!playfileendedsent) ) {
  	playfileendedsent = true;
  	JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because player was already stopped");
  }
  else if (current_player != null) {
   // For an active player, output is stopped, the listener is detached and the player is dropped.
   boolean success = current_player.stopOutputMore();
   if(!success) {
   	 if(!playfileendedsent) {
       playfileendedsent = true;
       JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because outputSink was already dead when I got here");
     }
   }   
   
   // Once the listener is removed, stopped can no longer report the end, so it is reported below
   // if still pending.
   current_player.removeFilePlayerListener(this);
   if(!playfileendedsent) {
      playfileendedsent = true;
      JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because no stop was sent this far");
   }
   // The next play() creates a new player and registers this object again.
   current_player = null;
  }
  else {
   	if(!playfileendedsent) {
    	playfileendedsent = true;
  	  JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because player was already dead when I got here");
  	}
  }
}
/******************************************************************************/
/*  ExcecuteNewControlThread()                                                */
/*                                                                            */
/******************************************************************************/
public void ExcecuteNewControlThread(String file_name, int action) 
{
	Console.Instance().add("CREATING NEW CONTROL THREAD");
	JEosBswIF.PrintLog("CREATING NEW CONTROL THREAD",JPbiMain.facility);

	// A new thread is built for every request; the reference kept here is the one that
	// outputStopped later asks to quit.
	my_control_thread = new IVRControlThread(this,file_name,action);
	control_thread_is_running = true;
	my_control_thread.start();
}

/*****************************************************************************/
/*  RTPTerminator Events management                                          */
/*                                                                           */
/*****************************************************************************/
  public void inputStarted(CiscoRTPTerminatorEvent e) {}
  public void inputStopped(CiscoRTPTerminatorEvent e) {}
  
  /**
   * The terminator reports that the RTP output stream is open; the output properties needed by
   * every player are taken from it here.
   */
  public void outputStarted(CiscoRTPTerminatorEvent e) {
    cp.outputStartedReceived();        
    myRTPProps = ((CiscoRTPTerminator)e.getSource()).getOutputProperties();
    JPCont.opstart++;
    ok_to_play = true;
    // Covers a playFile that arrived before output started: play now, unless play() was already
    // tried in this call.
    if ((m_file != null) && (!file_Started_playing)) {
      Console.Instance().add("@@==== MyMediaCallObserver.outputStarted calling PLAY with file: " + m_file);
      JEosBswIF.PrintLog("@@==== MyMediaCallObserver.outputStarted calling PLAY with file: " + m_file,JPbiMain.facility);                                                        
      // A failed deferred play is reported as ended at once, since no player event will follow.
      if (play() == false) {
        if(!playfileendedsent) {
      
      		playfileendedsent = true;
      		JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(), "Because play failed");
      	}
      }
    }
    else {
      Console.Instance().add("\n\n@@==== MyMediaCallObserver.outputStarted with NULL m_file");
      JEosBswIF.PrintLog("@@==== MyMediaCallObserver.outputStarted with NULL m_file",JPbiMain.facility);                                                        
    }   
  }

  /**
   * Shares the monitor with CallEstablished; it quits the control thread, drops queued IVR events
   * for this address, clears the output properties and file, then stops any player.
   */
  public synchronized void outputStopped(CiscoRTPTerminatorEvent e)
   { 
   	my_control_thread.quitThread();
   	
   	//clear events queue, in case there is some remaining event
   	Queue m_queue = (Queue)JPCont.IVR_events_queue.get(m_addr.toString());
   	 
   	// Events still queued for this address are dropped so they are not consumed after the stream
   	// closed.
   	if(m_queue != null) {m_queue.clear();}   //some events may be waiting
   	                                       //to be consumed by the phone.
    ok_to_play = false;
    Console.Instance().add("@@==== MyMediaCallObserver.outputStopped", LOGL_DETAILED);
    Console.Instance().add("@@=== Thread: " + Thread.currentThread().getName() + " Active count: " + Thread.activeCount(), LOGL_DETAILED);
    Console.Instance().add("\n",LOGL_DETAILED);
    // The level is switched to detailed for one message and then back to info.
    JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);                                                
    JEosBswIF.PrintLog("@@==== MyMediaCallObserver.outputStopped" + "\n" + "@@=== Thread: " + Thread.currentThread().getName() + " Active count: " + Thread.activeCount(),JPbiMain.facility);                                                
    JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);                                                        

    // With no properties, a later playFile only stores the path and waits for the next
    // outputStarted.
    myRTPProps = null;
    JPCont.opstop++;

    m_file = null;

    if(current_player != null) {
      try {
    	  // stopPlayer reports the end if it has not already been reported for this play.
    	  stopPlayer();
      }
      catch (Exception ex) {
        System.out.println(ex.toString() + " outputstopped in mymediacallobserver");
      }
    }
   }

   /**
    * Of the player events, only started and stopped act; started only logs.
    */
   public void notReady(FilePlayerEvent e) {}
  public void ready (FilePlayerEvent e) {}
  public void started (FilePlayerEvent e) 
  {
    Console.Instance().add("@@==== Player started", LOGL_DETAILED);
    Console.Instance().add("@@=== Thread: " + Thread.currentThread().getName() + " Active count: " + Thread.activeCount(), LOGL_DETAILED);
    Console.Instance().add("\n",LOGL_DETAILED);
    JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);                                                
    JEosBswIF.PrintLog("@@==== Player started" + "\n" + "@@=== Thread: " + Thread.currentThread().getName() + " Active count: " + Thread.activeCount(),JPbiMain.facility);                                                
    JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);                                                        


  }

  /**
   * Fires when the player stops; it updates the shared stopped counter, logs all JPCont counters,
   * and reports the natural end unless a stop path already did.
   */
  public void stopped (FilePlayerEvent e) 
  {     
    Console.Instance().add("@@==== Player stopped", LOGL_DETAILED);
    Console.Instance().add("@@=== Thread: " + Thread.currentThread().getName() + " Active count: " + Thread.activeCount(), LOGL_DETAILED);
    Console.Instance().add("\n",LOGL_DETAILED);
    JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_DETAILED);                                                
    JEosBswIF.PrintLog("@@==== Player stopped" + "\n" + "@@=== Thread: " + Thread.currentThread().getName() + " Active count: " + Thread.activeCount(),JPbiMain.facility);                                                
    JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);                                                        
    
    JPCont.player_stopped_t++;
    Console.Instance().add("********************player started " + JPCont.player_started_t + " times and stopped "
   +JPCont.player_stopped_t + " times********************");
   Console.Instance().add("********************datasink stop called " + JPCont.datasink_counter + " times and outputstopped "
   +JPCont.outputstop_counter + " times********************");
   Console.Instance().add("********************media reset in OS " + JPCont.media_time_reset_os + " and in clean "
   +JPCont.media_time_reset_clean + " times********************");
   Console.Instance().add("********************Also the outputsink was slaughtered " + JPCont.outputsinkkilledcounter
   +" times and start/stop is: " + JPCont.opstart + " " + JPCont.opstop);
    JEosBswIF.PrintLog("********************player started " + JPCont.player_started_t + " times and stopped "
   +JPCont.player_stopped_t + " times********************" + "\n" +
   "********************datasink stop called " + JPCont.datasink_counter + " times and outputstopped "
   +JPCont.outputstop_counter + " times********************" + "\n" +
   "********************media reset in OS " + JPCont.media_time_reset_os + " and in clean "
   +JPCont.media_time_reset_clean + " times********************" + "\n" +
   "********************Also the outputsink was slaughtered " + JPCont.outputsinkkilledcounter
   +" times and start/stop is: " + JPCont.opstart + " " + JPCont.opstop,JPbiMain.facility);   
    // Does nothing when stopFile, stopPlayer or a failed play already reported this attempt.
    if(!playfileendedsent)
     	{
       playfileendedsent = true;
       JPCont.getPBIService().PlayFileEnded(0 , m_addr.toString(),"Because File has really ended");
      }
  }
  
  protected void callChangedEvent(CallEv callEvent,int index,int eventListLen) {
    // An ended observation has no call to read an id from, so -1 marks no current call.
    if (callEvent instanceof CallObservationEndedEv) {
      curr_call_id = -1;
    }
    else {
      // The call is assumed to be a CiscoCall for its numeric id.
      curr_call_id = ((CiscoCall)(callEvent.getCall())).getCallID().intValue();
    }


    // Handle MediaTermConnDtmfEv
    if (callEvent instanceof MediaTermConnDtmfEv) {
      char digit = ((MediaTermConnDtmfEv)callEvent).getDtmfDigit();
      JPCont.getPBIService().Digit(curr_call_id,digit,m_addr.toString()); 
      return;
    } 
    // Every other event is handled by the superclass after the call id is updated.
    super.callChangedEvent(callEvent,index,eventListLen);
  }
  
  /**
   * Enables playing for the new call and drops any leftover file and queued events so nothing from
   * the previous call plays; file_Started_playing is not reset here, only in CallCleared.
   */
  public  synchronized void CallEstablished(String addr) {
  	
  	//clear events queue, in case there is some remaining event
   	Queue m_queue = (Queue)JPCont.IVR_events_queue.get(m_addr.toString());
   	if(m_queue != null) {m_queue.clear();}   //some events may be waiting
   	                                       //to be consumed by the phone.
   	 
    Console.Instance().add("CLEARING M_FILE NOW");
    JEosBswIF.PrintLog("CLEARING M_FILE NOW",JPbiMain.facility);  
    allow_play = true;
    m_file = null;

    // A player left from before is stopped and reported as ended.
    if(current_player != null) { 
      stopPlayer();
      System.out.println("This should not have been called");
    }
  }

  /**
   * Resets play state so the next call starts clean: no properties, no file, playing refused, and
   * outputStarted free to auto-play again; it is not synchronized, unlike CallEstablished and
   * outputStopped.
   */
  public void CallCleared() {
  	
  	Queue m_queue = (Queue)JPCont.IVR_events_queue.get(m_addr.toString());
  	if(m_queue != null) {m_queue.clear();}
    
    myRTPProps = null;
    m_file = null;
    allow_play = false;
    file_Started_playing = false;

  } 
}
