package JPBI;

import epic.EpicServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test harness: runs JPbiMain in this JVM (one per test class, as surefire forks) against the
 * stand-in EPIC server on a free port and the stand-in PBX, and reads what the server prints.
 */
class JPbiHarness {

	static EpicServer epic;
	static int port;
	static PrintStream commands;
	/**
	 * Every line the server prints, kept for the whole run; guarded by its own monitor, which
	 * await waits on.
	 */
	static final List<String> lines = new ArrayList<String>();
	/**
	 * An index into lines; await starts its search here.
	 */
	static int mark;

	/** Starts the EPIC stand-in on a free port. */
	static void startEpic(int p) throws Exception {
		port = p;
		// The pipe feeds the server's input as if typed; autoflush makes each println reach it at
		// once.
		PipedOutputStream cmd = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream(cmd);
		commands = new PrintStream(cmd, true);
		epic = new EpicServer(port, in, new PrintStream(new OutputStream() {
			StringBuilder sb = new StringBuilder();

			// Each byte becomes one char, so only ASCII output comes through unchanged.
			public void write(int b) {
				// A line is stored only at '\n'; a '\r' before it stays part of the line.
				if (b != '\n') {
					sb.append((char) b);
					return;
				}
				synchronized (lines) {
					lines.add(sb.toString());
					// Wakes any await blocked in lines.wait.
					lines.notifyAll();
				}
				sb.setLength(0);
			}
		}, true));
	}

	static int freePort() throws Exception {
		// Port 0 asks the system for a free port, which is closed again so the server can bind it.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	/** An ini file pointing JPbiMain at the EPIC stand-in and the stand-in PBX. */
	static String writeIni(String extra) throws Exception {
		File f = File.createTempFile("jpbi", ".ini");
		f.deleteOnExit();
		PrintWriter w = new PrintWriter(new FileWriter(f));
		w.println("EpicServerName=localhost");
		w.println("EpicServerPort=" + port);
		w.println("useNet=true");
		w.println("ProviderName=CISCOCM");
		w.println("ProviderLogin=jpbi");
		w.println("ProviderPassword=jpbi");
		w.println("DebugWindow=Yes");
		// start passes an empty string, which adds a blank line.
		w.println(extra);
		w.close();
		return f.getPath();
	}

	/** Starts the EPIC stand-in and JPbiMain, and waits for Register and the provider in service. */
	static void start() throws Exception {
		startEpic(freePort());
		JPbiMain.main(new String[] { writeIni("") });
		// Event 0 is Register; event 7 starting with 0 0 is the provider in service.
		await("^event 0:$");
		await("^event 7: 0 0");
	}

	/** Types a command line into the EPIC stand-in; await looks at what is printed after it. */
	static void send(String line) {
		// Marks before printing, so a reply can't arrive ahead of the mark.
		mark();
		commands.println(line);
	}

	/** From now on await looks only at what is printed after this. */
	static void mark() {
		synchronized (lines) {
			mark = lines.size();
		}
	}

	/** The first line printed since the last send that matches regex (found anywhere in it; the
	 * server prints "event N: fields" for each event it receives and "sent event ..." for commands). */
	static String await(String regex) throws Exception {
		return await(regex, 10000);
	}

	static String await(String regex, long ms) throws Exception {
		return await(regex, 1, ms);
	}

	/** The n-th line printed since the last send that matches regex. */
	static String await(String regex, int n, long ms) throws Exception {
		Pattern p = Pattern.compile(regex);
		long end = System.currentTimeMillis() + ms;
		synchronized (lines) {
			// Scans from mark on every call, so awaits after one send can match lines in any
			// order, or the same line twice.
			for (int i = mark;; i++) {
				while (i >= lines.size()) {
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						throw new AssertionError("no line matching /" + regex + "/ in " + lines.subList(mark, lines.size()));
					// wait releases the lock on lines so the printer can add lines; the time left
					// is worked out again after each wakeup.
					lines.wait(left);
				}
				// n counts the matches, and the n-th one is returned.
				if (p.matcher(lines.get(i)).find() && --n == 0)
					return lines.get(i);
			}
		}
	}

	/** Whether a line matching regex is printed within ms after the last send. */
	static boolean seen(String regex, long ms) throws Exception {
		try {
			await(regex, ms);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** The int the first group of regex matches in the first such line. */
	static int awaitInt(String regex) throws Exception {
		// The line is matched again to pull out group 1; a regex without a group makes group(1)
		// throw.
		Matcher m = Pattern.compile(regex).matcher(await(regex));
		m.find();
		return Integer.parseInt(m.group(1));
	}

	/** Sends one action to the stand-in PBX's control port and returns its answer. */
	static String control(String action) throws Exception {
		// Port 2749 is the PBX's control port; each action uses one connection and gets one answer
		// line.
		Socket s = new Socket("localhost", 2749);
		try {
			PrintWriter w = new PrintWriter(s.getOutputStream(), true);
			w.println(action);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		} finally {
			s.close();
		}
	}

	/**
	 * Starts a program of this build in its own JVM in dir, as a user starts it; what it prints
	 * goes to dir/out.txt.
	 */
	static Process java(File dir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The same java and class path as this JVM, so the child runs this build.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// pbx.ini is made absolute because the child's working directory is dir; the property must
		// be set, or new File(null) throws.
		cmd.add("-Dpbx.ini=" + new File(System.getProperty("pbx.ini")).getAbsolutePath());
		cmd.add(main);
		for (String a : args)
			cmd.add(a);
		// Output goes to a file and not a pipe, so the child never blocks on an unread pipe.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
	}

	/** AddCallObserver on each device, each replying 0 (in service). */
	static void observe(String... devs) throws Exception {
		for (String dev : devs) {
			send("2 \"" + dev + "\"");
			await("^event 2: \"" + dev + "\" 0$");
		}
	}

	/** Drops the call from 1001 and waits until its observation has ended. */
	static void drop(int cid) throws Exception {
		// Request id 3 is used for every drop; only event 6 is awaited, not the reply.
		send("7 3 " + cid + " \"1001\"");
		await("^event 6: " + cid + "$");
	}

	/** Places a call with Connect and returns its id, taken from ServiceInitiated (event 15). */
	static int connect(String from, String to) throws Exception {
		send("5 1 \"" + from + "\" \"" + to + "\"");
		await("^event 18: 1 0 0 0");
		// Takes the first ServiceInitiated after the send, whichever device it names.
		return awaitInt("^event 15: (\\d+) ");
	}
}
