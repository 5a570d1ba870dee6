package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;

/** JPbiMain starts, registers, opens the provider and shows the windows as saved. */
public class StartTest {

	@Test
	public void startsWithTheSavedGeometry() throws Exception {
		// Per window the ints are width, height, x, y: the functions window 400x250 at (20,30),
		// then the console 500x350 at (450,40), matching the Rectangle asserts below.
		DataOutputStream d = new DataOutputStream(new FileOutputStream("jpbidefs.dat"));
		for (int v : new int[] { 400, 250, 20, 30, 500, 350, 450, 40 })
			d.writeInt(v);
		d.writeBoolean(false); // console output
		d.writeBoolean(true); // window output
		d.writeInt(2); // log level
		d.close();

		start(); // Register (event 0) and the provider in service (event 7)
		assertTrue(JPbiMain.ftest.isVisible());
		assertTrue(Console.Instance().isVisible());
		assertEquals(new Rectangle(20, 30, 400, 250), JPbiMain.ftest.getBounds());
		assertEquals(new Rectangle(450, 40, 500, 350), Console.Instance().getBounds());
		assertFalse(Console.Instance().getConState());
		assertTrue(Console.Instance().getWinConState());
		assertEquals(2, Console.Instance().getLogLevel());
		assertTrue(JPbiMain.ftest.getTitle().endsWith(" - Functions Window"));
	}
}
