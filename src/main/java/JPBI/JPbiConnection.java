package JPBI;

import JavaUtils.eos.JEosBswIF;
import JavaUtils.io.BswNETConnection;
import JavaUtils.util.ETimer;
import JavaUtils.util.ETimerListener;

import java.applet.Applet;

public class JPbiConnection extends BswNETConnection implements JPbiDefs, ETimerListener {

    ETimer contimer;

    public JPbiConnection (Applet app) {
        super(app);
    }

    public JPbiConnection(String host, int port)
    {
        super(host,port);
    }

    /**
     * Called every 20 seconds after the connection is lost, until a reconnect succeeds.
     */
    public void OnTimer (ETimer et) {
        if (et == contimer) {

           if(JPbiMain.showDebugWindow) Console.Instance().add("Try to reconnect to EPIC Server...",LOGL_INFO);
           JEosBswIF.PrintLog("Try to reconnect to EPIC Server...",JPbiMain.facility );
            // After a reconnect the service is unregistered and then registered again, so it is
            // known anew on the server. The timer listener is removed first so no further tick
            // retries while this runs.
            if (reconnect()) {
                if(JPbiMain.showDebugWindow) Console.Instance().add("Connection to EPIC Server has re-established :)", LOGL_WARNING);
               JEosBswIF.PrintLog("Connection to EPIC Server has re-established :)", JPbiMain.facility );

                //We need to make sure to remove this as a listener
                et.removeTimerListener(this);
                //Unregister JPbi with Epic
                JPCont.getPBIService().UnRegister();
                //Register JPbi with Epic again
                JPCont.getPBIService().Register();

                et.stopThread();
                if (contimer == et) contimer = null;
                return;
            }
            if(JPbiMain.showDebugWindow) Console.Instance().add("Connection refused :(", LOGL_ERROR);
            JEosBswIF.PrintLog("Connection refused :(",JPbiMain.facility );

        }
    }

    public void connectionLost () {
        if(JPbiMain.showDebugWindow) Console.Instance().add("Connection to EPIC Server lost !", LOGL_ERROR);
        JEosBswIF.PrintLog("Connection to EPIC Server lost !",JPbiMain.facility );
        // Each loss creates a new timer. If the connection is lost again while an earlier timer
        // re-registers, that timer still stops itself and leaves the new one running.
        contimer = new ETimer(20000);
        contimer.addTimerListener(this);
        contimer.start();
    }
}
