package JavaUtils.util;

import java.util.Vector;

/**
 * A thread that calls OnTimer(this) on each listener every period ms, the first time one period
 * after start(), until stopThread(). A listener may remove itself and stop the timer from inside
 * OnTimer: each tick works on a copy of the listener list.
 */
public class ETimer extends Thread {

    private final long period;
    private final Vector listeners = new Vector();
    /**
     * volatile so a stopThread() call from another thread is seen by run().
     */
    private volatile boolean running = true;

    public ETimer(long period) {
        super("ETimer");
        this.period = period;
    }

    public void addTimerListener(ETimerListener l) {
        listeners.addElement(l);
    }

    public void removeTimerListener(ETimerListener l) {
        listeners.removeElement(l);
    }

    /** No tick starts after this; a tick already running ends normally. */
    public void stopThread() {
        running = false;
        // Not interrupted when called from OnTimer: the current tick finishes and the loop ends at
        // its check.
        if (Thread.currentThread() != this)
            interrupt();
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                // The interrupt wakes the sleep and the loop checks running again; if still
                // running, it sleeps a full period again.
                continue;
            }
            // A copy, so a listener can remove itself during the tick.
            Object[] ls = listeners.toArray();
            for (int i = 0; i < ls.length; i++)
                ((ETimerListener) ls[i]).OnTimer(this);
        }
    }
}
