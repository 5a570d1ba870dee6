/*
 * Each test drives JPBI through the EPIC server the harness starts: it sends numbered command
 * lines and waits for the event lines printed back. The request id in each command's second field
 * comes back in the event 18 reply, so each reply can be matched to its command. JPBI starts once
 * for the class and three devices are observed. talking and consult are shared setups that leave a
 * call in a known state, and most tests end by dropping their call so the next test starts without
 * it.
 */
package JPBI;

import static JPBI.JPbiHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Driven from the stand-in EPIC server: hold, redirect, transfers, conference and routing, with
 * the replies and the events JPbiReply, MyCallObserver and MyRouteCallback compute.
 */
public class CallFeaturesTest {

	/**
	 * observe must run after start, and each device must reply 0 before any test places a call on
	 * it.
	 */
	@BeforeClass
	public static void startJPbi() throws Exception {
		start();
		observe("1001", "1002", "1003");
	}

	/** A call from 1001 answered at 1002. */
	static int talking() throws Exception {
		int cid = connect("1001", "1002");
		// The answer goes to the called device 1002, and the event 5 line with the call id, 1002
		// and then 1001 confirms the call is up before a feature is tried on it.
		send("4 2 " + cid + " \"1002\"");
		await("^event 5: " + cid + " \"1002\" \"1001\"$");
		return cid;
	}

	@Test
	public void holdAndUnHold() throws Exception {
		int cid = talking();
		send("8 20 " + cid + " \"1002\"");
		await("^event 18: 20 0 0 0$");
		await("^event 9: " + cid + " \"1002\" \"1001\" 0$");
		send("8 21 " + cid + " \"1002\""); // not TALKING any more
		// Repeating the same request on the same call now gets non-zero status fields, because the
		// first request moved the call out of the talking state.
		await("^event 18: 21 1 1 0$");
		send("14 22 " + cid + " \"1002\"");
		await("^event 18: 22 0 0 0$");
		await("^event 20: " + cid + " \"1002\" \"1001\"$");
		drop(cid);
	}

	@Test
	public void redirectRingsTheNewDevice() throws Exception {
		int cid = connect("1001", "1002");
		send("9 23 " + cid + " \"1002\" \"1003\"");
		await("^event 18: 23 0 0 0$");
		// After the redirect, 1003 gets the same event 4 that a new call to a device produces,
		// still under the original call id.
		await("^event 11: " + cid + " \"1002\" \"1003\"$");
		await("^event 4: " + cid + " \"1003\" \"1001\"$");
		drop(cid);
	}

	@Test
	public void singleStepTransfer() throws Exception {
		int cid = talking();
		send("12 24 " + cid + " \"1002\" \"1003\"");
		await("^event 18: 24 0 0 0$");
		// The two \d+ fields are matched loosely because the test does not know the ids they
		// carry.
		await("^event 19: " + cid + " \\d+ \\d+ \"1002\" \"1001\" \"1003\"$");
		// Call id 999 is never issued in these tests, so the reply's status fields are non-zero.
		send("12 25 999 \"1002\" \"1003\"");
		await("^event 18: 25 1 2 0$");
		send("22 26 \"1002\""); // the transferring party has left
		await("^event 23: 26 0 \"1002\" false$");
		drop(cid);
	}

	/** Consult from 1002 to 1003 on a call from 1001; returns the consult call's id. */
	static int consult(int cid, boolean xfer) throws Exception {
		// The boolean is printed as true or false: consultThenTransfer passes true and
		// consultThenConference passes false.
		send("15 28 " + cid + " \"1002\" \"1003\" " + xfer);
		await("^event 18: 28 0 0 0$");
		// There is no $ anchor here, so only the call id and device are checked and the rest of
		// the line may vary.
		await("^event 9: " + cid + " \"1002\"");
		// The consult call gets a new id, so it is read from the event 15 line that announces it.
		int consult = awaitInt("^event 15: (\\d+) \"1002\"$");
		send("4 29 " + consult + " \"1003\"");
		await("^event 5: " + consult + " \"1003\" \"1002\"$");
		return consult;
	}

	@Test
	public void consultThenTransfer() throws Exception {
		int cid = talking();
		int consult = consult(cid, true);
		send("13 30 " + cid + " " + consult + " \"1002\"");
		await("^event 18: 30 0 0 0$");
		await("^event 19: \\d+ \\d+ \\d+ \"1002\" \"1001\" \"1003\"$");
		send("22 32 \"1002\""); // the transferring party has left both calls
		await("^event 23: 32 0 \"1002\" false$");
		drop(cid);
	}

	@Test
	public void consultThenConference() throws Exception {
		int cid = talking();
		int consult = consult(cid, false);
		send("16 35 " + cid + " " + consult + " \"1002\"");
		await("^event 18: 35 0 0 0$");
		await("^event 21: \\d+ \\d+ \\d+ \"1002\" \"1001\" \"1003\"$");
		// The two drops are sent without waiting in between, and only the second reply is awaited,
		// with its trailing fields unchecked.
		send("7 36 " + cid + " \"1001\"");
		send("7 37 " + consult + " \"1001\"");
		await("^event 18: 37 ");
	}

	@Test
	public void routeThroughARoutePoint() throws Exception {
		int cid = connect("1001", "2000"); // no route callback yet
		await("^event 16: " + cid + " \"2000\"$");

		// Sending 10 with the route point registers the route callback. Only from then on does a
		// call to 2000 give event 13 instead of event 16.
		send("10 \"2000\"");
		cid = connect("1001", "2000");
		await("^event 13: " + cid + " \"2000\" \"1001\"$");
		send("11 40 " + cid + " \"2000\" \"1003\"");
		await("^event 30: " + cid + " true$");
		// Each await scans from the last send's mark, not from the previous match, so these awaits
		// check that the lines appear, not their order.
		await("^event 18: 40 0 0 0$");
		await("^event 4: " + cid + " \"1003\" \"1001\"$");
		send("11 41 999 \"2000\" \"1003\""); // no route session for that call
		await("^event 30: 999 false$");
		await("^event 18: 41 1 1 0$");
		drop(cid);
	}
}
