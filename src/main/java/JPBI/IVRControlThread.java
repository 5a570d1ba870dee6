/*
 * Runs IVR play and stop requests for one media call observer, one after another, on its own
 * thread. It first performs the request given to the constructor. It then takes ControlRequests
 * from the observer's queue in JPCont.IVR_events_queue until that queue is empty or quitThread()
 * is called. Finally, it clears the observer's control_thread_is_running flag.
 */
package JPBI;

import JavaUtils.util.Queue;

class IVRControlThread extends Thread{

  static final int PLAYFILE=1;
  static final int STOPFILE=2;

  MyMediaCallObserver cur_thread_obs=null;
  String cur_file=null;
  int action=PLAYFILE;
  boolean ok_to_ivr_play=false;

  IVRControlThread(MyMediaCallObserver obs, String file, int act){
   cur_thread_obs=obs;
   cur_file=file;
   action=act;
   ok_to_ivr_play=true;
  }

  public void run(){

    boolean more_events_exist_in_q=true;

    while(more_events_exist_in_q && ok_to_ivr_play){
    
    Console.Instance().add("EVENTS EXIST IN QUEUE CALLING ACTION");                

      if(cur_thread_obs != null)
      {
        if(action==PLAYFILE){

          Console.Instance().add("CALLING ACTION PLAYFILE");
          cur_thread_obs.playFile(cur_file);
        }
        else if(action==STOPFILE){

          Console.Instance().add("CALLING ACTION STOPFILE");
          cur_thread_obs.stopFile();
        }
      }

      // The queue is looked up by the observer's address string, so it has to be stored in the
      // table under that key before the thread runs.
      Queue m_queue=(Queue)JPCont.IVR_events_queue.get(cur_thread_obs.m_addr.toString());

      if(m_queue.isEmpty()){

       Console.Instance().add("NO MORE EVENTS IN QUEUE, CLOSING THREAD");         
       more_events_exist_in_q=false;
      }
      else{

        Console.Instance().add("MORE EVENTS IN QUEUE... GETTING INFO");         
        ControlRequest cr = (ControlRequest)m_queue.pop();        
        cur_file = cr.file_name;
        action = cr.action;
      }

    }

    cur_thread_obs.control_thread_is_running = false;

  }

  /**
   * The flag is checked only at the top of the loop, so an action and queue read already under way
   * still finish.
   */
  public void quitThread(){

   ok_to_ivr_play=false;
  }
}
