/*
 * Forwards call and device notifications over the connection held by the BswProxy base, with one
 * public method per outgoing event kind. Each sender sends at most one event. Most senders take
 * the same path: they log the call with a leading arrow to the debug console when
 * JPbiMain.showDebugWindow is set and to the JPbiMain.facility log, build an OutputBswEvent from a
 * kind constant, write the fields in a fixed order and send it. Many senders first replace a
 * device string equal to "unknown", in any letter case, with "9999" followed by a call id.
 * Exceptions raised while building or sending are caught and logged and never rethrown. The
 * synchronized senders share the instance lock, so they run one at a time on an instance.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.event.BswProxy;
import JavaUtils.event.OutputBswEvent;
import JavaUtils.io.GenConnection;
import JavaUtils.struct.BswServiceAddr_s;

/**
 * The unqualified event-kind constants and LOGL_ levels used below are not declared here or
 * imported statically, so they are inherited from BswProxy or the implemented interfaces.
 * createOutputBswEvent and sendBswEvent are also inherited from BswProxy.
 */
public class JPbiService extends BswProxy implements JPbiServiceIF, JPbiDefs
  {
    /**
     * Passes the connection and the fac and sid numbers straight to the BswProxy constructor and
     * sets up nothing of its own.
     */
    public JPbiService( GenConnection conn, int fac, int sid)
      { super(conn,fac,sid);
      }
      
    /**
     * Takes the same path as the other constructor, but the target comes as one BswServiceAddr_s
     * instead of two ints.
     */
    public JPbiService( GenConnection conn, BswServiceAddr_s addr )
      { super(conn,addr);
      }
      
    /**
     * Sends an event that carries only its kind and no payload. The log line includes
     * getServiceAddress(), so the log shows which service the registration went to.
     */
    public synchronized void Register()
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--RegisterClient()  serv_addr="+getServiceAddress(),LOGL_INFO);
         }

        JEosBswIF.PrintLog("<--RegisterClient()  serv_addr="+getServiceAddress(),JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTPAI_SERVER_REGISTER);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  Register Error: "+e);
                } 

              // Raises the facility's level to error for the single PrintLog call only. It then
              // sets the level to info rather than to whatever it was before, so other code
              // logging under JPbiMain.facility sees info afterwards. The other senders repeat
              // this three-step pattern.
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  Register Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      }
      
    /**
     * Mirrors Register with the unregister kind and an empty payload. Its log line leaves out the
     * service address.
     */
    public synchronized void UnRegister()
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--UnRegisterClient()",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--UnRegisterClient()",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTPAI_SERVER_UNREGISTER);
            sendBswEvent(be);
          }
          catch( Exception e)
            {  if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  Register Error: "+e);
                } 

              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  Register Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      }
        
    /**
     * The device string is written as given, with no "unknown" replacement, and the int status
     * follows it.
     */
    public synchronized void AddCallObserverReply( String device, int status )
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--AddCallObserverReply("+device+","+status+")",LOGL_INFO);
         }
        
        JEosBswIF.PrintLog("<--AddCallObserverReply("+device+","+status+")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_ADD_CALL_OBSERVER_REPLY);
            // The order of the write calls fixes the field order inside the event, so whatever
            // decodes it must read device first and status second.
            be.write(device);
            be.write(status);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  AddObserverReply Error: "+e);
                }

              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  AddObserverReply Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            } 
      }

    /**
     * Uses the same payload layout as AddCallObserverReply, device then status, but under the
     * media-call kind.
     */
    public synchronized void AddMediaCallObserverReply( String device, int status )
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--AddMediaCallObserverReply("+device+","+status+")",LOGL_INFO);
         }
        
        JEosBswIF.PrintLog("<--AddMediaCallObserverReply("+device+","+status+")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_ADD_MEDIA_CALL_OBSERVER_REPLY);
            be.write(device);
            be.write(status);
            sendBswEvent(be);
          }
          catch( Exception e)
             { if (JPbiMain.showDebugWindow)
                 { Console.Instance().add("  AddObserverReply Error: "+e);
                 }
    
               JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
               JEosBswIF.PrintLog("  AddObserverReply Error: "+e,JPbiMain.facility);
               JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
             } 
      }
      
    /**
     * Writes four ints in parameter order and passes them through unchanged: zero, negative or
     * duplicate ids are sent as received.
     */
    public synchronized void GenCmdReply(int request_id, int req_status, int error, int call_id )
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--GenCmdReply("+request_id
                        +","+req_status+","+error+","+call_id +")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--GenCmdReply("+request_id
                        +","+req_status+","+error+","+call_id +")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_GEN_CMD_REPLY);
            // The order is request_id, req_status, error, call_id. Swapping two of these writes
            // would silently misplace ints, because every field here has the same type.
            be.write(request_id);
            be.write(req_status);
            be.write(error);
            be.write(call_id);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  GenCmdReply Error: "+e);
                }
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  GenCmdReply Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }  
      }
    public synchronized void RouteRequest(int call_id,String routing_dev, String calling_dev)
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--RouteRequest("+call_id+","+routing_dev+","+calling_dev+")",LOGL_INFO);
         }
        
        // The log records the devices as received, before any "unknown" replacement, so log and
        // event can differ.
        JEosBswIF.PrintLog("<--RouteRequest("+call_id+","+routing_dev+","+calling_dev+")",JPbiMain.facility);

        // jesli nieznany, kreujemy sztuczny z numeru polaczenia
        if (routing_dev.equalsIgnoreCase("unknown"))
          { routing_dev = "9999"+call_id;
          }
        // These checks run before the try, so a null routing_dev or calling_dev throws
        // NullPointerException out of this method instead of being logged. With call_id 42 and
        // both devices "unknown", each one is written as "999942".
        if (calling_dev.equalsIgnoreCase("unknown"))
          { calling_dev = "9999"+call_id;
          }

        // Payload is call_id, routing_dev, calling_dev.
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_ROUTE_REQUEST);
            be.write(call_id);
            be.write(routing_dev);
            be.write(calling_dev);
            sendBswEvent(be);
          } 
          catch( Exception e)
             { if (JPbiMain.showDebugWindow)
                  { Console.Instance().add("  RouteRequest Error: "+e);
                  }
                
               JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
               JEosBswIF.PrintLog("  RouteRequest Error: "+e,JPbiMain.facility);
               JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
             }
      }

    /**
     * Sends call_id, dev_from and dev_to, after replacing "unknown" devices.
     */
    public synchronized void RouteUsed( int call_id,String dev_from, String dev_to ) 
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--RouteUsed("+call_id+","+dev_from+","+ dev_to +")",LOGL_INFO);
         }
        
        JEosBswIF.PrintLog("<--RouteUsed("+call_id+","+dev_from+","+ dev_to +")",JPbiMain.facility);
        
        // The event is created before the replacement below. Nothing is written until both devices
        // are settled, so that order does not affect the payload.
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_ROUTE_USED);
            // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (dev_from.equalsIgnoreCase("unknown"))
              { dev_from = "9999"+call_id;
              }
            // The check is case-insensitive: "UNKNOWN" on call 5 becomes "99995". A null device
            // throws inside the try, so the error is logged and no event goes out.
            if (dev_to.equalsIgnoreCase("unknown"))
              { dev_to = "9999"+call_id;
              }                  
            be.write(call_id);
            be.write(dev_from);
            be.write(dev_to);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  RouteUsed Error: "+e);
                }
                
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  RouteUsed Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            } 
      }
    
    /**
     * Sends call_id, alerting and calling after the same "unknown" replacement as RouteRequest.
     */
    public synchronized void ConnAlerting(int call_id,String alerting, String calling)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--ConnAlerting("+call_id+","+alerting+","+calling+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--ConnAlerting("+call_id+","+alerting+","+calling+")",JPbiMain.facility);
        try
          { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            // Unlike RouteRequest, the replacement sits inside the try, so a null device is caught
            // and logged at error level and nothing is sent.
            if (alerting.equalsIgnoreCase("unknown"))
              { alerting = "9999"+call_id;
              }
            if (calling.equalsIgnoreCase("unknown"))
              { calling = "9999"+call_id;
              }              
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_CONN_ALERTING);
            be.write(call_id);
            be.write(alerting);
            be.write(calling);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  ConnAlerting Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  ConnAlerting Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            } 
      }

    /**
     * Sends only when joining and calling differ, compared case-sensitively with null treated as a
     * value. Two nulls, or two equal strings, produce just a debug-console note and no facility
     * log. Because the comparison comes before replacement, "unknown" paired with "unknown" is
     * dropped, while "unknown" paired with "UNKNOWN" passes and both are written as "9999" plus
     * call_id.
     */
    public synchronized void ConnEstablished(int call_id,String joining, String calling)
      { if ( joining == null ? calling != null : !joining.equals(calling))
          { if (JPbiMain.showDebugWindow)
             { Console.Instance().add("<--ConnEstablished("+call_id+","+joining+","+calling+")",LOGL_INFO);
             }
            
            JEosBswIF.PrintLog("<--ConnEstablished("+call_id+","+joining+","+calling+")",JPbiMain.facility);
            try
               { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
                 // If joining is null and calling is not, the equality test lets the call through
                 // and this line throws. The catch below logs that and sends nothing.
                 if (joining.equalsIgnoreCase("unknown"))
                   { joining = "9999"+call_id;
                   }
                 if (calling.equalsIgnoreCase("unknown"))
                   { calling = "9999"+call_id;
                   }              
                 // Payload is call_id, joining, calling.
                 OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_CONN_ESTABLISHED);
                 be.write(call_id);
                 be.write(joining);
                 be.write(calling);
                 sendBswEvent(be);
               }
               catch( Exception e)
                 { if (JPbiMain.showDebugWindow)
                     { Console.Instance().add("  ConnEstablished Error: "+e);
                     }
                   
                   JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
                   JEosBswIF.PrintLog("  ConnEstablished Error: "+e,JPbiMain.facility);
                   JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
                 } 
            }
        else
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("CONESTABLISHED ignored because joining is "
                              +joining+" and calling is "+calling);
                }
            }
      }
    
    /**
     * Builds a call_id, joining, calling event under the retrieved kind.
     */
    public synchronized void ConnRetrieved( int call_id,String joining,String calling)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--ConnRetrieved("+call_id+","+joining+","+calling+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--ConnRetrieved("+call_id+","+joining+","+calling+")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_RETRIEVED);
            // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (joining.equalsIgnoreCase("unknown"))
              { joining = "9999"+call_id;
              }
            // Example: call_id 310 with calling "Unknown" writes "9999310" as the calling device.
            if (calling.equalsIgnoreCase("unknown"))
              { calling = "9999"+call_id;
              }              
            // The devices are written only after both checks, so the payload always holds the
            // replaced values.
            be.write(call_id);
            be.write(joining);
            be.write(calling);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  ConnRetrieved Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  ConnRetrieved Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      } 
      
    /**
     * Uses the same three-field layout as ConnRetrieved, under the originated kind.
     */
    public synchronized void ConnOriginated( int call_id,String joining,String calling)
       { if (JPbiMain.showDebugWindow)
           { Console.Instance().add("<--ConnOriginated("+call_id+","+joining+","+calling+")",LOGL_INFO);
           }
          
         JEosBswIF.PrintLog("<--ConnOriginated("+call_id+","+joining+","+calling+")",JPbiMain.facility);
         try
           { OutputBswEvent be = createOutputBswEvent(JTPAI_SERVER_ORIGINATED);
            // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (joining.equalsIgnoreCase("unknown"))
              { joining = "9999"+call_id;
              }
            // A device that is already a number is never touched; only the literal "unknown" in
            // any case is replaced.
            if (calling.equalsIgnoreCase("unknown"))
              { calling = "9999"+call_id;
              }              
             // Payload is call_id, joining, calling.
             be.write(call_id);
             be.write(joining);
             be.write(calling);
             sendBswEvent(be);
           }
           catch( Exception e)
             { if (JPbiMain.showDebugWindow)
                 { Console.Instance().add("  ConnOriginated Error: "+e);
                 }
               JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
               JEosBswIF.PrintLog("  ConnOriginated Error: "+e,JPbiMain.facility);
               JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
             }
       } 
      
    /**
     * Sends code 3 with call_id and the disconnected device.
     */
    public synchronized void ConnDisconnected(int call_id,String disconnected)
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--ConnDisconnected("+call_id+","+disconnected+")",LOGL_INFO);
         }
        
        // Logs the device before replacement, then sends call_id followed by the one disconnected
        // device.
        JEosBswIF.PrintLog("<--ConnDisconnected("+call_id+","+disconnected+")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_CONN_DISCONNECTED);
            // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (disconnected.equalsIgnoreCase("unknown"))
              { disconnected = "9999"+call_id;
              }            
            // With call_id 8 and disconnected "unknown", the second field is "99998".
            be.write(call_id);
            be.write(disconnected);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  ConnDisconnected Error: "+e);
                }
                  
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  ConnDisconnected Error: "+e,JPbiMain.facility); 
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }  
      }

    /**
     * Sends call_id and the offered device after replacing "unknown" with "9999" plus call_id.
     * This method is not synchronized.
     */
    public void ConnOffered(int call_id,String offered_device )
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--ConnOffered("+call_id+","+offered_device+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--ConnOffered("+call_id+","+offered_device+")",JPbiMain.facility);
        try
          { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            // A null offered_device throws here inside the try, so the failure is only logged.
            if (offered_device.equalsIgnoreCase("unknown"))
              { offered_device = "9999"+call_id;
              }         
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_OFFERED);
            be.write(call_id);
            be.write(offered_device);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  ConnDisconnected Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  ConnDisconnected Error: "+e,JPbiMain.facility);             
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            } 
      }
      
    /**
     * Payload is call_id then failed_dev. An "unknown" device becomes "9999" plus call_id, for
     * example call 77 gives "999977".
     */
    public synchronized void Failed(int call_id,String failed_dev)
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--Failed("+call_id+","+failed_dev+")",LOGL_INFO);
         }
        
        JEosBswIF.PrintLog("<--Failed("+call_id+","+failed_dev+")",JPbiMain.facility);
        try
          { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (failed_dev.equalsIgnoreCase("unknown"))
              { failed_dev = "9999"+call_id;
              }                        
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_FAILED);
            be.write(call_id);
            be.write(failed_dev);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                 { Console.Instance().add("  Failed Error: "+e);
                 }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  Failed Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }  
      }
      
    /**
     * The payload is the call_id alone. There are no device fields, so no replacement happens.
     */
    public synchronized void CallObserverEnded(int call_id)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--CallObserverEnded("+call_id+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--CallObserverEnded("+call_id+")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_OBSERVER_ENDED);
            be.write(call_id);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  CallObserverEnded Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  CallObserverEnded Error: "+e,JPbiMain.facility);  
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }  
      }

    /**
     * Sends call_id and the calling device, after the usual "unknown" replacement.
     */
    public synchronized void ServiceInitiated(int call_id,String calling)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--ServiceInitiated("+call_id+","+calling+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--ServiceInitiated("+call_id+","+calling+")",JPbiMain.facility);
        try
          { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            // Null calling throws inside the try; the catch logs it and no event goes out.
            if (calling.equalsIgnoreCase("unknown"))
              { calling = "9999"+call_id;
              }           
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_SERVICE_INITIATED);
            be.write(call_id);
            be.write(calling);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  CallObserverEnded Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  CallObserverEnded Error: "+e,JPbiMain.facility);  
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }  
      }

    /**
     * Sends call_id, dev_from, dev_to under the redirected kind. Either device, or both, may be
     * replaced with "9999" plus call_id.
     */
    public synchronized void Redirected( int call_id,String dev_from, String dev_to)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--Redirected("+call_id+","+dev_from+","+dev_to+")",LOGL_INFO);
          }
        
        JEosBswIF.PrintLog("<--Redirected("+call_id+","+dev_from+","+dev_to+")",JPbiMain.facility); 
        try
          {  // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            // The two checks are independent, so from and to can end up as the same string when
            // both were "unknown".
            if (dev_from.equalsIgnoreCase("unknown"))
              { dev_from = "9999"+call_id;
              }
            if (dev_to.equalsIgnoreCase("unknown"))
              { dev_to = "9999"+call_id;
              }              
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_TERM_REDIRECTED);
            be.write(call_id);
            be.write(dev_from);
            be.write(dev_to);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  CallObserverEnded Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  CallObserverEnded Error: "+e,JPbiMain.facility); 
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            } 
      }

    /**
     * The layout is call_id, held_dev, calling_dev, then cause as a trailing int. cause is passed
     * through unchanged and also appears in the log.
     */
    public synchronized void TermConnHeld( int call_id,String held_dev, String calling_dev , int cause)
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--TermConnHeld("+call_id+","+held_dev+","+calling_dev+","+cause+")",LOGL_INFO);  
         } 
         
        JEosBswIF.PrintLog("<--TermConnHeld("+call_id+","+held_dev+","+calling_dev+","+cause+")",JPbiMain.facility);
        try
          { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (held_dev.equalsIgnoreCase("unknown"))
              { held_dev = "9999"+call_id;
              }
            if (calling_dev.equalsIgnoreCase("unknown"))
              { calling_dev = "9999"+call_id;
              }            
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_TERM_CONN_HELD);
            be.write(call_id);
            be.write(held_dev);
            be.write(calling_dev);
            // cause is the last field; adding fields in front of it would shift where a reader
            // finds it.
            be.write(cause);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  TermConnHeld Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  TermConnHeld Error: "+e,JPbiMain.facility); 
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      }

    /**
     * Sends call_id, held_dev and calling_dev under the talking kind, after replacing "unknown"
     * devices.
     */
    public synchronized void TermConnTalking( int call_id, String held_dev, String calling_dev)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--TermConnHeld("+call_id+")",LOGL_INFO);
          }
         
        // Only call_id appears in the log line; the devices are not logged.
        JEosBswIF.PrintLog("<--TermConnHeld("+call_id+")",JPbiMain.facility);
        try
          { // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (held_dev.equalsIgnoreCase("unknown"))
              { held_dev = "9999"+call_id;
              }
            if (calling_dev.equalsIgnoreCase("unknown"))
              { calling_dev = "9999"+call_id;
              }              
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_TERM_CONN_TALKING);
            be.write(call_id);
            be.write(held_dev);
            be.write(calling_dev);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  TermConnHeld Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  TermConnHeld Error: "+e,JPbiMain.facility);  
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      }
      
    /**
     * Sends call_id, routing_dev and calling_dev under the reroute kind.
     */
    public synchronized void RerouteRequest(int call_id, String routing_dev, String calling_dev)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--RerouteRequest("+call_id+","+routing_dev+","+calling_dev+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--RerouteRequest("+call_id+","+routing_dev+","+calling_dev+")",JPbiMain.facility);
        try
          {   OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_REROUTE_REQUEST);
            // call_id is written before the devices are checked. That is fine, since the
            // replacement only changes values that are written after it.
            be.write(call_id);
            // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            if (routing_dev.equalsIgnoreCase("unknown"))
              { routing_dev = "9999"+call_id;
              }
            if (calling_dev.equalsIgnoreCase("unknown"))
              { calling_dev = "9999"+call_id;
              }              
            be.write(routing_dev);
            be.write(calling_dev);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  SetProviderStatus Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  SetProviderStatus Error: "+e,JPbiMain.facility); 
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
              
            }  
      }

    /**
     * Sends two ints, provider_id then status, with no checks or mapping.
     */
    public synchronized void SetProviderStatus(int provider_id, int status )
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--SetProviderStatus("+provider_id+","+status+")",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--SetProviderStatus("+provider_id+","+status+")",JPbiMain.facility);
        try
          { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_PROVIDER_STATUS);
            be.write(provider_id);
            be.write(status);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  SetProviderStatus Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  SetProviderStatus Error: "+e,JPbiMain.facility);
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      }
      
    /**
     * Payload is the three call ids followed by the three device strings, in parameter order. Not
     * synchronized.
     */
    public void Transfered(int old_call_id, int consult_call_id, int new_call_id, String transferring, 
                               String transferred, String transferred_to)
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--Transfered("+old_call_id+","+consult_call_id+","+
                                    new_call_id+","+transferring+","+transferred+","+transferred_to+")",LOGL_INFO);
         }
        
        JEosBswIF.PrintLog("<--Transfered("+old_call_id+","+consult_call_id+","+
                                    new_call_id+","+transferring+","+transferred+","+transferred_to+")",JPbiMain.facility);
        try
          {  // jesli nieznany, kreujemy sztuczny z numeru polaczenia
            // Only transferred is checked, and its replacement uses old_call_id: old_call_id 7
            // yields "99997". transferring and transferred_to are written exactly as given, even
            // if they read "unknown".
            if (transferred.equalsIgnoreCase("unknown"))
              { transferred = "9999"+old_call_id;
              } 
            OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_TRANSFERRED);
            // The order is old_call_id, consult_call_id, new_call_id, then transferring,
            // transferred and transferred_to.
            be.write(old_call_id);
            be.write(consult_call_id);
            be.write(new_call_id);
            be.write(transferring);
            be.write(transferred);
            be.write(transferred_to);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  Transfered Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  Transfered Error: "+e,JPbiMain.facility); 
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
              
            } 
      }

    /**
     * Uses the same six-field layout as Transfered, under the conferenced kind.
     */
    public void Conferenced(int old_call_id, int consult_call_id, int new_call_id, String conferencing, 
                               String conferenced, String conferenced_to)
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--Conferenced("+old_call_id+","+consult_call_id+","+
                                    new_call_id+","+conferencing+","+conferenced+","+conferenced_to+")",LOGL_INFO);
          }   
         
        JEosBswIF.PrintLog("<--Conferenced("+old_call_id+","+consult_call_id+","+
                                    new_call_id+","+conferencing+","+conferenced+","+conferenced_to+")",JPbiMain.facility);
         try
           {  // jesli nieznany, kreujemy sztuczny z numeru polaczenia
             // Only conferenced is checked, with old_call_id as the suffix, so old_call_id 12
             // turns "unknown" into "999912".
             if (conferenced.equalsIgnoreCase("unknown"))
               { conferenced = "9999"+old_call_id;
               }                
             OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_CONFERENCED);
            be.write(old_call_id);
            be.write(consult_call_id);
            be.write(new_call_id);
            be.write(conferencing);
            be.write(conferenced);
            be.write(conferenced_to);
            sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  Transfered Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  Transfered Error: "+e,JPbiMain.facility);  
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      } 
            
    /**
     * The " is BUSY" / " is IDLE" text exists only for the log lines. The event carries the raw
     * boolean.
     */
    public void QueryBusyIdleReply( int request_id, int req_status, String device, boolean isBusy  )
      { String device_state = " is BUSY";
        // Starts from BUSY and switches to IDLE when isBusy is false, so the text always matches
        // the flag.
        if (!isBusy)
          { device_state = " is IDLE";
          }
          
        if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--QueryBusyIdleReply("+device+")"+device_state,LOGL_INFO);
          }  
          
        JEosBswIF.PrintLog("<--QueryBusyIdleReply("+device+")"+device_state,JPbiMain.facility);
        try
          {  OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_QUERY_BUSY_IDLE_DEVICE_REPLY);
             be.write(request_id);
             be.write(req_status);
             be.write(device);
             // Payload is request_id, req_status, device, isBusy. The device is not checked for
             // "unknown".
             be.write(isBusy);
             sendBswEvent(be);
          }
          catch( Exception e)
            { if (JPbiMain.showDebugWindow)
                { Console.Instance().add("  DeviceBusy Error: "+e);
                }
              
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
              JEosBswIF.PrintLog("  DeviceBusy Error: "+e,JPbiMain.facility); 
              JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
            }
      }
      
    /**
     * cause only reaches the logs. The event carries just call_id and playing_device, in that
     * order.
     */
    public void PlayFileEnded(int call_id, String playing_device, String cause )
    { if (JPbiMain.showDebugWindow)
      {  Console.Instance().add("<--PlayFileEnded "+cause+"("+call_id+","+playing_device+")",LOGL_INFO);
      }

      // cause is placed before the parenthesised arguments in the log line.
      JEosBswIF.PrintLog("<--PlayFileEnded "+cause+"("+call_id+","+playing_device+")",JPbiMain.facility);  
      try
        {  OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_PLAY_FILE_ENDED);
          be.write(call_id);
          be.write(playing_device);
          sendBswEvent(be);
        }
        catch( Exception e)
          { if (JPbiMain.showDebugWindow)
              { Console.Instance().add("  DeviceBusy Error: "+e);
              }
            
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
            JEosBswIF.PrintLog("  DeviceBusy Error: "+e,JPbiMain.facility);
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
          }
    }
      
    /**
     * Sends call_id, the digit and the device in that order. No device replacement happens here.
     */
    public void Digit(int call_id, char digit, String device)
    { if (JPbiMain.showDebugWindow)
      {  Console.Instance().add("<--Digit("+call_id+","+digit+","+device+")",LOGL_INFO);
      }
      JEosBswIF.PrintLog("<--Digit("+call_id+","+digit+","+device+")",JPbiMain.facility);
      try
        {  OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_DIGIT);
           be.write(call_id);
           // The digit goes through the write overload that Java selects for a char argument.
           be.write(digit);
           be.write(device);
           sendBswEvent(be);
        }
        catch( Exception e)
          { if (JPbiMain.showDebugWindow)
              { Console.Instance().add("  DeviceBusy Error: "+e);
              }
            
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
            JEosBswIF.PrintLog("  DeviceBusy Error: "+e,JPbiMain.facility); 
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
          }
    }
    
    /**
     * from and to only appear in the log line, which reads SUCCESSFUL or NOT SUCCESSFUL. The event
     * carries just call_id and the boolean.
     */
    public void SelectRouteReply(int call_id, String from, String to, boolean succeeded ) 
    { if ( succeeded )
      { if (JPbiMain.showDebugWindow)
          {  Console.Instance().add("<--Route Reply("+call_id+","+from+","+to+","+"SUCCESSFUL)",LOGL_INFO);
          }
          
        JEosBswIF.PrintLog("<--Route Reply("+call_id+","+from+","+to+","+"SUCCESSFUL)",JPbiMain.facility);
      }  
    else
      { if (JPbiMain.showDebugWindow)
          { Console.Instance().add("<--Route Reply("+call_id+","+from+","+to+","+"NOT SUCCESSFUL)",LOGL_INFO);
          }
         
        JEosBswIF.PrintLog("<--Route Reply("+call_id+","+from+","+to+","+"NOT SUCCESSFUL)",JPbiMain.facility);
      }
        
      try
        {   OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_SELECT_ROUTE_REPLY);
            be.write(call_id);
            // The outcome is sent as the boolean itself, not as the log wording.
            be.write(succeeded);
            sendBswEvent(be);
        }
        catch( Exception e)
          { if (JPbiMain.showDebugWindow)
              { Console.Instance().add("  DeviceBusy Error: "+e);
              }          
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
            JEosBswIF.PrintLog("  DeviceBusy Error: "+e,JPbiMain.facility); 
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
          }
    }
      
    /**
     * succeeded is an int where 0 logs as SUCCESSFUL and any other value as NOT SUCCESSFUL. The
     * raw int is sent, so a receiver sees the same convention.
     */
    public void MakeCallEnded(int request_id, int call_id, String from, int succeeded)
    { if (succeeded==0)
      { if (JPbiMain.showDebugWindow)
         { Console.Instance().add("<--MakeCallEnded("+call_id+","+from+","+"SUCCESSFUL)",LOGL_INFO);
         }
        
        JEosBswIF.PrintLog("<--MakeCallEnded("+call_id+","+from+","+"SUCCESSFUL)",JPbiMain.facility);
      }
    else
      {  if (JPbiMain.showDebugWindow)
           { Console.Instance().add("<--MakeCallEnded("+call_id+","+from+","+"NOT SUCCESSFUL)",LOGL_INFO);
           }
         
         JEosBswIF.PrintLog("<--MakeCallEnded("+call_id+","+from+","+"NOT SUCCESSFUL)",JPbiMain.facility);
      }  
       
     try
       { OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_MAKE_CALL_ENDED);
         // The write order differs from the parameter order: call_id, from, request_id, succeeded.
         be.write(call_id);
         be.write(from);
         be.write(request_id);
         be.write(succeeded);
         sendBswEvent(be);
       }
       catch( Exception e)
         { if (JPbiMain.showDebugWindow)
             { Console.Instance().add("  DeviceBusy Error: "+e);
             }
           
           JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
           JEosBswIF.PrintLog("  DeviceBusy Error: "+e,JPbiMain.facility); 
           JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
         }   
    }
      
    /**
     * Sends one boolean with no log line before the send, so only failures leave a trace.
     */
    public void ReturnStatus(boolean status)
    { try    
        {  OutputBswEvent be = createOutputBswEvent(JTAPI_SERVER_MAKE_CALL_SUCCEEDED);
           be.write(status);
           sendBswEvent(be);
        }
        catch( Exception e)
          { if (JPbiMain.showDebugWindow)
              { Console.Instance().add("  DeviceBusy Error: "+e);
              }
            
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_ERROR);
            JEosBswIF.PrintLog("  DeviceBusy Error: "+e,JPbiMain.facility); 
            JEosBswIF.SetLogLevel(JPbiMain.facility,LOGL_INFO);
          }
    }
    
  }
