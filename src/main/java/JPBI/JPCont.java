/*
 * Holds program-wide state in static fields: the reply handler, service and connection for the PBI
 * service, the provider, and tables keyed by call id, device name or observer address. One of the
 * init methods has to run before getPBIService or getPBIConnection return anything but null. The
 * DLL path is used when the native interface is loaded, with the network path as the fallback. The
 * call-table accessors synchronize on the class, so lookups, insertions and removals do not
 * interleave.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.io.BswDLLConnection;
import JavaUtils.io.GenConnection;
import JavaUtils.struct.BswServiceAddr_s;
import JavaUtils.util.IHash;
import JavaUtils.util.Util;

import com.cisco.jtapi.extensions.CiscoCall;

import java.util.Hashtable;

public class JPCont
{
    /**
     * Facility code and service number, set in the static block and passed to the reply and
     * service objects that the init methods create.
     */
    public static int FC_JPBI;
    public static int JPBI_SERVICE;
    
    private static JPbiReplyIF jpbi_reply;
    private static JPbiService jpbi_service;
    private static GenConnection jpbi_conn;
    private static MyProvider jpbi_provider;
    
    /**
     * Active calls by integer call id; route_sessions uses the same ids, and removeCiscoCall
     * clears both.
     */
    private static IHash all_calls;
    public static IHash route_sessions;
    public static Hashtable route_callbacks;
    
    public static Hashtable mediaObserverTable;
    public static Hashtable out_of_service_devices_table;
   
    //waveoutstream =  media stream object given to datasink on open
    //waveoutputstreams_complete = Mediastream returned from datasink and given to user for streaming
    //waveoutputbytestreams = Mediastream from datasink converted to byte stream for streaming to user
    //wavefiledate = date (in mills of system time) that the waveout files where created 
    //wavefilesize = size of file to be sent over to the user via streams.  When we chunk up the file we may need to keep track of how much was sent to the user per callstream 
  
    public static Hashtable IVR_events_queue;

    public static IHash wave_output_streams;
    public static IHash wave_output_streams_complete;
    public static IHash wave_output_byte_streams;
    public static IHash wave_date;
    public static IHash wave_size;
    
    public static IHash getAllCalls(){
        
        return all_calls;
    }
    
    public static synchronized CiscoCall getCiscoCall(int cid)
    {
        return (CiscoCall)all_calls.get(cid);
    }
    
    /**
     * Returns whatever IHash.put gives back for that id, cast to CiscoCall.
     */
    public static synchronized CiscoCall putCiscoCall(int cid, CiscoCall call)
    {
        return (CiscoCall)all_calls.put(cid,call);
    }
    
    public static synchronized void removeCiscoCall(int cid)
    {
        all_calls.remove(cid);
        route_sessions.remove(cid);
    }
    
    public static synchronized boolean containsCiscoCall(int cid)
    {
        return all_calls.containsKey(cid);
    }
    
    public static int player_started_t = 0;
    public static int player_stopped_t = 0;
    public static int datasink_counter = 0;
    public static int outputstop_counter= 0;
    public static int media_time_reset_os = 0;
    public static int media_time_reset_clean = 0;
    public static int outputsinkkilledcounter=0;
    public static int opstop=0;
    public static int opstart=0;
    
    public static boolean jmf_settings_changed=false;
    
    static
    {
        FC_JPBI = 751;   
        JPBI_SERVICE = 1;
        
        jpbi_reply = null;
        jpbi_service = null;
        jpbi_conn = null;
        
        all_calls = new IHash();
        route_sessions = new IHash();
        route_callbacks = new Hashtable();
        mediaObserverTable =new Hashtable();
        out_of_service_devices_table =new Hashtable();
        // Maps an observer's address string to its Queue of ControlRequests, which
        // IVRControlThread drains.
        IVR_events_queue =new Hashtable();
        
        wave_output_streams = new IHash();
        wave_output_streams_complete = new IHash();
        wave_output_byte_streams = new IHash();
        wave_date = new IHash();
        wave_size = new IHash();
    }
    
    /**
     * Builds the reply, the network connection and the service. Only when the connection is up
     * does it request the service address and wait, with a limit of 30000; otherwise it returns
     * false. The objects stay stored either way.
     */
    public static boolean initPBINETConnections(String epicHost, int epicPort)
    {
        jpbi_reply = new JPbiReply(FC_JPBI,JPBI_SERVICE);
        jpbi_conn = new JPbiConnection(epicHost, epicPort);
        jpbi_service = new JPbiService(jpbi_conn,FC_JPBI,JPBI_SERVICE);
        boolean rc=false;
        
        if (jpbi_conn.isConnected())
        {
            jpbi_service.eosFindServiceAddr();
            rc=jpbi_service.waitToServiceAddr(30000);
        }
        
        return rc;
    }
    
    /**
     * With the native interface loaded, the lookup fills addr, and a result of 0 means the service
     * was found. The objects are created before that check, so they are set even when it fails.
     * Without the interface, it falls back to the network path on localhost port 1452.
     */
    public static boolean initPBIDLLConnections(String th_name, String que_name)
    {
        BswServiceAddr_s addr = new BswServiceAddr_s();
        int ret = 0;
        if (JEosBswIF.isValid())
        {
            Util.P("Dll Loaded");
            ret = JEosBswIF.BswFindServiceAddress(FC_JPBI,JPBI_SERVICE,addr);
            jpbi_reply = new JPbiReply(FC_JPBI,JPBI_SERVICE);
            jpbi_conn = new BswDLLConnection(th_name,que_name);
            jpbi_service = new JPbiService(jpbi_conn, addr);
            if (ret == 0)
                return true;
            Util.P ("Cannot find JPBI service. JPBI Cannot start.");
            return false;
        }
        else
            return initPBINETConnections("localhost",1452);
    }


    public static void initMyProvider(String providerName, String providerLogin, String providerPwd){

       jpbi_provider = new MyProvider(providerName, providerLogin, providerPwd);
    }

    public static void setPBIReply (JPbiReplyIF reply)
    {
        jpbi_reply = reply;
    }
    
    public static GenConnection getPBIConnection ()
    {
        return jpbi_conn;
    }
    
    public static JPbiReplyIF getPBIReply ()
    {
        return jpbi_reply;
    }
    
    public static JPbiServiceIF getPBIService ()
    {
        return jpbi_service;
    }

    public static MyProvider getMyProvider ()
    {
        return jpbi_provider;
    }
    
    /**
     * True only when the table holds an entry for the device; Hashtable.get throws on a null key.
     */
    public static boolean wasDeviceOutOfservice(String device){

      boolean found=true;
      Object myobject = out_of_service_devices_table.get(device);
      if(myobject == null)found=false;
      

      return found;
    }

    /**
     * Returns true when an entry existed and has been removed.
     */
    public static boolean removeOutOfServiceDevice(String device){

      boolean found=true;
      Object myobject= out_of_service_devices_table.remove(device);
        if(myobject == null)found=false;

      return found;
    }//removeOutOfServiceDevice
    
    public static boolean addOutOfServiceDevice(String device, MyCallObserver myobs){
        boolean success=true;
       // Both arguments have to be non-null, since Hashtable rejects null keys and values. Each
       // null argument is logged, and the method returns false.
       if(device!=null && myobs != null) 
       {
        try
        {
          out_of_service_devices_table.put(device, myobs);

        } 
        catch (Exception e)
        {
            if(JPbiMain.showDebugWindow) Console.Instance().add("Unknown Error Occured when attempting to add to table in JPcont addOutOfServiceDevice "+e.toString());
            // The facility is raised to error level for this one message and then set to info,
            // whatever level it had before.
            JEosBswIF.SetLogLevel(JPbiMain.facility, JPbiDefs.LOGL_ERROR);
            JEosBswIF.PrintLog("Unknown Error Occured when attempting to add to table in JPcont addOutOfServiceDevice "+ e.toString(),JPbiMain.facility );
            JEosBswIF.SetLogLevel(JPbiMain.facility, JPbiDefs.LOGL_INFO);
            e.printStackTrace();
            success=false;
        }    
       } 
       else
       {
           if(device==null)
           {
              if(JPbiMain.showDebugWindow) Console.Instance().add("when attempting to add to table in JPcont addOutOfServiceDevice the device received was null");
               JEosBswIF.PrintLog("when attempting to add to table in JPcont addOutOfServiceDevice the device received was null",JPbiMain.facility);
           }
           if(myobs==null)
           {
               if(JPbiMain.showDebugWindow) Console.Instance().add("when attempting to add to table in JPcont addOutOfServiceDevice the MyCallObserver received was null");
               JEosBswIF.PrintLog("when attempting to add to table in JPcont addOutOfServiceDevice the MyCallObserver received was null", JPbiMain.facility);
           }
           success=false;
       }
           return success;
    } //addOutofServiceDevice
}
