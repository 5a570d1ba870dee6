package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.telephony.Address;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Driven from the stand-in EPIC server: observing devices, call control with its
 * replies and call events, and an unknown command code.
 */
public class CallsTest {

	/**
	 * The JPbiMain is shared by the whole class, so tests that change observers put them back.
	 */
	@BeforeClass
	public static void startJPbi() throws Exception {
		start();
		observe("1001", "1002", "1003");
	}

	@Test
	public void addCallObserverRepliesByDeviceState() throws Exception {
		send("2 \"1009\""); // out of service
		await("^event 2: \"1009\" 1$");
		assertTrue(JPCont.wasDeviceOutOfservice("1009"));
		send("2 \"1009\""); // remembered: no second observer
		await("^event 2: \"1009\" 1$");
		assertEquals(1, address("1009").getCallObservers().length);

		send("2 \"7777\""); // no such device
		// The second field is the device state: 0 in service, 1 out of service, 2 no such device.
		await("^event 2: \"7777\" 2$");
	}

	@Test
	public void callLifeCycle() throws Exception {
		int cid = connect("1001", "1002");
		// Event 15 names the caller and event 4 the callee; both carry the id from connect.
		await("^event 15: " + cid + " \"1001\"$");
		await("^event 4: " + cid + " \"1002\" \"1001\"$");

		// Reusing request id 3 is fine, because each await only sees lines printed after its own
		// send.
		send("22 3 \"1002\"");
		await("^event 23: 3 0 \"1002\" true$");
		await("^event 18: 3 0 0 0$");
		send("22 3 \"1004\"");
		// 1004 has no call, so the query answers false, where ringing 1002 answered true.
		await("^event 23: 3 0 \"1004\" false$");

		send("4 4 " + cid + " \"1002\"");
		await("^event 18: 4 0 0 0$");
		await("^event 5: " + cid + " \"1002\" \"1001\"$");

		send("6 5 " + cid + " \"1002\"");
		// Disconnecting the only other party ends the call; this reply echoes the call id, then
		// event 6 follows and JPCont forgets the call.
		await("^event 18: 5 0 0 " + cid + "$");
		await("^event 3: " + cid + " \"1002\"$");
		await("^event 6: " + cid + "$");
		assertNull(JPCont.getCiscoCall(cid));
	}

	@Test
	public void dropEndsTheCall() throws Exception {
		int cid = connect("1001", "1003");
		send("7 6 " + cid + " \"1001\"");
		await("^event 18: 6 0 0 " + cid + "$");
		await("^event 3: " + cid + " \"1001\"$");
		await("^event 6: " + cid + "$");
	}

	@Test
	public void badCallIdOrDeviceGivesTheError() throws Exception {
		send("7 7 999 \"1001\""); // Drop: call not found
		await("^event 18: 7 1 2 999$");
		send("4 8 999 \"1001\""); // Answer: call not found
		// Answer's failed reply carries 0 where Drop's carried 999: only some replies echo the
		// call id.
		await("^event 18: 8 1 2 0$");
		send("5 9 \"7777\" \"1002\""); // Connect from no such device
		await("^event 18: 9 1 1 0$");

		int cid = connect("1001", "1002");
		send("25 10 " + cid + " \"1002\""); // Accept on a ringing phone
		await("^event 18: 10 1 2 0$");
		send("6 11 " + cid + " \"1003\""); // Disconnect a device not in the call
		await("^event 18: 11 1 1 " + cid + "$");
		send("7 12 " + cid + " \"1001\"");
		await("^event 6: " + cid + "$");
	}

	@Test
	public void callToAnOutOfServiceDeviceFails() throws Exception {
		// 1009 is out of service, as the first test shows, so the call fails with event 16 and
		// then ends.
		int cid = connect("1001", "1009");
		await("^event 16: " + cid + " \"1009\"$");
		await("^event 6: " + cid + "$");
	}

	@Test
	public void observerCommands() throws Exception {
		send("18 \"1003\""); // RemoveCallObserver(device)
		send("19 \"1003\""); // RemoveObserver(device)
		// Commands 18 and 19 send no reply, so a later request's reply is awaited before checking.
		send("22 13 \"1003\"");
		await("^event 18: 13 0 0 0$");
		// Once none are left, both getters return null rather than an empty array.
		assertNull(address("1003").getCallObservers());
		assertNull(address("1003").getObservers());

		int cid = connect("1001", "1003");
		send("1 " + cid); // AddCallObserver(call id): a call observer on the call itself
		send("17 " + cid); // RemoveCallObserver(call id): nothing more of the call is reported
		send("4 14 " + cid + " \"1003\"");
		await("^event 18: 14 0 0 0$");
		assertNull(JPCont.getCiscoCall(cid).getObservers());
		// Waits a second for an answer event that must not come.
		assertFalse(seen("^event 5: " + cid, 1000));

		send("7 15 " + cid + " \"1001\"");
		await("^event 18: 15 0 0 " + cid);
		// Restores 1003's observers for the later tests in this class.
		observe("1003");
	}

	@Test
	public void unknownCommandIsIgnored() throws Exception {
		// 99 is no command; the reply to the next request shows that JPBI kept reading.
		send("99 1 \"x\"");
		send("22 16 \"1001\"");
		await("^event 18: 16 0 0 0$");
	}

	static Address address(String dev) throws Exception {
		return JPCont.getMyProvider().getProvider().getAddress(dev);
	}
}
