/*
 * Uses the FuncTest window JPbiMain exposes as ftest and drives it as a user would: pick a method
 * in funcCh, fill the parameter fields and press Run or an observer button. run writes every
 * parameter field and blanks those without an argument, so values from an earlier run cannot reach
 * the next one. Other checks cover the provider's address and terminal lists, observers added on a
 * selected terminal, and the helpers that turn cause and reason numbers into names.
 */
package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.telephony.Terminal;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Functions Window as JPbiMain shows it, run by hand. */
public class FunctionsWindowTest {

	static FuncTest ft;

	@BeforeClass
	public static void startJPbi() throws Exception {
		start();
		ft = JPbiMain.ftest;
		observe("1001");
	}

	static void run(String method, String... args) {
		ft.funcCh.select(method);
		for (int i = 0; i < ft.params.length; i++)
			ft.params[i].setText(i < args.length ? args[i] : "");
		// Calls actionPerformed directly with runB as the event's source, as a click on Run would.
		ft.actionPerformed(new ActionEvent(ft.runB, ActionEvent.ACTION_PERFORMED, ""));
	}

	@Test
	public void listsTheProvidersAddressesAndTerminals() throws Exception {
		assertTrue(ft.isVisible());
		for (int i = 0; i < 50 && ft.termList.getItemCount() == 0; i++)
			Thread.sleep(100); // filled right after the provider's in-service event
		List<String> addrs = Arrays.asList(ft.addrList.getItems());
		assertTrue(addrs.containsAll(Arrays.asList("1001", "1002", "2000", "3001")));
		assertTrue(Arrays.asList(ft.termList.getItems()).contains("SEP1002"));
	}

	@Test
	public void connectRunByHandPlacesTheCallAndEventsFillParam1() throws Exception {
		// run does not go through send, so mark is needed or await would scan from an older mark.
		mark();
		run("Reply.Connect(int,String,String)", "7", "1001", "1002");
		await("^event 18: 7 0 0 0$");
		int cid = awaitInt("^event 15: (\\d+) \"1001\"$");
		await("^event 4: " + cid);
		// The short sleep gives the window time to copy the new call id from the events into
		// params[0] before it is read.
		Thread.sleep(300);
		assertEquals("" + cid, ft.params[0].getText());

		run("Service.QueryBusyIdleReply(int,int,String,boolean)", "8", "0", "1002", "true");
		await("^event 23: 8 0 \"1002\" true$");
		run("Reply.Drop(int,int,String)", "9", "" + cid, "1001");
		await("^event 18: 9 0 0 " + cid + "$");
		run("Reply.Drop(int,int,String)", "x"); // not a number: logged, nothing sent
	}

	@Test
	public void terminalObserversAddAndRemove() throws Exception {
		// The terminal is fetched from the provider so its observers can be checked directly,
		// apart from the window.
		Terminal term = JPCont.getMyProvider().getProvider().getTerminal("SEP1003");
		ft.termList.select(Arrays.asList(ft.termList.getItems()).indexOf("SEP1003"));
		ft.actionPerformed(new ActionEvent(ft.addTermObsB, ActionEvent.ACTION_PERFORMED, ""));
		ft.actionPerformed(new ActionEvent(ft.addCallObsB, ActionEvent.ACTION_PERFORMED, ""));
		// Index 0 assumes SEP1003 had no observers before the two buttons were pressed.
		assertTrue(term.getObservers()[0] instanceof MyTerminalObserver);
		assertTrue(term.getCallObservers()[0] instanceof MyCallObserver);

		// Window output on and level 0 let every message reach the area, where the terminal
		// observer's report of the call is looked for.
		Console.Instance().setWinConState(true);
		Console.Instance().setLogLevel(0);
		int cid = connect("1001", "1003");
		// No event line marks the terminal observer's output, so a fixed one-second sleep is used.
		Thread.sleep(1000);
		assertTrue(Console.Instance().ta.getText().contains("callChangedEvent (" + cid + ")  Terminal: SEP1003"));
		send("7 10 " + cid + " \"1001\"");
		await("^event 6: " + cid);

		ft.actionPerformed(new ActionEvent(ft.remTermObsB, ActionEvent.ACTION_PERFORMED, ""));
		ft.actionPerformed(new ActionEvent(ft.remCallObsB, ActionEvent.ACTION_PERFORMED, ""));
		// The checks expect null, not an empty array, once the window's remove buttons have taken
		// the observers off.
		assertNull(term.getObservers());
		assertNull(term.getCallObservers());
	}

	@Test
	public void logHelpersNameKnownNumbersOnly() {
		assertEquals("CAUSE_NORMAL", FuncTest.getEvCauseString(javax.telephony.events.Ev.CAUSE_NORMAL));
		assertEquals("CAUSE_REDIRECTED", FuncTest.getCallCtrlCauseString(210));
		assertEquals("CAUSE_UNHOLD", FuncTest.getCallCtrlCauseString(214));
		assertEquals("REASON_TRANSFER", FuncTest.getCiscoReasonString(2));
		assertEquals("REASON_CONFERENCE", FuncTest.getCiscoReasonString(9));
		// A number with no known name comes back as its decimal string, as 12345 does for both the
		// reason and the cause helper.
		assertEquals("12345", FuncTest.getCiscoReasonString(12345));
		assertEquals("12345", FuncTest.getCallCtrlCauseString(12345));
	}
}
