/*
 * Runs CallGen in a fresh JVM, with jpbi.ini and callgen.ini written to a temporary directory, and
 * reads its out.txt for the success messages in order. Another test runs CallGen in this JVM to
 * check the window title, the address list and a silent console. A run with a wrong password must
 * exit with status 1.
 */
package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** CallGen run as a user runs it, with its jpbi.ini and callgen.ini. */
public class CallGenTest {

	/**
	 * DebugWindow is taken from the argument so one test can pass No. callgen.ini gives one call
	 * line from 1001 to 1002, answered at 1002.
	 */
	static File dir(String password, String debugWindow) throws Exception {
		File dir = Files.createTempDirectory("callgen").toFile();
		FileWriter w = new FileWriter(new File(dir, "jpbi.ini"));
		w.write("ProviderName=CISCOCM\nProviderLogin=jpbi\nProviderPassword=" + password + "\nDebugWindow=" + debugWindow + "\n");
		w.close();
		w = new FileWriter(new File(dir, "callgen.ini"));
		w.write("time_between_calls=200\ncall1=1001,1002,1000\nanswer_devs=1002\n");
		w.close();
		return dir;
	}

	@Test
	public void placesAnswersDropsAndDialsAgain() throws Exception {
		File dir = dir("jpbi", "Yes");
		Process p = java(dir, "JPBI.CallGen");
		try {
			String out = "";
			long end = System.currentTimeMillis() + 60000;
			// Polls every half second for up to a minute and stops once a Connect success follows
			// a disconnect success, which shows a second call has been dialled.
			while (System.currentTimeMillis() < end) {
				Thread.sleep(500);
				out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
				int dropped = out.indexOf("* disconnect succeeded *");
				if (dropped > 0 && out.indexOf("* Connect succeeded *", dropped) > 0)
					break;
			}
			int answered = out.indexOf("* Answer succeeded *");
			int dropped = out.indexOf("* disconnect succeeded *", answered);
			// The whole output is the failure message, so a failed check shows what CallGen
			// printed.
			assertTrue(out, answered > out.indexOf("* Connect succeeded *"));
			assertTrue(out, dropped > answered);
			assertTrue(out, out.indexOf("* Connect succeeded *", dropped) > dropped);
		} finally {
			p.destroy();
		}
	}

	@Test
	public void windowListsTheProviderAndDebugWindowNoQuietsTheConsole() throws Exception {
		// in this JVM, whose working directory has no callgen.ini: no calls are placed
		CallGen.main(new String[] { new File(dir("jpbi", "No"), "jpbi.ini").getPath() });
		// Waits at most 50 × 100 ms, five seconds, for the terminal list to fill before checking
		// the window.
		for (int i = 0; i < 50 && JPbiMain.ftest.termList.getItemCount() == 0; i++)
			Thread.sleep(100);
		assertEquals("Call Generator", JPbiMain.ftest.getTitle());
		assertTrue(Arrays.asList(JPbiMain.ftest.addrList.getItems()).contains("1001"));
		assertEquals("", Console.Instance().ta.getText());
	}

	@Test
	public void wrongLoginEndsWithStatus1() throws Exception {
		Process p = java(dir("wrong", "Yes"), "JPBI.CallGen");
		// waitFor with a timeout returns false while the process still runs, so a hang fails the
		// test instead of blocking it.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
	}
}
