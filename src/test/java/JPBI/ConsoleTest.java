/*
 * Every test works on the Console returned by Console.Instance, so setUp turns window output on,
 * sets the level to 0 and empties the text before each test. Messages reach the text area through
 * a printer thread, so shown sleeps before it reads. Buttons and the Generate Log checkbox are
 * driven by calling actionPerformed and itemStateChanged with hand-built events. Checks cover
 * level filtering, Clear, QuickSave, logging to a file (including a device that refuses writes)
 * and trimming at max_lines.
 */
package JPBI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** The Console's level filter, Clear, QuickSave and Generate Log. */
public class ConsoleTest {

	Console con;

	@Before
	public void setUp() {
		con = Console.Instance();
		con.setWinConState(true);
		con.setLogLevel(0);
		con.ta.setText("");
	}

	String shown() throws Exception {
		Thread.sleep(500); // the ConPrinter thread appends
		return con.ta.getText();
	}

	@Test
	public void showsOnlyMessagesAtOrAboveTheLevel() throws Exception {
		// At level 2, a level 1 message is hidden and a level 2 message is shown. The error line
		// added without a level still appears, so that default counts at or above 2.
		con.setLogLevel(2);
		con.add("info line", 1);
		con.add("warning line", 2);
		con.add("error line");
		String text = shown();
		assertFalse(text.contains("info line"));
		assertTrue(text.contains("warning line"));
		assertTrue(text.contains("error line"));

		con.setLogLevel(4); // NONE
		con.add("hidden");
		assertFalse(shown().contains("hidden"));

		con.setWinConState(false); // window output off
		con.setLogLevel(0);
		con.add("not in window");
		assertFalse(shown().contains("not in window"));
	}

	@Test
	public void clearAndQuickSave() throws Exception {
		con.add("saved line");
		// shown() here lets the printer thread append the line before QuickSave writes the area's
		// text to the named file.
		shown();
		File f = File.createTempFile("quick", ".txt");
		con.filename.setText(f.getPath());
		con.actionPerformed(new ActionEvent(con.quicksave, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("saved line"));

		// Clear empties the area at once, so the text is read without waiting.
		con.actionPerformed(new ActionEvent(con.clrB, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals("", con.ta.getText());
	}

	@Test
	public void generateLogWritesUntilUnchecked() throws Exception {
		con.filename.setText("");
		con.filesave.setState(true);
		con.itemStateChanged(new ItemEvent(con.filesave, ItemEvent.ITEM_STATE_CHANGED, con.filesave, ItemEvent.SELECTED));
		assertFalse("no file name: the box unchecks itself", con.filesave.getState());

		File f = File.createTempFile("log", ".txt");
		con.filename.setText(f.getPath());
		con.filesave.setState(true);
		con.itemStateChanged(new ItemEvent(con.filesave, ItemEvent.ITEM_STATE_CHANGED, con.filesave, ItemEvent.SELECTED));
		con.add("logged line");
		// written through at once: the writer is never closed when JPBI exits
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("logged line"));
		con.filesave.setState(false);
		con.itemStateChanged(new ItemEvent(con.filesave, ItemEvent.ITEM_STATE_CHANGED, con.filesave, ItemEvent.DESELECTED));
		con.add("after the log");
		String log = new String(Files.readAllBytes(f.toPath()));
		assertTrue(log.contains("logged line"));
		// Unchecking the box stops the log, so a line added after that never reaches the file.
		assertFalse(log.contains("after the log"));

		// a file that can't be written (the disk is full): the log ends and the error is shown
		con.filename.setText("/dev/full");
		con.filesave.setState(true);
		con.itemStateChanged(new ItemEvent(con.filesave, ItemEvent.ITEM_STATE_CHANGED, con.filesave, ItemEvent.SELECTED));
		con.add("not written");
		assertFalse(con.filesave.getState());
		// The failed write's error text is shown in the area, so it is read after the printer's
		// delay.
		assertTrue(shown().contains("No space left on device"));
	}

	@Test
	public void trimAtMaxLinesKeepsTheNewestThird() throws Exception {
		// Resetting the counter makes the trim depend only on the lines added in this test.
		con.linecounter = 0;
		// The loop runs from 0 to max_lines inclusive, adding max_lines + 1 messages, one past the
		// limit, so a trim is forced.
		for (int i = 0; i <= con.max_lines; i++)
			con.add("msg " + i);
		// The trailing newline in the pattern keeps a shorter number from matching inside a longer
		// one, such as msg 1 inside msg 10.
		for (int i = 0; i < 100 && !con.ta.getText().contains("msg " + con.max_lines + "\n"); i++)
			Thread.sleep(100);
		String text = con.ta.getText();
		// After the trim the newest lines are kept, so the next-to-last message is present and msg
		// 0 is gone.
		assertTrue(text.contains("msg " + (con.max_lines - 1) + "\n"));
		assertFalse(text.contains("msg 0\n"));
	}
}
