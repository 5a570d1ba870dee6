/*
 * Checks that JPBI, started once for the whole class, recovers when its EPIC server connection is
 * closed and when the PBX is taken down and brought up again, by awaiting event lines that match
 * patterns.
 */
package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The EPIC server and the PBX going away and coming back. */
public class ReconnectTest {

	@BeforeClass
	public static void startJPbi() throws Exception {
		start();
	}

	@Test
	public void epicServerGoneAndBack() throws Exception {
		epic.close();
		Thread.sleep(3000);
		mark();
		startEpic(port); // retried every 20 s
		// The 30000 timeout leaves room for a full 20 s retry after the 3 s pause.
		await("^event 1:$", 30000);
		await("^event 0:$");
		send("22 1 \"1001\"");
		await("^event 18: 1 0 0 0$");
	}

	@Test
	public void pbxDownAndUp() throws Exception {
		mark();
		assertEquals("ok", control("down"));
		await("^event 7: 0 2$");
		assertEquals("ok", control("up"));
		await("^event 7: 0 0$", 30000);
		observe("1002");
	}
}
