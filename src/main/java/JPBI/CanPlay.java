/*
 * Tracks two one-time signals, a play-file request and an output-started notice, and reports
 * playback as allowed only after both have arrived. A repeated signal is logged to the console and
 * log facility instead of changing state. resetCanPlay clears both flags for the next play.
 */
package JPBI;

import JavaUtils.eos.JEosBswIF;

class CanPlay {
    boolean	output_started_received = false;
    boolean	play_file_request_received = false;

    public void CanPlay() {
    }

    /**
     * A second output-started notice before a reset only logs, showing the play-file flag at that
     * moment.
     */
    public void outputStartedReceived() {
		if (!output_started_received) output_started_received = true;
		else {
	    	Console.Instance().add("\nNB::::--- Output started inside MyMediaCallObserver.outputStarte\n play_file_request_received = "+play_file_request_received+"\n");
	    	JEosBswIF.PrintLog(" Output started inside MyMediaCallObserver.outputStarte\n play_file_request_received = "+play_file_request_received, JPbiMain.facility);
		}
    }

    /**
     * A repeated play-file request before a reset only logs, showing the output-started flag at
     * that moment.
     */
    public void playFileReceived() {
		if (!play_file_request_received) play_file_request_received = true;
		else {
	    	Console.Instance().add("\nNB::::--- playFile started inside MyMediaCallObserver.playFile\n output_started_received = "+output_started_received+"\n");
	    	JEosBswIF.PrintLog("playFile started inside MyMediaCallObserver.playFile\n output_started_received = "+output_started_received, JPbiMain.facility);
		}
    }

    /**
     * Returns true only when both flags are set; otherwise it logs which signal is still missing.
     */
    public boolean isSafeToPlay() {
		boolean safe_to_play = false;

        if (play_file_request_received && output_started_received) {
            Console.Instance().add("\nNB::::--- safe_to_play\n");
	    	JEosBswIF.PrintLog(" safe_to_play", JPbiMain.facility);
            safe_to_play = true;
        } else {
            if (!play_file_request_received) {
                Console.Instance().add("\nNB::::--- playFile Not received inside MyMediaCallObserver.play\n");
		    	JEosBswIF.PrintLog("playFile Not received inside MyMediaCallObserver.play", JPbiMain.facility);
            }
            if (!output_started_received) {
                Console.Instance().add("\nNB::::--- outputStarted Not received inside MyMediaCallObserver.play\n");
		    	JEosBswIF.PrintLog("outputStarted Not received inside MyMediaCallObserver.play", JPbiMain.facility);
            }
       	}
		return safe_to_play;
    }

    /**
     * Without this, isSafeToPlay keeps returning true after the first complete pair.
     */
    public void resetCanPlay() {
		output_started_received    = false;
		play_file_request_received = false;
    }
};
