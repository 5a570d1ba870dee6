/*
 * Checks that an ETimer thread ends when stopThread is called, either from inside a listener's
 * OnTimer or from another thread, and that the listener is called only while the timer runs.
 */
package JavaUtils.util;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ETimerTest {

    /** As JPbiConnection and MyProvider do: the listener removes itself and stops the timer. */
    @Test
    public void listenerStopsTheTimerFromOnTimer() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        ETimer t = new ETimer(20);
        t.addTimerListener(new ETimerListener() {
            public void OnTimer(ETimer timer) {
                // On the third tick the listener removes itself and stops the timer, so the count
                // must end at exactly 3.
                if (ticks.incrementAndGet() == 3) {
                    timer.removeTimerListener(this);
                    timer.stopThread();
                }
            }
        });
        t.start();
        t.join(2000);
        assertFalse(t.isAlive());
        assertEquals(3, ticks.get());
    }

    @Test
    public void stopThreadFromOutsideEndsTheTimer() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // The period is long enough that no tick fires before stopThread, which the zero count
        // checks.
        ETimer t = new ETimer(60000);
        t.addTimerListener(timer -> ticks.incrementAndGet());
        t.start();
        // stopThread must end the thread while it is still waiting out its period.
        t.stopThread();
        t.join(2000);
        assertFalse(t.isAlive());
        assertEquals(0, ticks.get());
    }
}
