/*
 * Turns numbered command events from the BSW event layer into JTAPI telephony actions, and answers
 * each one through the PBI service held by JPCont. handleBswEvent reads the method code and then
 * the event's fields in a fixed order. It calls one synchronized command method, such as Answer,
 * Hold or Redirect, which gets the provider, call or address through JPCont, performs the action,
 * and maps any exception to an error code. Most command methods end with GenCmdReply, carrying the
 * request id, a success code and an error code. The observer methods send their own replies, and a
 * few send none. Log lines go to the EOS log, and also to the debug Console when
 * JPbiMain.showDebugWindow is set.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.event.BswReply;
import JavaUtils.event.InputBswEvent;
import JavaUtils.util.Queue;
import JavaUtils.util.Util;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoRouteSession;

import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;

/**
 * Every command method is synchronized on this instance, so commands dispatched from
 * handleBswEvent, which is itself synchronized, run one at a time. Java monitors are reentrant, so
 * SelectRoute can call Redirect while it holds the lock. Shared state lives in JPCont (the
 * provider wrapper, call table, route sessions, media observer table and IVR queues), not in
 * fields of this class.
 */
public class JPbiReply extends BswReply implements JPbiReplyIF, JPbiDefs {

  /**
   * The facility and sid go straight to BswReply. This class declares no fields, so construction
   * needs no further setup.
   */
  public JPbiReply(int facility, int sid) {
    super(facility, sid);
  }

  /**
   * Registers a MyRouteCallback for the device through the provider wrapper. No reply goes to the
   * PBI service, so a failure shows only in the logs.
   */
  public synchronized void RegisterRouteCallBack(String device) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->RegisterRouteCallBack("+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->RegisterRouteCallBack("+device +")", JPbiMain.facility);
      // The provider wrapper must report itself valid before any JTAPI call. When it does not, its
      // state string is logged and nothing is registered.
      if (JPCont.getMyProvider().isValid()) {
        JPCont.getMyProvider().registerRouteCallback(device,new MyRouteCallback(device));
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot RegisterRouteCallBack: "+JPCont.getMyProvider().getStateString());
        }
        // Error lines follow this pattern throughout. The facility level is raised to LOGL_ERROR
        // for one PrintLog, then set to LOGL_INFO, so the log calls that follow are written at
        // info level whatever the level was before.
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot RegisterRouteCallBack: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      }
    }
    catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot RegisterRouteCallBack: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot RegisterRouteCallBack: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Mirror of RegisterRouteCallBack: it drops the route callback for the device, logs failures and
   * sends no reply. In handleBswEvent the unregister event code is consumed without calling this
   * method.
   */
  public synchronized void UnregisterRouteCallBack(String device) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->UnregisterRouteCallBack("+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->UnregisterRouteCallBack("+device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        JPCont.getMyProvider().unregisterRouteCallback(device);
      } else {
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot UnregisterRouteCallBack: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot UnregisterRouteCallBack: "+JPCont.getMyProvider().getStateString());
        }
      }
    }
    catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot UnregisterRouteCallBack: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot UnregisterRouteCallBack: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Attaches a call observer and an address observer to a device, then answers with
   * AddCallObserverReply carrying GCS_SUCCESS, GCS_FAIL or GCS_IVALID_DEVICE. It works with
   * JPCont's out-of-service list, so a device that was out of service on an earlier attempt keeps
   * the observer attached then and does not get a second one.
   */
  public synchronized void AddCallObserver(String device) {
    // Starts as a failure. Only the in-service branch sets GCS_SUCCESS, so every other path, a
    // null address included, replies with a failure code.
    int gcsrc = GCS_FAIL;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->AddCallObserver("+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->AddCallObserver("+device +")", JPbiMain.facility);
      MyCallObserver myobs;
      CiscoAddress monAdd = null;
      if (JPCont.getMyProvider().isValid()) {
        // A failed lookup is caught here rather than by the outer catch, so the reply can carry
        // GCS_IVALID_DEVICE. monAdd then stays null and the rest of the method is skipped.
        try {
          monAdd = (CiscoAddress)JPCont.getMyProvider().getProvider().getAddress(device);
        }
        catch (Exception e) {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot AddCallObserver: "+e);
          }
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
          JEosBswIF.PrintLog("Cannot AddCallObserver: "+e, JPbiMain.facility);
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
          gcsrc = GCS_IVALID_DEVICE;
        }

        // Trace for one device. The first request finds it out of service and not listed, so a new
        // observer is attached, the device is listed with that observer, and the reply is
        // GCS_FAIL. A later request finds it listed and in service, so it skips the new call
        // observer, adds an address observer, removes the listing and replies GCS_SUCCESS.
        boolean found_device = true;

        if (monAdd != null) {
          // found_device is true when JPCont already lists this device from an earlier
          // out-of-service attempt. Then no MyCallObserver is created and myobs stays null, so a
          // repeated request does not attach a second call observer.
          found_device = JPCont.wasDeviceOutOfservice(device);
          myobs = null;
          if (!found_device) {
            myobs = new MyCallObserver();
            JPCont.getMyProvider().addAddressCallObserver(device, myobs);
          }

          // state 1: address is in service
          if ( monAdd.getState()==CiscoAddress.IN_SERVICE) {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("---"+monAdd + " Is In Service", LOGL_INFO);
            }
            JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
            JEosBswIF.PrintLog("---"+monAdd + " Is In Service", JPbiMain.facility);
            JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
            // The address observer is added only once the address is in service. An out-of-service
            // device gets only the call observer attached above.
            JPCont.getMyProvider().addAddressObserver(device, new MyAddressObserver());
            gcsrc = GCS_SUCCESS;
            // Only a device that JPCont had listed is removed. An in-service device that was never
            // listed needs no cleanup.
            if (found_device) {
              JPCont.removeOutOfServiceDevice(device);
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("---"+monAdd + " Is out Of Service", LOGL_WARNING);
            }
            JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
            JEosBswIF.PrintLog("---"+monAdd + " Is out Of Service", JPbiMain.facility);
            JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
            gcsrc = GCS_FAIL;
            // Only a first out-of-service attempt is listed, stored together with the observer
            // just attached. A device that is already listed keeps its earlier entry unchanged,
            // and myobs is null in that case anyway.
            if (!found_device) {
              JPCont.addOutOfServiceDevice(device, myobs);
            }


          }
        }
      } else {
        // With an invalid provider, no lookup or observer call is made and the reply stays
        // GCS_FAIL.
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot AddObserver: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot AddObserver: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
        gcsrc = GCS_FAIL;
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot AddObserver: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot AddObserver: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      gcsrc = GCS_FAIL;
    }
    // The reply is sent after the try block, so every path, a caught exception included, reports
    // one result, provided JPCont has a PBI service.
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().AddCallObserverReply(device, gcsrc);
    }
  }

  /**
   * Attaches a MyMediaCallObserver, and an address observer when the address is in service, then
   * answers with AddMediaCallObserverReply. Unlike AddCallObserver it keeps no out-of-service
   * list. For a device that is not in service, it removes the device's observers again and the
   * request fails.
   */
  public synchronized void AddMediaCallObserver(String device) {
    int gcsrc = GCS_FAIL;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->AddCallObserver(" + device + ")", LOGL_INFO);
      }
      CiscoAddress monAdd = null;
      if (JPCont.getMyProvider().isValid()) {
        try {
          monAdd = (CiscoAddress) JPCont.getMyProvider().getProvider().getAddress(device);
        }
        catch (Exception e) {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot AddCallObserver: " + e);
          }
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
          JEosBswIF.PrintLog("Cannot AddCallObserver: " + e, JPbiMain.facility);
          JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
          gcsrc = GCS_IVALID_DEVICE;
        }
        if (monAdd != null) {
          // The media observer is added before the state check. The out-of-service branch
          // therefore calls removeAddressCallObserver and removeAddressObserver for this device
          // afterwards.
          JPCont.getMyProvider().addAddressMediaCallObserver(device, new MyMediaCallObserver());
          // state 1: address is in service
          if (monAdd.getState() == CiscoAddress.IN_SERVICE) {
            if (JPbiMain.showDebugWindow) {
              Util.P("--media--" + monAdd + " Is In Service");
            }
            JEosBswIF.PrintLog("--media--" + monAdd + " Is In Service", JPbiMain.facility);
            JPCont.getMyProvider().addAddressObserver(device, new MyAddressObserver());
            gcsrc = GCS_SUCCESS;
          }
          else {
            if (JPbiMain.showDebugWindow) {
              Util.P("--media--" + monAdd + " Is out Of Service");
            }
            JEosBswIF.PrintLog("--media--" + monAdd + " Is out Of Service", JPbiMain.facility);
            gcsrc = GCS_FAIL;
            // These two calls undo, by device name, the registration made above for a device that
            // is not in service.
            JPCont.getMyProvider().removeAddressCallObserver(device);
            JPCont.getMyProvider().removeAddressObserver(device);
          }
        }
      }
      else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot AddObserver: " + JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot AddObserver: " + JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
        gcsrc = GCS_FAIL;
      }
    }
    catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot AddObserver: " + e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot AddObserver: " + e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      gcsrc = GCS_FAIL;
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().AddMediaCallObserverReply(device, gcsrc);
    }
  }

  /**
   * Observes one call by its id, using a MyCallObserver bound to that call. No reply is sent. A
   * null call from JPCont.getCiscoCall reaches addObserver, throws NullPointerException, and is
   * only logged by the catch.
   */
  public synchronized void AddCallObserver(int call_id) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->AddCallObserver("+call_id +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->AddCallObserver("+call_id +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        call.addObserver(new MyCallObserver(call));

      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot AddCallObserver: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot AddCallObserver: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot AddCallObserver: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot AddCallObserver: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Removes the address observer of a device through the provider wrapper. Call observers on the
   * device stay attached, and no reply is sent.
   */
  public synchronized void RemoveObserver(String device) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->RemoveObserver("+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->RemoveObserver("+device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        JPCont.getMyProvider().removeAddressObserver(device);
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot RemoveObserver: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot RemoveObserver: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot RemoveObserver: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot RemoveObserver: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Removes the address call observer of a device. The address observer stays, so RemoveObserver
   * is needed too to detach a device fully. No reply is sent.
   */
  public synchronized void RemoveCallObserver(String device) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->RemoveCallObserver("+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->RemoveCallObserver("+device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        JPCont.getMyProvider().removeAddressCallObserver(device);
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot RemoveCallObserver: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot RemoveCallObserver: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot RemoveCallObserver: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot RemoveCallObserver: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Detaches every observer currently on the call, not only the ones added by
   * AddCallObserver(int). A null call from JPCont.getCiscoCall throws on getObservers and is
   * logged.
   */
  public synchronized void RemoveCallObserver(int call_id) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->RemoveCallObserver("+call_id +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->RemoveCallObserver("+call_id +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        CallObserver[] obs = call.getObservers();
        // The null test sits in the loop condition, so a null observer array skips the loop rather
        // than throwing.
        for (int i = 0; obs != null && i < obs.length; i++) {
          call.removeObserver(obs[i]);
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot RemoveCallObserver: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Cannot RemoveCallObserver: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot RemoveCallObserver: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot RemoveCallObserver: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Places a new call from the first terminal of from_device to to_device and answers with
   * GenCmdReply. The boolean return mirrors the reply's success code for callers in this program.
   */
  public synchronized boolean Connect(int request_id, String from_device, String to_device) {
    int req_succeeded=GCS_FAIL;
    // error starts at FAIL_ERROR, so an invalid provider replies GCS_FAIL with FAIL_ERROR without
    // passing through the catch.
    int error=FAIL_ERROR;
    try {
      if (JPCont.getMyProvider().isValid()) {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("-->Connect("+from_device +","+to_device +")", LOGL_INFO);
        }
        JEosBswIF.PrintLog("-->Connect("+from_device +","+to_device +")", JPbiMain.facility);
        Provider prov = JPCont.getMyProvider().getProvider();
        Address fromAdd = prov.getAddress(from_device);

        // Only the first terminal of the address is used. If the address has no terminals, this
        // index throws and the catch reports FAIL_ERROR.
        Terminal term = fromAdd.getTerminals()[0];
        CiscoCall call = (CiscoCall)prov.createCall();
        call.connect(term, fromAdd, to_device);
        req_succeeded=GCS_SUCCESS;
        error=NO_ERROR;
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("* Connect succeeded *");
        }
        JEosBswIF.PrintLog("* Connect succeeded *", JPbiMain.facility);
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Connect("+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Connect("+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      // Error mapping shared by the command methods: an InvalidStateException becomes
      // NO_ACTIVE_CALL_ERROR, and any other exception becomes FAIL_ERROR.
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Connect("+from_device +","+to_device +"): "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Connect("+from_device +","+to_device +"): "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      // The last argument is 0 here. Drop and Disconnect pass the call id in that slot instead.
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
    return (req_succeeded == GCS_SUCCESS);
  }

  /**
   * Redirects the connection that from_device holds in the call to to_device, then tells the PBI
   * service through Redirected and GenCmdReply. A connection is redirected only if it is a
   * CallControlConnection, its address name equals from_device, and its state is OFFERED, ALERTING
   * or ESTABLISHED.
   */
  public synchronized void Redirect(int request_id, int call_id, String from_device, String to_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {

      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Redirect("+call_id +","+from_device +","+to_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Redirect("+call_id +","+from_device +","+to_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          Connection[] conns = call.getConnections();
          if (conns != null && conns.length >0) {
            // The scan stops at the first connection whose address matches, whatever its state. A
            // second connection for the same address is never tried.
            for ( int i=0; i<conns.length; i++) {
              if (conns[i] instanceof CallControlConnection) {
                Address addr = conns[i].getAddress();
                if (addr.getName().equals(from_device) ) {
                  int ccstate = ((CallControlConnection)conns[i]).getCallControlState();

                  // Example: an incoming call ringing at from_device is ALERTING, so it is
                  // redirected. The same connection in DISCONNECTED fails this test, and the
                  // method replies GCS_FAIL with FAIL_ERROR.
                  if (ccstate == CallControlConnection.OFFERED || ccstate == CallControlConnection.ALERTING || ccstate == CallControlConnection.ESTABLISHED) {
                    CallControlConnectionCapabilities caps =(CallControlConnectionCapabilities) conns[i].getCapabilities();


                    // This busy/idle probe of the target only writes a log line. The redirect
                    // below goes ahead whatever it finds.
                    Provider prov = JPCont.getMyProvider().getProvider();
                    if (prov != null) {
                      Address addr2 = prov.getAddress(to_device);
                      if (addr2 != null) {
                        Connection[] to_conns = addr2.getConnections();
                        // Here the target counts as busy only with more than one connection.
                        // QueryBusyIdle already treats a single connection as busy.
                        if (to_conns != null && to_conns.length>1) {
                          if (JPbiMain.showDebugWindow) {
                            Console.Instance().add("+++Device is Busy+++");
                          }
                          JEosBswIF.PrintLog("+++Device is Busy+++", JPbiMain.facility);
                        } else {
                          if (JPbiMain.showDebugWindow) {
                            Console.Instance().add("+++Device is Idle+++");
                          }
                          JEosBswIF.PrintLog("+++Device is Idle+++", JPbiMain.facility);
                        }
                      }
                    }


                    ((CallControlConnection)conns[i]).redirect(to_device);
                    if (JPbiMain.showDebugWindow) {
                      Console.Instance().add("* Redirect succeeded *");
                    }
                    JEosBswIF.PrintLog("* Redirect succeeded *", JPbiMain.facility);
                    // If there is no PBI service, this call throws and the catch turns the result into an error.
                    JPCont.getPBIService().Redirected(call_id, from_device, to_device);
                    // Success is recorded only after both redirect and Redirected return, so an
                    // exception from either one leaves the reply at GCS_FAIL.
                    req_succeeded=GCS_SUCCESS;
                    error=NO_ERROR;
                  } else {
                    if (JPbiMain.showDebugWindow) {
                      Console.Instance().add("Cannot Redirect("+call_id +","+from_device +","+to_device +"): CallControlConnection state is not OFFERED or ALERTING");
                    }
                  }
                  break;
                }
              }
            }
            // This message is logged for every non-success outcome of the loop: when no connection
            // matched, and when the matching one was in another state.
            if (req_succeeded != GCS_SUCCESS) {
              if (JPbiMain.showDebugWindow) {
                Console.Instance().add("Cannot Redirect("+call_id +","+from_device +","+to_device +"): Could not find connection for address:"+from_device );
              }
              JEosBswIF.PrintLog("Cannot Redirect("+call_id +","+from_device +","+to_device +"): Could not find connection for address:"+from_device, JPbiMain.facility);
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot Redirect("+call_id +","+from_device +","+to_device +"): No connection for this call");
            }
            JEosBswIF.PrintLog("Cannot Redirect("+call_id +","+from_device +","+to_device +"): No connection for this call", JPbiMain.facility);
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Redirect("+call_id +","+from_device +","+to_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot Redirect("+call_id +","+from_device +","+to_device +"): call not found", JPbiMain.facility);
          // A missing call is the only path here, short of an exception, that changes the error to
          // NO_ACTIVE_CALL_ERROR. The other non-success paths keep FAIL_ERROR.
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Redirect: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Redirect: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      // An InvalidStateException is logged twice: once under its own label and once with the
      // common Cannot Redirect line. The stack trace is printed after both.
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Exception during redirect (InvalidStateException) " + e.toString() );
        }
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
        JEosBswIF.PrintLog("Exception during redirect (InvalidStateException) " + e.toString(), JPbiMain.facility);
        JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Redirect: "+e.toString());
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Redirect: "+e.toString(), JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      e.printStackTrace();
    }
    // When SelectRoute falls back to this method it passes request id 0. The PBI service then gets
    // a GenCmdReply for id 0 before SelectRoute's own reply.
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Transfers the call in one step to to_device. When one can be found, a terminal connection of
   * from_device becomes the transfer controller.
   */
  public synchronized void SingleStepTransfer(int request_id, int call_id, String from_device, String to_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->SingleStepTransfer("+call_id +","+from_device +","+to_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->SingleStepTransfer("+call_id +","+from_device +","+to_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          if (call instanceof CallControlCall) {
            CallControlTerminalConnection termcon = null;
            Connection[] conns = call.getConnections();
            if (conns != null) {
              // Connections of other addresses are skipped. A matching address with no terminal
              // connections does not end the scan, so a later connection for the same address can
              // still supply one.
              for ( int i=0; (i<conns.length); i++) {

                if (from_device.equals(conns[i].getAddress().getName())) {
                  TerminalConnection[] tcs = conns[i].getTerminalConnections();
                  if (tcs != null && tcs.length>0) {
                    termcon = (CallControlTerminalConnection)tcs[0];
                    break;
                  }
                }
              }

            }
            // When nothing matched, setTransferController is not called and transfer runs anyway.
            if (termcon != null) {
              call.setTransferController(termcon);
            }
            // Success is set only after transfer returns. A rejection throws into the catch, where
            // an InvalidStateException becomes NO_ACTIVE_CALL_ERROR.
            call.transfer(to_device);

            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("* SingleStepTransfer succeeded *");
            }
            JEosBswIF.PrintLog("* SingleStepTransfer succeeded *", JPbiMain.facility);
            req_succeeded=GCS_SUCCESS;
            error=NO_ERROR;
          } else {
            error=FAIL_ERROR;
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot SingleStepTransfer("+call_id +","+from_device +","+to_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot SingleStepTransfer("+call_id +","+from_device +","+to_device +"): call not found", JPbiMain.facility);
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot SingleStepTransfer: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot SingleStepTransfer: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot SingleStepTransfer: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot SingleStepTransfer: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Transfers call1 to call2, using the first terminal connection of transferring_dev as
   * controller. This method makes no provider validity check, so any failure arrives as an
   * exception and is mapped in the catch.
   */
  public synchronized void Transfer(int request_id, int held_call_id, int active_call_id, String transferring_dev) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Transfer("+held_call_id +","+active_call_id +","+transferring_dev +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Transfer("+held_call_id +","+active_call_id +","+transferring_dev +")", JPbiMain.facility);
      CiscoCall call1 = JPCont.getCiscoCall(held_call_id);
      CiscoCall call2 = JPCont.getCiscoCall(active_call_id);
      CallControlTerminalConnection termcon = null;
      // instanceof is false for null, so an unknown held call id skips the search. transfer is
      // then called on null, throws NullPointerException, and the reply is GCS_FAIL with
      // FAIL_ERROR.
      if (call1 instanceof CallControlCall) {
        Connection[] conns = call1.getConnections();
        if (conns != null) {
          for ( int i=0; (i<conns.length) ; i++) {
            if (transferring_dev.equals(conns[i].getAddress().getName())) {
              TerminalConnection[] tcs = conns[i].getTerminalConnections();
              if (tcs != null && tcs.length>0) {
                termcon = (CallControlTerminalConnection)tcs[0];
                break;
              }
            }
          }
        }

      }

      if (termcon != null) {
        call1.setTransferController(termcon);
      }
      call1.transfer(call2);


      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("* Transfer succeeded *");
      }
      JEosBswIF.PrintLog("* Transfer succeeded *", JPbiMain.facility);
      req_succeeded=GCS_SUCCESS;
      error=NO_ERROR;
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Transfer: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Transfer: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Holds the TALKING terminal connection of hold_device, taken from the first connection whose
   * address name matches.
   */
  public synchronized void Hold(int request_id, int call_id, String hold_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Hold("+call_id +","+hold_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Hold("+call_id +","+hold_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          Connection[] conns = call.getConnections();
          if (conns != null) {
            TerminalConnection[] termconns = null;
            for ( int i=0; (i<conns.length); i++)  {
              Address addr = conns[i].getAddress();
              // Only the first connection for the address is used. Its terminal connections are
              // the candidates for hold.
              if (addr.getName().equals(hold_device) ) {
                termconns = conns[i].getTerminalConnections();
                break;
              }
            }

            if (termconns != null && termconns.length>0) {
              // The first TALKING terminal connection is held and the loop stops, so at most one
              // hold is made. Each non-TALKING one before it is logged. If none is TALKING, the
              // reply is GCS_FAIL with FAIL_ERROR.
              for ( int i=0; (i<termconns.length); i++) {
                CallControlTerminalConnection cctc = (CallControlTerminalConnection)termconns[i];
                if (cctc.getCallControlState() == CallControlTerminalConnection.TALKING) {
                  cctc.hold();
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("* Hold succeeded *");
                  }
                  JEosBswIF.PrintLog("* Hold succeeded *", JPbiMain.facility);
                  req_succeeded=GCS_SUCCESS;
                  error=NO_ERROR;
                  break;
                } else {
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("Cannot Hold("+call_id +","+hold_device +") for cctc idx="+i+": TerminalConnection is not in TALKING state");
                  }
                  JEosBswIF.PrintLog("Cannot Hold("+call_id +","+hold_device +") for cctc idx="+i+": TerminalConnection is not in TALKING state", JPbiMain.facility);

                }
              }
            } else {
              if (JPbiMain.showDebugWindow) {
                Console.Instance().add("Cannot Hold("+call_id +","+hold_device +"): No Terminal Connection for this address");
              }
              JEosBswIF.PrintLog("Cannot Hold("+call_id +","+hold_device +"): No Terminal Connection for this address", JPbiMain.facility);
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot Hold("+call_id +","+hold_device +"): No connection for this call");
            }
            JEosBswIF.PrintLog("Cannot Hold("+call_id +","+hold_device +"): No connection for this call", JPbiMain.facility);
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Hold("+call_id +","+hold_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot Hold("+call_id +","+hold_device +"): call not found", JPbiMain.facility);
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Hold: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Hold: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Hold: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Hold: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Takes the call off hold at prev_hold_device. Terminal connections are found the same way as in
   * Hold.
   */
  public synchronized void UnHold(int request_id, int call_id, String prev_hold_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->UnHold("+call_id +","+prev_hold_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->UnHold("+call_id +","+prev_hold_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          Connection[] conns = call.getConnections();
          if (conns != null) {
            TerminalConnection[] termconns = null;
            for (int i=0; (i<conns.length); i++) {
              Address addr = conns[i].getAddress();
              if (addr.getName().equals(prev_hold_device) ) {
                termconns = conns[i].getTerminalConnections();
                break;
              }
            }
            if (termconns != null && termconns.length>0) {
              // Unlike Hold, this loop does not break. Every HELD terminal connection of the
              // address is unheld, and one success is enough for GCS_SUCCESS. Example: a HELD
              // connection followed by a TALKING one gives one unhold, one log line, and success.
              for (int i=0; (i<termconns.length); i++) {
                CallControlTerminalConnection cctc = (CallControlTerminalConnection)termconns[i];
                if (cctc.getCallControlState() == CallControlTerminalConnection.HELD) {
                  cctc.unhold();
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("* UnHold succeeded *");
                  }
                  JEosBswIF.PrintLog("* UnHold succeeded *", JPbiMain.facility);
                  req_succeeded=GCS_SUCCESS;
                  error=NO_ERROR;
                } else {
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("Cannot UnHold("+call_id +","+prev_hold_device +") for cctc idx="+i+": TerminalConnection is not in HELD state");
                  }
                  JEosBswIF.PrintLog("Cannot UnHold("+call_id +","+prev_hold_device +") for cctc idx="+i+": TerminalConnection is not in HELD state", JPbiMain.facility);

                }
              }
            } else {
              if (JPbiMain.showDebugWindow) {
                Console.Instance().add("Cannot UnHold("+call_id +","+prev_hold_device +"): No Terminal Connection for this address");
              }
              JEosBswIF.PrintLog("Cannot UnHold("+call_id +","+prev_hold_device +"): No Terminal Connection for this address", JPbiMain.facility);
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot UnHold("+call_id +","+prev_hold_device +"): No connection for this call");
            }
            JEosBswIF.PrintLog("Cannot UnHold("+call_id +","+prev_hold_device +"): No connection for this call", JPbiMain.facility);
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot UnHold("+call_id +","+prev_hold_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot UnHold("+call_id +","+prev_hold_device +"): call not found", JPbiMain.facility);
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot UnHold: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot UnHold: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot UnHold: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot UnHold: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Answers a call ringing at answering_device. Terminal connections are found the same way as in
   * Hold.
   */
  public synchronized void Answer(int request_id, int call_id, String answering_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Answer("+call_id +","+answering_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Answer("+call_id +","+answering_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          Connection[] conns = call.getConnections();
          if (conns != null) {
            TerminalConnection[] termconns = null;
            for (int i=0; (i<conns.length); i++) {
              Address addr = conns[i].getAddress();
              if (addr.getName().equals(answering_device) ) {
                termconns = conns[i].getTerminalConnections();
                break;
              }
            }
            if (termconns != null && termconns.length>0) {
              // The loop does not stop after the first match, so every RINGING terminal connection
              // of the address is answered. Any non-RINGING ones are logged.
              for ( int i=0; (i<termconns.length); i++) {
                CallControlTerminalConnection cctc = (CallControlTerminalConnection)termconns[i];
                if (cctc.getCallControlState() == CallControlTerminalConnection.RINGING) {
                  cctc.answer();
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("* Answer succeeded *");
                  }
                  JEosBswIF.PrintLog("* Answer succeeded *", JPbiMain.facility);
                  req_succeeded=GCS_SUCCESS;
                  error=NO_ERROR;
                } else {
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("Cannot Answer("+call_id +","+answering_device +") for cctc idx="+i+": TerminalConnection is not in RINGING state");
                  }
                  JEosBswIF.PrintLog("Cannot Answer("+call_id +","+answering_device +") for cctc idx="+i+": TerminalConnection is not in RINGING state", JPbiMain.facility);

                }
              }
            } else {
              if (JPbiMain.showDebugWindow) {
                Console.Instance().add("Cannot Answer("+call_id +","+answering_device +"): No Terminal Connection for this address");
              }
              JEosBswIF.PrintLog("Cannot Answer("+call_id +","+answering_device +"): No Terminal Connection for this address", JPbiMain.facility);
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot Answer("+call_id +","+answering_device +"): No connection for this call");
            }
            JEosBswIF.PrintLog("Cannot Answer("+call_id +","+answering_device +"): No connection for this call", JPbiMain.facility);
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Answer("+call_id +","+answering_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot Answer("+call_id +","+answering_device +"): call not found", JPbiMain.facility);
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Answer("+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Answer("+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      // The catch sets only error. req_succeeded keeps the value it had when the exception was
      // thrown, which matters when an earlier answer in the loop already succeeded.
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Answer: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Answer: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Drops the whole call rather than one party's connection. droping_device appears only in log
   * text. On success, the call id is removed from JPCont's call table and from route_sessions, and
   * the reply carries the call id as its last argument.
   */
  public synchronized void Drop(int request_id, int call_id, String droping_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Drop("+call_id +","+droping_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Drop("+call_id +","+droping_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          // If drop throws, the two removals below are skipped. Unlike the other commands, this
          // catch keeps FAIL_ERROR for every exception type, InvalidStateException included.
          call.drop();
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("* Drop succeeded *");
          }
          JEosBswIF.PrintLog("* Drop succeeded *", JPbiMain.facility);
          JPCont.removeCiscoCall(call_id);
          // route_sessions.remove gets the same call_id that SelectRoute passes to
          // route_sessions.get.
          JPCont.route_sessions.remove(call_id);
          req_succeeded=GCS_SUCCESS;
          error=NO_ERROR;
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Drop("+call_id +","+droping_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot Drop("+call_id +","+droping_device +"): call not found", JPbiMain.facility);
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Drop("+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Drop("+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Drop: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Drop: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, call_id);
    }
  }

  /**
   * Disconnects only disconnect_device's connection from the call. The other connections stay. The
   * reply carries the call id as its last argument.
   */
  public synchronized void Disconnect(int request_id, int call_id, String disconnect_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Disconnect("+call_id +","+disconnect_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Disconnect("+call_id +","+disconnect_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          Connection[] conns = call.getConnections();
          if (conns != null) {
            // The first connection whose address name matches is disconnected and the loop ends.
            // When no address matches, nothing is logged and the reply is GCS_FAIL with
            // FAIL_ERROR.
            for ( int i=0; (i<conns.length); i++)
            {
              Address addr = conns[i].getAddress();
              if (addr.getName().equals(disconnect_device) ) {
                conns[i].disconnect();
                if (JPbiMain.showDebugWindow) {
                  Console.Instance().add("* disconnect succeeded *");
                }
                JEosBswIF.PrintLog("* disconnect succeeded *", JPbiMain.facility);
                req_succeeded=GCS_SUCCESS;
                error=NO_ERROR;
                break;
              }
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot Disconnect("+call_id +","+disconnect_device +"): No connection for this call");
            }
            JEosBswIF.PrintLog("Cannot Disconnect("+call_id +","+disconnect_device +"): No connection for this call", JPbiMain.facility);
            error=NO_ACTIVE_CALL_ERROR;
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Disconnect("+call_id +","+disconnect_device +"): call not found");
          }
          JEosBswIF.PrintLog("Cannot Disconnect("+call_id +","+disconnect_device +"): call not found", JPbiMain.facility);
          error=NO_ACTIVE_CALL_ERROR;
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Disconnect("+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Disconnect("+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
        // Here an invalid provider is reported as NO_ACTIVE_CALL_ERROR, where most other commands
        // keep FAIL_ERROR.
        error=NO_ACTIVE_CALL_ERROR;
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Disconnect: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Disconnect: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, call_id);
    }
  }

  /**
   * Reports success through two separate replies: SelectRouteReply carries the success flag and
   * GenCmdReply carries req_succeeded.
   */
  public synchronized void SelectRoute(int request_id, int call_id, String from_device, String to_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->SelectRoute("+call_id +","+from_device +","+to_device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->SelectRoute("+call_id +","+from_device +","+to_device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        // The route session is looked up by call id in JPCont.route_sessions. Without a session,
        // nothing is routed and both replies report failure with FAIL_ERROR.
        CiscoRouteSession route_sess = (CiscoRouteSession)JPCont.route_sessions.get(call_id);

        if (route_sess != null) {
          // selectRoute takes an array of destinations. This passes exactly one: the requested
          // to_device.
          String[] strs = new String[1];
          strs[0] = to_device;
          try {
            route_sess.selectRoute(strs);
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("* SelectRoute succeeded *");
            }
            JEosBswIF.PrintLog("* SelectRoute succeeded *", JPbiMain.facility);

            // After routing, the target address is checked: zero connections, or a null array,
            // count as a failed route. A null address skips the check, so the route counts as
            // done. An exception from getAddress goes to the inner catch.
            boolean route_succeeded = true;
            Provider prov = JPCont.getMyProvider().getProvider();
            Address addr = prov.getAddress(to_device);
            if (addr != null) {
              Connection[] conns = addr.getConnections();
              if (conns == null || (conns != null && conns.length == 0)) {
                route_succeeded = false;
              }
            }
            // the target has no connection after routing: fall back to a redirect
            if (!route_succeeded) {
              // Example: routing to X succeeds, but X then shows no connections, so Redirect(0,
              // call_id, from_device, X) runs and sends its own reply for request 0. That
              // redirect's outcome does not change this method's result, which is still
              // GCS_SUCCESS.
              Redirect(0, call_id, from_device, to_device);
            }
            req_succeeded=GCS_SUCCESS;
            error=NO_ERROR;
          }
          catch (Exception e) {
            // This inner catch leaves error at FAIL_ERROR for any failure of selectRoute or the
            // follow-up check. So an InvalidStateException from those steps does not become
            // NO_ACTIVE_CALL_ERROR; only exceptions outside this block reach that mapping.
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot SelectRoute("+call_id +","+from_device +","+to_device +"): "+e);
            }
            JEosBswIF.PrintLog("Cannot SelectRoute("+call_id +","+from_device +","+to_device +"): "+e, JPbiMain.facility);
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot SelectRoute("+call_id +","+from_device +","+to_device +")  Route session not found");
          }
          JEosBswIF.PrintLog("Cannot SelectRoute("+call_id +","+from_device +","+to_device +")  Route session not found", JPbiMain.facility);

        }
      }

      else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot SelectRoute("+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot SelectRoute("+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot SelectRoute: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot SelectRoute: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }

    // Both replies go out under one null check. SelectRouteReply gets the call and both devices;
    // GenCmdReply gets the request id.
    boolean success = (req_succeeded == GCS_SUCCESS);
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().SelectRouteReply(call_id, from_device, to_device, success);
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Starts a consultation call to to_device from the TALKING terminal connection of holding_device
   * in the given call. When xfer is false, conference is enabled on the new call before consult.
   */
  public synchronized void Consult(int request_id, int call_id, String holding_device, String to_device, boolean xfer) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPCont.getMyProvider().isValid()) {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("-->Consult ("+call_id +","+holding_device +","+to_device +")", LOGL_INFO);
        }
        JEosBswIF.PrintLog("-->Consult ("+call_id +","+holding_device +","+to_device +")", JPbiMain.facility);
        Provider prov = JPCont.getMyProvider().getProvider();

        CiscoCall call1 = JPCont.getCiscoCall(call_id);
        // The consultation call is created before any check. It exists even when no usable
        // terminal connection is found afterwards and the method fails.
        CiscoCall call2 = (CiscoCall)prov.createCall();

        CallControlTerminalConnection termcon = null;
        if (call1 instanceof CallControlCall) {
          Connection[] conns = call1.getConnections();
          if (conns != null) {
            // This loop has no break, so when several connections match, the last one with
            // terminal connections supplies termcon. Example: matches at positions 0 and 2 give
            // the first terminal connection of position 2.
            for (int i=0; (i<conns.length); i++) {
              if (holding_device.equals(conns[i].getAddress().getName())) {
                TerminalConnection[] tcs = conns[i].getTerminalConnections();
                if (tcs != null && tcs.length>0) {
                  termcon = (CallControlTerminalConnection)tcs[0];
                }
              }
            }

          }
        }
        // A null call1, or no matching address, leaves termcon null. The method then ends in the
        // No Terminal Connection branch with GCS_FAIL and FAIL_ERROR.
        if (termcon != null) {
          // Only a TALKING controller may start a consult. Any other state is logged and replies
          // GCS_FAIL with FAIL_ERROR.
          if (termcon.getCallControlState() == CallControlTerminalConnection.TALKING)
          {
            if (call2 instanceof CallControlCall) {
              // The plain assignment compiles because a CiscoCall is a CallControlCall.
              CallControlCall cccall = call2;
              if (!xfer) {
                cccall.setConferenceEnable(true);
              }
              cccall.consult(termcon, to_device);
              if (JPbiMain.showDebugWindow) {
                Console.Instance().add("* Consult succeeded *");
              }
              JEosBswIF.PrintLog("* Consult succeeded *", JPbiMain.facility);
              req_succeeded=GCS_SUCCESS;
              error=NO_ERROR;
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot Consult("+call_id +","+holding_device +","+to_device +"): not in TALKING state");
            }
            JEosBswIF.PrintLog("Cannot Consult("+call_id +","+holding_device +","+to_device +"): not in TALKING state", JPbiMain.facility);

          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Consult("+call_id +","+holding_device +","+to_device +"): No Terminal Connection");
          }
          JEosBswIF.PrintLog("Cannot Consult("+call_id +","+holding_device +","+to_device +"): No Terminal Connection", JPbiMain.facility);
        }
      } else {
        error=FAIL_ERROR;
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Consult: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Consult: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    }
    catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Consult("+call_id +","+holding_device +","+to_device +"): "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Consult("+call_id +","+holding_device +","+to_device +"): "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Conferences the active call into the held call. The first terminal connection of conf_dev
   * becomes the conference controller, found with the same search as Transfer.
   */
  public synchronized void Conference(int request_id, int held_call_id, int active_call_id, String conf_dev) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPCont.getMyProvider().isValid()) {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("-->Conference("+held_call_id +","+active_call_id +","+conf_dev +")", LOGL_INFO);
        }
        JEosBswIF.PrintLog("-->Conference("+held_call_id +","+active_call_id +","+conf_dev +")", JPbiMain.facility);
        CiscoCall call1 = JPCont.getCiscoCall(held_call_id);
        CiscoCall call2 = JPCont.getCiscoCall(active_call_id);

        CallControlTerminalConnection termcon = null;
        // A null held call fails this instanceof, so termcon stays null and conference is called
        // on null, which throws. An unknown active call id passes null as the second call. Either
        // failure is mapped in the catch.
        if (call1 instanceof CallControlCall) {
          Connection[] conns = call1.getConnections();
          if (conns != null) {
            for ( int i=0; (i<conns.length) ; i++) {
              if (conf_dev.equals(conns[i].getAddress().getName())) {
                TerminalConnection[] tcs = conns[i].getTerminalConnections();
                if (tcs != null && tcs.length>0) {
                  termcon = (CallControlTerminalConnection)tcs[0];
                  break;
                }
              }
            }

          }
        }
        if (termcon != null) {
          call1.setConferenceController(termcon);
        }
        call1.conference(call2);

        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("* Conference succeeded *");
        }
        JEosBswIF.PrintLog("* Conference succeeded *", JPbiMain.facility);
        req_succeeded=GCS_SUCCESS;
        error=NO_ERROR;
      } else {
        error=FAIL_ERROR;
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Conference: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Conference: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    }
    catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Conference: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Conference: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Reports whether a device has any call. QueryBusyIdleReply says busy when the address has at
   * least one connection, and GenCmdReply follows for the same request id. Example: two
   * connections give true; zero connections, or a null array, give false.
   */
  public synchronized void QueryBusyIdle(int request_id, String device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->QueryBusyIdle("+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->QueryBusyIdle("+device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {
        Provider prov = JPCont.getMyProvider().getProvider();
        Address addr = prov.getAddress(device);
        // An unknown address sends no QueryBusyIdleReply, only GenCmdReply with GCS_FAIL.
        if (addr != null) {
          Connection[] conns = addr.getConnections();
          // Success is set before the busy test, since the query has worked once the address is
          // found. Busy and idle both reply GCS_SUCCESS.
          req_succeeded=GCS_SUCCESS;
          error=NO_ERROR;
          if (conns != null && conns.length>0) {
            if (JPCont.getPBIService() != null) {
              JPCont.getPBIService().QueryBusyIdleReply(request_id, req_succeeded, device, true);
            }
          } else {
            if (JPCont.getPBIService() != null) {
              JPCont.getPBIService().QueryBusyIdleReply(request_id, req_succeeded, device, false);
            }
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot QueryBusyIdle("+device +") Address not found");
          }
          JEosBswIF.PrintLog("Cannot QueryBusyIdle("+device +") Address not found", JPbiMain.facility);

        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot QueryBusyIdle: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot QueryBusyIdle: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot QueryBusyIdle: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot QueryBusyIdle: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * A missing call keeps error 1.
   */
  public synchronized void Accept(int request_id, int call_id, String device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->Accept("+call_id +","+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->Accept("+call_id +","+device +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {

        CiscoCall call = JPCont.getCiscoCall(call_id);
        if (call != null) {
          Connection[] conns = call.getConnections();
          if (conns != null) {
            for ( int i=0; i<conns.length; i++)
            {
              // Only a CallControlConnection can be accepted. The first one whose address name
              // equals device is accepted and the scan ends. If none matches, the reply stays
              // GCS_FAIL with FAIL_ERROR and no line is logged.
              if (conns[i] instanceof CallControlConnection) {
                Address addr = conns[i].getAddress();
                if (device.equals(addr.getName())) {

                  ((CallControlConnection)conns[i]).accept();
                  req_succeeded=GCS_SUCCESS;
                  error=NO_ERROR;
                  if (JPbiMain.showDebugWindow) {
                    Console.Instance().add("* Accept succeeded *");
                  }
                  JEosBswIF.PrintLog("* Accept succeeded *", JPbiMain.facility);
                  break;
                }
              }
            }
          } else {
            if (JPbiMain.showDebugWindow) {
              Console.Instance().add("Cannot Accept("+call_id +","+device +") no connections for this call");
            }
            JEosBswIF.PrintLog("Cannot Accept("+call_id +","+device +") no connections for this call", JPbiMain.facility);
            // A null connection array is reported as NO_ACTIVE_CALL_ERROR, unlike the
            // unmatched-device case in the loop above.
            error=NO_ACTIVE_CALL_ERROR;
          }
        } else {
          if (JPbiMain.showDebugWindow) {
            Console.Instance().add("Cannot Accept("+call_id +","+device +") call not found");
          }
          JEosBswIF.PrintLog("Cannot Accept("+call_id +","+device +") call not found", JPbiMain.facility);
        }
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Accept: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Accept: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Accept: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Accept: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Adds newParty to an existing call. No reply is sent, so the outcome shows only in the logs. A
   * null call from JPCont.getCiscoCall throws into the catch.
   */
  public synchronized void AddParty(int request_id, int call_id, String newParty) {
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->AddParty("+call_id +","+newParty +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->AddParty("+call_id +","+newParty +")", JPbiMain.facility);
      if (JPCont.getMyProvider().isValid()) {

        CiscoCall call = JPCont.getCiscoCall(call_id);
        call.addParty(newParty);
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("* AddParty succeeded *");
        }
        JEosBswIF.PrintLog("* AddParty succeeded *", JPbiMain.facility);
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot AddParty: "+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot AddParty: "+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot AddParty: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot AddParty: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
  }

  /**
   * Asks the IVR control of the device's media observer to play file_name; call_id appears only in
   * log text. The device needs a MyMediaCallObserver in JPCont.mediaObserverTable. Without one,
   * the reply is GCS_FAIL with FAIL_ERROR and no reason is logged.
   */
  public synchronized void PlayFile(int request_id, int call_id, String device, String file_name) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->PlayFile("+call_id +","+device +",\""+file_name +"\")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->PlayFile("+call_id +","+device +",\""+file_name +"\")", JPbiMain.facility);

      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("[JPbiReply PlayFile]");
      }
      JEosBswIF.PrintLog("[JPbiReply PlayFile]", JPbiMain.facility);

      MyMediaCallObserver obs = (MyMediaCallObserver)JPCont.mediaObserverTable.get(device);

      // One control thread per observer handles playback. If none is running, one is started with
      // this request. Otherwise the request is queued on the queue that JPCont.IVR_events_queue
      // holds under the observer's address string.
      if (obs != null) {
        // action 1: play
        if (!obs.control_thread_is_running) {
          obs.ExcecuteNewControlThread(file_name, IVRControlThread.PLAYFILE);
        } else {
          // The queued ControlRequest carries the same action and file name that the new-thread
          // path passes directly.
          ControlRequest cr = new ControlRequest();
          cr.action = IVRControlThread.PLAYFILE;
          cr.file_name = file_name;
          Queue m_queue = (Queue)JPCont.IVR_events_queue.get(obs.m_addr.toString());
          // If no queue is stored under that key, m_queue is null and push throws into the catch,
          // so the reply is a failure.
          m_queue.push(cr);
        }

        // Success means only that the request was started or queued, not that the file has been
        // played.
        req_succeeded = GCS_SUCCESS;
        error = NO_ERROR;
      }

    } catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot PlayFile: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot PlayFile: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
  }

  /**
   * Stops playback at a device. It finds the media observer among the address's call observers,
   * not through mediaObserverTable as PlayFile does.
   */
  public synchronized void StopFile(int request_id, int call_id, String device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;

    try {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("-->StopFile("+call_id +","+device +")", LOGL_INFO);
      }
      JEosBswIF.PrintLog("-->StopFile("+call_id +","+device +")", JPbiMain.facility);

      Address addr = JPCont.getMyProvider().getProvider().getAddress(device);
      CallObserver[] obv = addr.getCallObservers();
      if (obv != null) {
        for (int i = 0; i < obv.length; i++) {
          // Only the first MyMediaCallObserver is signalled. Observers of other types on the
          // address are skipped.
          if ( (obv[i] instanceof MyMediaCallObserver)) {
            MyMediaCallObserver obs = (MyMediaCallObserver)(obv[i]);

            // action 2: stop
            if (!obs.control_thread_is_running) {
              // Stop makes the same thread-or-queue choice as PlayFile, with an empty file name.
              // Queueing here calls add, where PlayFile calls push.
              obs.ExcecuteNewControlThread("", IVRControlThread.STOPFILE);
            } else {
              ControlRequest cr = new ControlRequest();
              cr.action = IVRControlThread.STOPFILE;
              cr.file_name = "";
              Queue m_queue = (Queue)JPCont.IVR_events_queue.get(obs.m_addr.toString());
              m_queue.add(cr);
            }
            break;
          }

        }
        // Success is reported whenever the address returns an observer array, even one with no
        // MyMediaCallObserver, in which case nothing is signalled.
        req_succeeded = GCS_SUCCESS;
        error = NO_ERROR;
      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot StopFile: No observer for device: "+device);
        }
        JEosBswIF.PrintLog("Cannot StopFile: No observer for device: "+device, JPbiMain.facility);
      }
    } catch (Exception e) {
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot StopFile: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot StopFile: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }

  }

  /**
   * Ends the program through JPbiMain.preformExit. It sends no reply and, unlike the command
   * methods, is not synchronized.
   */
  public void Terminate() {
    JPbiMain.preformExit();
  }

  /**
   * Places a call the way Connect does, and also records the outcome on from_device's media
   * observer so that RequestStatusCheck can report it later.
   */
  public synchronized boolean MakeCall(int request_id, String from_device, String to_device) {
    int req_succeeded=GCS_FAIL;
    int error=FAIL_ERROR;
    // The observer is looked up before the try, so the catch can record a failure on it too. A
    // device with no media observer is still dialled, just without a record.
    MyMediaCallObserver obs = (MyMediaCallObserver)JPCont.mediaObserverTable.get(from_device);
    try {
      if (JPCont.getMyProvider().isValid()) {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("-->MakeCall("+from_device +","+to_device +")", LOGL_INFO);
        }
        JEosBswIF.PrintLog("-->MakeCall("+from_device +","+to_device +")", JPbiMain.facility);
        Provider prov = JPCont.getMyProvider().getProvider();
        Address fromAdd = prov.getAddress(from_device);

        Terminal term = fromAdd.getTerminals()[0];
        CiscoCall call = (CiscoCall)prov.createCall();
        call.connect(term, fromAdd, to_device);

        req_succeeded=GCS_SUCCESS;
        error=NO_ERROR;
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("* Connect succeeded *");
        }
        JEosBswIF.PrintLog("* Connect succeeded *", JPbiMain.facility);
        if (obs != null) {
          obs.last_request_id = request_id;
          // Example: MakeCall(42, A, B), connecting a call with id 7, leaves last_request_id 42,
          // last_call_id 7 and last_result 0 on A's observer.
          obs.last_call_id = call.getCallID().intValue();
          obs.last_result = 0;
        }

      } else {
        if (JPbiMain.showDebugWindow) {
          Console.Instance().add("Cannot Connect("+JPCont.getMyProvider().getStateString());
        }
        JEosBswIF.PrintLog("Cannot Connect("+JPCont.getMyProvider().getStateString(), JPbiMain.facility);
      }
    }
    catch (Exception e) {
      if ((e instanceof InvalidStateException)) {
        error=NO_ACTIVE_CALL_ERROR;
      }
      else {
        error=FAIL_ERROR;
      }
      // A failed attempt records call id 0 and result 1. With an invalid provider neither branch
      // runs, so the observer keeps whatever an earlier request left.
      if (obs != null) {
        obs.last_request_id = request_id;
        obs.last_call_id = 0;
        obs.last_result = 1;
      }
      if (JPbiMain.showDebugWindow) {
        Console.Instance().add("Cannot Connect("+from_device +","+to_device +"): "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("Cannot Connect("+from_device +","+to_device +"): "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
    }
    if (JPCont.getPBIService() != null) {
      JPCont.getPBIService().GenCmdReply(request_id, req_succeeded, error, 0);
    }
    return (req_succeeded == GCS_SUCCESS);
  }

  /**
   * Reports a MakeCall outcome through MakeCallEnded. Continuing the example,
   * RequestStatusCheck(A, 42) sends MakeCallEnded(42, 7, A, 0). RequestStatusCheck(A, 41), or any
   * device with no observer, sends MakeCallEnded(41, 0, A, 1).
   */
  public void RequestStatusCheck(String from_device, int request_id) {
    if (JPbiMain.showDebugWindow) {
      Console.Instance().add("-->RequestStatusCheck("+from_device +","+request_id +")", LOGL_INFO);
    }
    JEosBswIF.PrintLog("-->RequestStatusCheck("+from_device +","+request_id +")", JPbiMain.facility);

    MyMediaCallObserver obs = (MyMediaCallObserver)JPCont.mediaObserverTable.get(from_device);
    // The request id must match the last one recorded. Only the latest outcome is kept, so an
    // older request id falls to the failure branch even if that request succeeded.
    if (obs != null && obs.last_request_id == request_id) {
      JPCont.getPBIService().MakeCallEnded(obs.last_request_id, obs.last_call_id, from_device, obs.last_result);
    } else {
      JPCont.getPBIService().MakeCallEnded(request_id, 0, from_device, 1);
    }
  }

  /**
   * EOS events get no handling in this class.
   */
  public void handleEosEvent(InputBswEvent event) {

  }

  /**
   * Dispatches one event by its method code. Each case reads its fields in the order listed, so
   * the sender must write them in the same order and with the same types, or every later read is
   * shifted.
   */
  public synchronized void handleBswEvent(InputBswEvent event) {
    int method = event.getMethod();

    try {
      int request_id, call_id, held_call_id, active_call_id;
      String from_device, to_device;
      String holding_device, conf_dev;
      String prev_hold_device;
      String device;
      String answering_device;
      String disconnect_device;
      String droping_device;
      String hold_device;
      String transferring_dev;

      // Cases that read a request id pass it on, so the command's GenCmdReply can be matched to
      // that request. The observer and route-callback cases carry no request id.
      switch (method) {
        case JTAPI_REPLY_ADD_CALL_OBSERVER:
          call_id = event.readInt();
          AddCallObserver(call_id);
          break;
        case JTAPI_REPLY_ADD_CALL_VIA_DEVICE_OBSERVER:
          device = event.readString();
          AddCallObserver(device);
          break;
        case JTAPI_REPLY_ADD_MEDIA_CALL_VIA_DEVICE_OBSERVER:
          device = event.readString();
          AddMediaCallObserver(device);
          break;
        case JTAPI_REPLY_ANSWER:
          request_id = event.readInt();
          call_id = event.readInt();
          answering_device = event.readString();
          Answer(request_id, call_id, answering_device);
          break;
        case JTAPI_REPLY_CONNECT:
          request_id = event.readInt();
          from_device = event.readString();
          to_device = event.readString();
          Connect(request_id, from_device, to_device);
          break;
        case JTAPI_REPLY_DISCONNECT:
          request_id = event.readInt();
          call_id = event.readInt();
          disconnect_device = event.readString();
          Disconnect(request_id, call_id, disconnect_device);
          break;
        case JTAPI_REPLY_DROP:
          request_id = event.readInt();
          call_id = event.readInt();
          droping_device = event.readString();
          Drop(request_id, call_id, droping_device);
          break;
        case JTAPI_REPLY_HOLD:
          request_id = event.readInt();
          call_id = event.readInt();
          hold_device = event.readString();
          Hold(request_id, call_id, hold_device);
          break;
        case JTAPI_REPLY_REDIRECT:
          request_id = event.readInt();
          call_id = event.readInt();
          from_device = event.readString();
          to_device = event.readString();
          Redirect(request_id, call_id, from_device, to_device);
          break;

        case JTAPI_REPLY_REGISTER_ROUTE_CALLBACK:
          device = event.readString();
          RegisterRouteCallBack(device);
          break;
        case JTAPI_REPLY_ROUTE_SELECT:
          request_id = event.readInt();
          call_id = event.readInt();
          from_device = event.readString();
          to_device = event.readString();
          SelectRoute(request_id, call_id, from_device, to_device);
          break;
        case JTAPI_REPLY_SINGLE_STEP_TRANSFER:
          request_id = event.readInt();
          call_id = event.readInt();
          from_device = event.readString();
          to_device = event.readString();
          SingleStepTransfer(request_id, call_id, from_device, to_device);
          break;
        case JTAPI_REPLY_TRANSFER:
          request_id = event.readInt();
          held_call_id = event.readInt();
          active_call_id = event.readInt();
          transferring_dev = event.readString();
          Transfer(request_id, held_call_id, active_call_id, transferring_dev);
          break;
        case JTAPI_REPLY_UNHOLD:
          request_id = event.readInt();
          call_id = event.readInt();
          prev_hold_device = event.readString();
          UnHold(request_id, call_id, prev_hold_device);
          break;
        case JTAPI_REPLY_CONSULT:
          request_id = event.readInt();
          call_id = event.readInt();
          holding_device = event.readString();
          to_device = event.readString();
          boolean xfer = event.readBoolean();
          Consult(request_id, call_id, holding_device, to_device, xfer);
          break;

        case JTAPI_REPLY_CONFERENCE:
          request_id = event.readInt();
          held_call_id = event.readInt();
          active_call_id = event.readInt();
          conf_dev = event.readString();
          Conference(request_id, held_call_id, active_call_id, conf_dev);
          break;

        case JTAPI_REPLY_REMOVE_CALL_OBSERVER:
          call_id = event.readInt();
          RemoveCallObserver(call_id);
          break;
        case JTAPI_REPLY_REMOVE_CALL_VIA_DEVICE_OBSERVER:
          device = event.readString();
          RemoveCallObserver(device);
          break;
        case JTAPI_REPLY_REMOVE_OBSERVER:
          device = event.readString();
          RemoveObserver(device);
          break;

        // These two codes are accepted and ignored: no fields are read and no reply is sent.
        case JTAPI_REPLY_UNREGISTER_ROUTE_CALLBACK:
        case JTAPI_REPLY_SNAPSHOT_DEVICE:
          break;

        case JTAPI_REPLY_QUERY_BUSY_IDLE_DEVICE:
          request_id = event.readInt();
          device = event.readString();
          QueryBusyIdle(request_id, device);
          break;
        case JTAPI_REPLY_PLAY_FILE:
          request_id = event.readInt();
          call_id = event.readInt();
          device = event.readString();
          String fileName = event.readString();
          PlayFile(request_id, call_id, device, fileName);
          break;
        case JTAPI_REPLY_STOP_FILE:
          request_id = event.readInt();
          call_id = event.readInt();
          device = event.readString();
          StopFile(request_id, call_id, device);
          break;
        case JTAPI_REPLY_ACCEPT:
          request_id = event.readInt();
          call_id = event.readInt();
          device = event.readString();
          Accept(request_id, call_id, device);
          break;

        // MAKE_CALL records the outcome on the media observer, and DID_MAKE_CALL_SUCCEED reads it
        // back later for the same request id.
        case JTAPI_REPLY_MAKE_CALL:
          request_id = event.readInt();
          from_device = event.readString();
          to_device = event.readString();
          MakeCall(request_id, from_device, to_device);
          break;

        case JTAPI_REPLY_DID_MAKE_CALL_SUCCEED:
          request_id = event.readInt();
          from_device = event.readString();
          RequestStatusCheck(from_device, request_id);
          break;

        case JTAPI_REPLY_TERMINATE:
          Terminate();
          break;

        // An unknown code is logged, and nothing is read from the event.
        default:
          if (JPbiMain.showDebugWindow) {
            Util.P("Unknown method = ("+method +") ");
          }
          JEosBswIF.PrintLog("Unknown method = ("+method +") ", JPbiMain.facility);
      }
    }
    catch (Exception e) {
      // The command methods catch their own exceptions, so errors reaching here come mainly from
      // reading event fields, or from RequestStatusCheck and Terminate, which have no catch of
      // their own. No reply is sent for these.
      if (JPbiMain.showDebugWindow) {
        Util.PEx("handleBswEvent ERROR: "+e);
      }
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_ERROR);
      JEosBswIF.PrintLog("handleBswEvent ERROR: "+e, JPbiMain.facility);
      JEosBswIF.SetLogLevel(JPbiMain.facility, LOGL_INFO);
      e.printStackTrace(System.out);
    }
  }

}
