package JavaUtils.util;

/**
 * A slow OnTimer holds up the timer's thread for as long as it runs.
 */
public interface ETimerListener {

    /** Called on the timer's thread at each tick. */
    void OnTimer(ETimer timer);
}
