package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Start and exit in a JPbiMain of its own: a missing ini file falls back to the defaults (the EPIC
 * server on localhost:1452); Terminate (28) unregisters, saves the geometry and exits.
 */
public class ExitTest {

	@Test
	public void missingIniThenTerminate() throws Exception {
		// 1452 is the port the defaults fall back to, so the EPIC server must listen there and not
		// on a free port.
		startEpic(1452);
		File dir = Files.createTempDirectory("jpbi").toFile();
		// Runs in a JVM of its own, because Terminate exits the process.
		Process p = java(dir, "JPBI.JPbiMain", "missing.ini");
		await("^event 0:$", 30000);
		// the defaults' provider login is refused; by then the windows are up
		File out = new File(dir, "out.txt");
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(out.toPath())).contains("Cannot connect to provider"); i++)
			Thread.sleep(100);

		send("28");
		// Event 1 is the unregister that Terminate sends before exiting.
		await("^event 1:$");
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		// The fields are read in the order they are stored: eight geometry ints, two booleans,
		// then an int. A change to that order breaks these reads.
		DataInputStream d = new DataInputStream(new FileInputStream(new File(dir, "jpbidefs.dat")));
		for (int v : new int[] { 529, 300, 10, 100, 600, 500, 541, 100 }) // the default geometry
			assertEquals(v, d.readInt());
		assertTrue(d.readBoolean());
		assertEquals(false, d.readBoolean());
		assertEquals(1, d.readInt());
		d.close();
	}
}
