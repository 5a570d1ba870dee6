/*
 * Holds one queued IVR request: a file name and an action, play by default.
 */
package JPBI;

class ControlRequest{

  String file_name="";
  int action = IVRControlThread.PLAYFILE;

}
