/*
 * Plays a media file or a byte buffer out to a remote endpoint as a G.711 audio stream, or records
 * through the same kind of data sink. setFile builds a JMF Processor from the URL and drives it
 * through Configured, Realized and Prefetched with raw mu-law output. startOutput then feeds the
 * processor's data output into a Handler sink aimed at the remote host and port. The sink is
 * created once and afterwards only has its source swapped. Processor state changes reach waiting
 * threads through stateLock, and sink events come back through dataSinkUpdate into outputStopped.
 * READY, NOTREADY, STARTED and STOPPED events go out to registered listeners through fireEvent.
 */
package com.cisco.jmf_samples;

import JPBI.Console;
import JPBI.JPCont;
import JPBI.JPbiDefs;
import JPBI.JPbiMain;

import JavaUtils.eos.JEosBswIF;

import com.cisco.cti.util.VectorLight;
import com.cisco.jmf_samples.media.datasink.ssrtp.Handler;
import com.cisco.jtapi.extensions.CiscoRTPOutputProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.PackageManager;
import javax.media.Processor;
import javax.media.TransitionEvent;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

public final class SimpleFilePlayer implements FilePlayer, DataSinkListener
{
   public static boolean debug = false;
   /**
    * Set by StateListener when the processor closes; waitForState clears it before each transition
    * and stops waiting once it turns true.
    */
   boolean            failed = false;
   /**
    * Monitor shared by waitForState, which waits on it, and StateListener, which notifies it after
    * every controller event.
    */
   Object             stateLock     = new Object();
   URL                current_file;
   boolean            autoPlay      = false;
   VectorLight        listeners     = new VectorLight();
   /**
    * True from the start of startOutput until output setup fails or the processor closes;
    * addFilePlayerListener uses it to choose which event a new listener gets at once.
    */
   boolean            ready         = false;
   /**
    * Set by play before the processor starts, and again on the Started transition; updateGain does
    * nothing while it is false.
    */
   boolean            started       = false;
   DataSource         mydatasource  = null;
   Date               last_refered_at;
   boolean            currently_in_loop = false;
   boolean            file_set = false;
   boolean            simple_file_player_is_currently_in_play = false;
   /**
    * Only ever set to true in this class, so once the recorder startOutput runs, outputStopped
    * always does the full teardown.
    */
   boolean            recorder_mode  = false;
   /**
    * Chooses whether the sink reads byte_stream or the processor's data output.
    */
   boolean            playing_from_bytes = false;
   byte[]             byte_stream = null;
   Processor          processor     = null;
   StateListener      ctrlistener   = new StateListener();
   AudioFormat        format        = SimpleFilePlayer.G711Format;

   Handler          outputSink;

   /**
    * Kept within 0..1 by setGain; it starts at half level.
    */
   float              gainPercentage = 0.5f;

   public static AudioFormat G711Format;

   static
   {
      // Adding this package to the content prefix list lets JMF's Manager look up protocol and
      // sink classes under it.
      Vector plist = PackageManager.getContentPrefixList();
      plist.addElement("com.cisco.jmf_samples");
      PackageManager.setContentPrefixList(plist);

      // mu-law RTP, 8000 Hz, 8 bits per sample, mono, 8-bit frames carried in byte arrays, which
      // is 8000 × 8 = 64 kbit/s.
      G711Format = new AudioFormat(
         AudioFormat.ULAW_RTP,
         8000,
         8,
         1,
         Format.NOT_SPECIFIED,
         Format.NOT_SPECIFIED,
         8,
         Format.NOT_SPECIFIED,
         Format.byteArray);
   }
	
   /**
    * Every code, known or not, selects G711Format. It is read only when initializeDataSource sets
    * the track format, so it must be called before setFile to take effect.
    */
   public void setOutputFormat(int numFormat)
   {
      switch (numFormat)
      {
         case FORMAT_G711 :
            format = G711Format;
            break;
         default                     :
            format = G711Format;
            break;
      }
   }

   public int getOutputFormat()
   {
      return FORMAT_G711;
   }

   /**
    * Clamps, then applies only on a change; for example, 1.7 becomes 1.0, and if the gain is
    * already 1.0, updateGain is not called.
    */
   public void setGain(float percentage)
   {
      if (percentage < 0.0f)
         percentage = 0.0f;
      else if (percentage > 1.0f)
         percentage = 1.0f;

      if (gainPercentage != percentage)
      {
         gainPercentage = percentage;
         updateGain();
      }
   }
   public float getGain()
   {
      return gainPercentage;
   }

	public boolean isCurrentlyPlaying()
	{
		return simple_file_player_is_currently_in_play;
	}

   public void setAutoPlay(boolean autoPlay)
   {
      this.autoPlay = autoPlay;
   }
   public boolean getAutoPlay()
   {
      return autoPlay;
   }

   /**
    * Prefixes "file:", so "/tmp/a.wav" becomes file:/tmp/a.wav; a malformed URL is ignored and the
    * previous file stays in place.
    */
   public void setFile(String file)
   {
      try
      {
         setFile(new URL("file:" + file));
      }
      catch (MalformedURLException e)
      {
      }
   }

   // must be called before starting output
   public void setFile(URL file)
   {
      Console.Instance().add("SETTING FILE IN PROCESSOR MODE");
      JEosBswIF.PrintLog( "SETTING FILE IN PROCESSOR MODE", JPbiMain.facility );

      playing_from_bytes   = false;

      // Either branch stops the current output and builds a fresh processor for the new file.
      if(!file_set) 
      {
		  // stopOutput pauses the sink and, if ready, tears down the old processor before the new
		  // one is built.
		  stopOutput ();
	      current_file = file;
          Console.Instance().add("File was set, initializing Datasource", JPbiDefs.LOGL_INFO);
          JEosBswIF.PrintLog( "File was set, initializing Datasource", JPbiMain.facility );
	      initializeDataSource();
	      file_set = true;
      }
      else
      {
          Console.Instance().add("I was told to set the file after the file was already set", JPbiDefs.LOGL_INFO);
          JEosBswIF.PrintLog( "I was told to set the file after the file was already set", JPbiMain.facility );
		  stopOutput ();
	      current_file = file;
          Console.Instance().add("File was set, initializing Datasource", JPbiDefs.LOGL_INFO);
          JEosBswIF.PrintLog( "File was set, initializing Datasource", JPbiMain.facility );
	      initializeDataSource();
	      file_set = true;
      }
   }

   // must be called before starting output
   public void setFile(byte[] stream)
   {
      Console.Instance().add("SETTING FILE IN BYTE MODE");
      JEosBswIF.PrintLog( "SETTING FILE IN BYTE MODE", JPbiMain.facility );

      // Byte mode only stores the array; startOutput reads it when it builds or refreshes the
      // sink, and any processor from an earlier setFile is left as is.
      playing_from_bytes   = true;
      byte_stream          = stream;
   }

   public URL getFile()
   {
      return current_file;
   }

   /**
    * Gain applies only once play has marked the player started; a processor with no GainControl is
    * skipped, and any failure is swallowed.
    */
   private void updateGain()
   {
      if (!started)
      {
         return;
      }

      try
      {
         GainControl gc = processor.getGainControl();
         if (gc == null)
         {
            return;
         }

         gc.setLevel(gainPercentage);
      }

      catch (Throwable t)
      { }
   }

   /**
    * The first call builds the sink; later calls keep the paused sink and swap its source. READY
    * is fired only after the sink setup returns, and with autoPlay the processor is then started.
    */
   public void startOutput( CiscoRTPOutputProperties outputProperties )
   {
      ready        = true;
      // Cleared so that play will start the processor again for this output.
      started      = false;

      try
      {
		 Console.Instance().add( "Initializing output stream", JPbiDefs.LOGL_INFO );
		 JEosBswIF.PrintLog( "Initializing output stream", JPbiMain.facility );

		 if ( OutputSinkExists() )
		 {
		   Console.Instance().add( "OUTPUTSINK EXISTS, REPLACING STREAM", JPbiDefs.LOGL_INFO );
		   JEosBswIF.PrintLog( "OUTPUTSINK EXISTS, REPLACING STREAM", JPbiMain.facility );
		   reinitializeOutputStream( outputProperties );
		 } 
		 else 
		 {
		   Console.Instance().add( "PLAY CALLED FOR THE FIRST TIME. CREATING OUTPUTSINK", JPbiDefs.LOGL_INFO );
		   JEosBswIF.PrintLog( "PLAY CALLED FOR THE FIRST TIME. CREATING OUTPUTSINK", JPbiMain.facility );
		   initializeOutputStream( outputProperties ); 
		 }

		 fireEvent(new FilePlayerEvent(this, FilePlayerEvent.READY));
         if (autoPlay)
         {
            play();
         }
      }
      catch (Exception e)
      {
		 // No working output, so no ready is sent. Errors are logged at level 3, then the facility
		 // is put back to level 1.
		 ready = false;
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		 JEosBswIF.PrintLog( e.toString() + " startoutput in simplefileplayer", JPbiMain.facility );
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
      }
   }

   /**
    * Always builds a fresh recording sink, without checking whether one already exists.
    */
   public void startOutput( CiscoRTPOutputProperties outputProperties, ByteArrayOutputStream byte_array, URL rec_url )
   {
      recorder_mode = true;

	  Console.Instance().add( "PLAY CALLED FOR THE FIRST TIME. CREATING OUTPUTSINK FOR RECORDER", JPbiDefs.LOGL_INFO );
	  JEosBswIF.PrintLog( "PLAY CALLED FOR THE FIRST TIME. CREATING OUTPUTSINK FOR RECORDER", JPbiMain.facility );
	  initializeOutputStream( outputProperties, byte_array, rec_url ); 
   }

	// Sets up a recording sink that writes into the given byte array
	private void initializeOutputStream( CiscoRTPOutputProperties outputProperties, ByteArrayOutputStream byte_array, URL rec_url )
	{
		Console.Instance().add("*recorder.initializeOutputStream", JPbiDefs.LOGL_INFO);
        JEosBswIF.PrintLog( "*recorder.initializeOutputStream", JPbiMain.facility );
		try
        {
	      StringBuffer destAddress = new StringBuffer("ssrtp://");

	      destAddress.append(
		     outputProperties.getRemoteAddress().getHostAddress());
	      destAddress.append(':');
	      destAddress.append(outputProperties.getRemotePort());
	      MediaLocator     destLocator = new MediaLocator(destAddress.toString());

		  // With no data output, the processor is rebuilt once from current_file and asked again;
		  // a second null is passed on to the sink.
		  mydatasource = processor.getDataOutput();
		  if ( mydatasource == null )
		  {
			 initializeDataSource();
			 Console.Instance().add("Datasource Init because no Data Output", JPbiDefs.LOGL_INFO);
             JEosBswIF.PrintLog( "Datasource Init because no Data Output", JPbiMain.facility );
			 mydatasource = processor.getDataOutput();
		  }

		  // Kept in outputSink too, so stopOutputMore (recorder mode) stops its threads when recording ends.
		  Handler recorder_handler = outputSink = new Handler();

	      SocketControl control =
	         (SocketControl)recorder_handler.getControl("SocketControl");

	      // Recording uses a fixed 20 ms packet, which is 160 bytes at G.711's 8 bytes per
	      // millisecond.
	      control.setMillisecondPacketSize(20);
	      recorder_handler.addDataSinkListener(this);
	      recorder_handler.setSource(mydatasource);
	      recorder_handler.setOutputLocator(destLocator);
	      recorder_handler.SetRecorderMode(true);
	      recorder_handler.SetByteArray(byte_array);
	      recorder_handler.SetUrl(rec_url);

		  simple_file_player_is_currently_in_play = true;
    JPCont.player_started_t++;
		  Console.Instance().add("Starting output stream");
          JEosBswIF.PrintLog( "Starting output stream", JPbiMain.facility );
		  recorder_handler.start();
        }
        catch(Throwable t)
        {
		  // The caller is told that no recording was started.
		  throw new RuntimeException(t);
        }
	}

   /**
    * Full teardown: the sink is stopped, detached, closed and dropped, then the processor is
    * stopped, deallocated and closed. Each half has its own try, so a failing sink does not
    * prevent the processor from being closed. Returns false only when no sink existed.
    */
   public synchronized boolean stopOutputMore()
   {
	  boolean return_val = true;
      Console.Instance().add("KILLING OUTPUTSINK IN STOPOUTPUTMORE", JPbiDefs.LOGL_INFO);
      JEosBswIF.PrintLog( "KILLING OUTPUTSINK IN STOPOUTPUTMORE", JPbiMain.facility );
	  try
	  {
		 if (outputSink != null)
		 {
            JPCont.outputsinkkilledcounter++;
			Console.Instance().add("STARTING KILL OF OUTPUTSINK",JPbiDefs.LOGL_INFO);
         JEosBswIF.PrintLog( "STARTING KILL OF OUTPUTSINK", JPbiMain.facility );
			outputSink.stop();
			outputSink.removeDataSinkListener( this );
			outputSink.close();
			outputSink = null;
		 }
		 else
		 {
		Console.Instance().add("Outputstop requested on a file that has already stopped. Sending reply", JPbiDefs.LOGL_INFO);
        JEosBswIF.PrintLog( "Outputstop requested on a file that has already stopped. Sending reply", JPbiMain.facility );
			return_val = false;
		 }
	  }
	  catch (Exception e)
	  {
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		 JEosBswIF.PrintLog( e.toString() + " stopOutputMore", JPbiMain.facility );
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
	  }

	  try
	  {
		 if (processor != null)
		 {
		Console.Instance().add("STARTING KILL OF PROCESSOR", JPbiDefs.LOGL_INFO);
        JEosBswIF.PrintLog( "STARTING KILL OF PROCESSOR", JPbiMain.facility );
			processor.stop();
			processor.removeControllerListener(ctrlistener);
			JPCont.media_time_reset_os++;	
			processor.deallocate();
			processor.close();
			processor = null;
		 }
	  }
	  catch (Exception e)
	  {
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		 JEosBswIF.PrintLog( e.toString() + 2 + "stopOutputMore", JPbiMain.facility );
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
	  }

	  return return_val;
   }


   /**
    * A lighter stop: the sink is only paused so reinitializeOutputStream can reuse it, and the
    * processor is torn down only when ready. Returns false when not ready, though the pause has
    * still happened.
    */
   public synchronized boolean stopOutput()
   {
	  boolean return_val = true;

	  if (outputSink != null)
	  {
		 outputSink.pausePlayOfFile();
	  }

      if (!ready)
      {
         return false;
      }

      try
      {
         if (processor != null)
         {
			processor.stop();
            processor.removeControllerListener(ctrlistener);
    		JPCont.media_time_reset_os++;	
            processor.deallocate();
            processor.close();
			processor = null;
         }
      }
      catch (Exception e)
      {
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		 JEosBswIF.PrintLog( e.toString() + " in stopoutput", JPbiMain.facility );
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
      }

      return return_val;
   }

   /**
    * Reached on every sink event through dataSinkUpdate. Playback pauses and fires STOPPED;
    * recorder mode tears everything down.
    */
   public synchronized void outputStopped()
   {
	   JPCont.outputstop_counter++;
	   
	     if (!recorder_mode)
		 {
			 stopOutput();

			 fireEvent(new FilePlayerEvent(this, FilePlayerEvent.STOPPED));
	   }
	   else
	   {
		 stopOutputMore();
  	   }
   }

   /**
    * If the processor is null or start throws, the Throwable is caught and started is reset, so a
    * later play can try again.
    */
   public void play()
   {
   	  last_refered_at = new Date();
      if (started)
      {
		Console.Instance().add("FILE has already started. Exiting", JPbiDefs.LOGL_INFO);
        JEosBswIF.PrintLog( "FILE has already started. Exiting", JPbiMain.facility );
         return;
      }

      try
      {
		 Console.Instance().add("Starting processor", JPbiDefs.LOGL_INFO);
         JEosBswIF.PrintLog( "Starting processor", JPbiMain.facility );
         // Set before start so a concurrent play already sees it and returns.
         started = true;
         processor.start();
      }
      catch (Throwable t)
      {
		 started = false;
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		 JEosBswIF.PrintLog( t.toString(), JPbiMain.facility );
		 JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );

      }
   }

   /**
    * Requests the transition, then blocks until the processor reaches that state or closes.
    * Returns false on a close or an interrupt. Only Configured, Realized and Prefetched trigger a
    * request; any other state is just awaited.
    */
   private boolean waitForState(int state)
   {
      // Cleared first so a close flagged earlier does not end this wait at once.
      failed = false;

      switch (state)
      {
         case Processor.Configured :
            processor.configure();
            break;

         case Processor.Realized :
            processor.realize();
            break;

         case Processor.Prefetched :
			Console.Instance().add("*player.waitForState: Prefetched", JPbiDefs.LOGL_INFO);
            JEosBswIF.PrintLog( "*player.waitForState: Prefetched", JPbiMain.facility );
            processor.prefetch();
            break;
      }

      // StateListener notifies on every controller event under the state lock, and the state is
      // checked under the same lock, so no notify is missed; an interrupt returns false.
      synchronized (getStateLock())
      {
         while (processor.getState() != state && !failed)
         {
            try
            {
               getStateLock().wait();
            }
            catch (InterruptedException e)
            {
               return false;
            }
         }
      }

      return !failed;
   }

   static String getProcStateString(int state)
   {
      switch (state)
      {
         case Processor.Unrealized       : return "Unrealized";
         case Processor.Configuring      : return "Configuring";
         case Processor.Configured       : return "Configured";
         case Processor.Realizing        : return "Realizing";
         case Processor.Realized         : return "Realized";
         case Processor.Prefetching      : return "Prefetching";
         case Processor.Prefetched       : return "Prefetched";
         case Processor.Started          : return "Started";
      }
      // Any other value comes back as its number, so -1 gives "-1".
      return "" + state;
   }

   Object getStateLock()
   {
      return stateLock;
   }

   void setFailed()
   {
      failed = true;
   }

   /**
    * Turns a close into a single NOTREADY (only while ready) plus the failed flag, and a Started
    * transition into STARTED. It then wakes every waiter so waitForState checks the state again.
    */
   class StateListener implements ControllerListener
   {
      public void controllerUpdate(ControllerEvent ce)
      {
		 if (ce instanceof ControllerClosedEvent)
         {
            if (ready)
            {
               ready = false;
               fireEvent(new FilePlayerEvent(
                  SimpleFilePlayer.this,
                  FilePlayerEvent.NOTREADY));
            }

            SimpleFilePlayer.this.setFailed();
         }
         
		  else if (ce instanceof TransitionEvent)
         {
		 	 switch (((TransitionEvent)ce).getCurrentState())
			 {
				// Realized and Prefetched transitions need no action here.
				case Processor.Realized:
				case Processor.Prefetched:
					if (started)
					{
					}
					break;
				case Processor.Started:
					SimpleFilePlayer.this.started = true;
					fireEvent(new FilePlayerEvent(
						SimpleFilePlayer.this,
						FilePlayerEvent.STARTED));
					break;
			 }
         }

         // Every ControllerEvent passes this test, so each event wakes the waiters.
         if (ce instanceof ControllerEvent)
         {
            synchronized (getStateLock())
            {
               getStateLock().notifyAll();
            }
         }
      }
   }

	// This will initialize the datasource in the processor
	private void initializeDataSource()
   	{
       try
       {
			Console.Instance().add("^^^^^^^^^^^^^^^Entering Init datasource", JPbiDefs.LOGL_INFO);
            JEosBswIF.PrintLog( "^^^^^^^^^^^^^^^Entering Init datasource", JPbiMain.facility );

			if (processor != null)
			{
				  // The listener is removed before closing, so the ControllerClosedEvent neither
				  // fires NOTREADY nor sets failed.
				  processor.removeControllerListener(ctrlistener);
				  processor.close();
				  processor = null;
			}

			MediaLocator   locator = new MediaLocator(current_file);

           processor = Manager.createProcessor(locator);
       }
       catch (IOException | NoProcessorException e)
       {
          JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
          JEosBswIF.PrintLog( e.toString() + " initializing datasource for " + current_file, JPbiMain.facility );
          JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
          return;
       }

       processor.addControllerListener(ctrlistener);
       if (!waitForState(Processor.Configured))
       {
          return;
       }

      // so we can get data output in the format we want
      TrackControl[] tc = processor.getTrackControls();
      // With no tracks, the processor stays Configured and gets no output format.
      if (tc.length == 0)
      {
          return;
      }

      // assume only 1 track for now
      TrackControl track = tc[0];
      try
      {
          track.setFormat(format);
      }
      catch (Exception e)
      {
         // A track that rejects the format is disabled, and setup stops at Configured.
         track.setEnabled(false);
         return;
      }

      try
      {
         // RAW makes the data output a bare stream of the transcoded track rather than a file
         // container, and the sink consumes that stream.
         processor.setContentDescriptor(
           new ContentDescriptor(
               ContentDescriptor.RAW ));
      }
      catch (Exception e)
      {
         return;
      }

      if (!waitForState(Processor.Realized))
      {
         return;
      }
   
	  if (!waitForState(Processor.Prefetched))
      {
			return;
      }

      // Does nothing unless play has already set started.
      updateGain();
    }	
	
	public boolean OutputSinkExists()
	{
       if ( outputSink == null )
       {
           return false;
       }
       return true;
	} 

	/**
	 * Builds the playback sink. Its source is either the processor's output or the byte buffer,
	 * and its packet length comes from the output properties. The sink is opened and then started.
	 */
	private void initializeOutputStream( CiscoRTPOutputProperties outputProperties )
	{
		Console.Instance().add("*player.initializeOutputStream", JPbiDefs.LOGL_INFO);
        JEosBswIF.PrintLog( "*player.initializeOutputStream", JPbiMain.facility );
		try
        {
	      StringBuffer destAddress = new StringBuffer("ssrtp://");

	      destAddress.append(
		     outputProperties.getRemoteAddress().getHostAddress());
	      destAddress.append(':');
	      destAddress.append(outputProperties.getRemotePort());
	      MediaLocator     destLocator = new MediaLocator(destAddress.toString());

		  // Assigned before setup finishes, so OutputSinkExists is already true meanwhile; a
		  // failure resets it below.
		  outputSink = new Handler();

           if (!playing_from_bytes)
           {
			  mydatasource = processor.getDataOutput();
			  if ( mydatasource == null )
			  {
				 initializeDataSource();
				 Console.Instance().add("Datasource Init because no Data Output", JPbiDefs.LOGL_INFO);
                 JEosBswIF.PrintLog( "Datasource Init because no Data Output", JPbiMain.facility );
				 mydatasource = processor.getDataOutput();
			  }
              outputSink.setSource(mydatasource);
           }
           else
           {
              outputSink.SetNewDatasource(byte_stream);
           }

           outputSink.setOutputLocator(destLocator);

	      SocketControl control =
	         (SocketControl)outputSink.getControl("SocketControl");

	      // Packet length in milliseconds; for example, 30 ms is 240 bytes of G.711.
	      control.setMillisecondPacketSize(outputProperties.getPacketSize());
	      outputSink.addDataSinkListener(this);
	      outputSink.open();

		  simple_file_player_is_currently_in_play = true;
    JPCont.player_started_t++;
		  Console.Instance().add("Starting output stream");
          JEosBswIF.PrintLog( "Starting output stream", JPbiMain.facility );
		  outputSink.start();
        }
        catch(Throwable t)
        {
		  // The sink that could not be built is dropped, so the next startOutput builds a new one,
		  // and startOutput hears of the failure.
		  outputSink = null;
		  throw new RuntimeException(t);
        }
	}

	/**
	 * Reuses the sink that stopOutput paused: it swaps in the new source and resumes it. Failures
	 * are only logged, so startOutput still fires READY afterward.
	 */
	private void reinitializeOutputStream( CiscoRTPOutputProperties outputProperties )
	{
		Console.Instance().add("*player.reinitializeOutputStream");
        JEosBswIF.PrintLog( "*player.reinitializeOutputStream", JPbiMain.facility );

		try {

           if (!playing_from_bytes)
           {
              if (processor == null)
              {
		         JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		         JEosBswIF.PrintLog( "THE PROCESSOR IS NULL", JPbiMain.facility );
		         JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
              }
   
    		  mydatasource = processor.getDataOutput();
              if ( mydatasource == null )
              {
    			 initializeDataSource();
		         JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		         JEosBswIF.PrintLog( "For some reason, the datasource from the processor was null.\ndatasource was NULL!\nDatasource Init because no Data Output", JPbiMain.facility );
		         JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
    			 mydatasource = processor.getDataOutput();
              }
              outputSink.SetNewDatasource(mydatasource);
           }
           else
           {
              outputSink.SetNewDatasource(byte_stream);
           }

		  simple_file_player_is_currently_in_play = true;

		  Console.Instance().add("Starting output stream");
          JEosBswIF.PrintLog( "Starting output stream", JPbiMain.facility );

		  // Resumes the paused sink while holding its wait_obj monitor during the call.
		  synchronized(outputSink.wait_obj)
		  {
			outputSink.continuePlayFile();
		  }
		} 
		catch (Throwable t)
		{ 
		JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_ERROR );
		JEosBswIF.PrintLog( t.toString() + " reinitialize datasource", JPbiMain.facility );
		JEosBswIF.SetLogLevel( JPbiMain.facility, JPbiDefs.LOGL_INFO );
		}
	}

   /**
    * Replays the current state to the new listener: ready and not started gives ready, ready and
    * started gives started, otherwise notReady. Exceptions from the listener are ignored.
    */
   public void addFilePlayerListener(FilePlayerListener listener)
   {
      synchronized (listeners)
      {
         listeners.addElement(listener);
         if (ready)
         {
            if (!started)
            {
               try
               {
                  listener.ready(new FilePlayerEvent(
                     SimpleFilePlayer.this,
                     FilePlayerEvent.READY));
               }
               catch (Throwable t) {}
            }
            else
            {
               try
               {
                  listener.started(new FilePlayerEvent(
                     SimpleFilePlayer.this,
                     FilePlayerEvent.STARTED));
               }
               catch (Throwable t) {}
            }
         }
         else
         {
            try
            {
               listener.notReady(new FilePlayerEvent(
                  SimpleFilePlayer.this,
                  FilePlayerEvent.NOTREADY));
            }
            catch (Throwable t) {}
         }
      }
   }

   public void removeFilePlayerListener(FilePlayerListener listener)
   {
      // Locks the same set as fireEvent, so a removal never overlaps a dispatch.
      synchronized (listeners)
      {
         listeners.removeElement(listener);
      }
   }

   /**
    * Dispatches by event id; each call has its own try, so a throwing listener does not stop the
    * rest. Unknown ids are ignored. Callbacks run while the listener set is locked.
    */
   private void fireEvent(FilePlayerEvent event)
   {
      synchronized (listeners)
      {
         for (Enumeration e = listeners.elements(); e.hasMoreElements(); )
         {
            FilePlayerListener listener = (FilePlayerListener)e.nextElement();

            switch (event.getID())
            {
               case FilePlayerEvent.NOTREADY:
                  try
                  {
                     listener.notReady(event);
                  }
                  catch (Throwable t) {}
                  break;

               case FilePlayerEvent.READY:
                  try
                  {
                     listener.ready(event);
                  }
                  catch (Throwable t) {}
                  break;

               case FilePlayerEvent.STARTED:
                  try
                  {
                     listener.started(event);
                  }
                  catch (Throwable t) {}
                  break;

               case FilePlayerEvent.STOPPED:
                  try
                  {
                     listener.stopped(event);
                  }
                  catch (Throwable t) {}
                  break;
            }
         }
      }
   }

   /**
    * Replaces the controller listener object; the processor must be non-null.
    */
   public void reinitializeControlListener()
   {
      processor.removeControllerListener(ctrlistener);
      ctrlistener = new StateListener();
      processor.addControllerListener(ctrlistener);
   }

   /**
    * Reports currently_in_loop, which this class itself never changes from false.
    */
   public boolean GetIVRLoopState()
   {
      return currently_in_loop; 
   }

   /**
    * Every sink event, not only end of stream, leads to outputStopped; end of stream is also
    * counted.
    */
   public void dataSinkUpdate( DataSinkEvent ds_event )
   {
      if (ds_event instanceof EndOfStreamEvent)
      {
         JPCont.datasink_counter++;
      }
      
	  outputStopped();
   }

   /**
    * Stops the processor without tearing it down; a null processor throws here.
    */
   public void stopplay()
   {
  	 processor.stop();
   }
}
