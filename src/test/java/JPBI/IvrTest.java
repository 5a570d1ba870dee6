package JPBI;

import static JPBI.JPbiHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IVR (and MakeCall with RequestStatusCheck): IVR prompts on the CTI port 3001, played
 * as G.711 RTP to the calling phone's port, where a UDP listener counts the audio bytes.
 */
public class IvrTest {

	/** Payload bytes received on 1001's RTP port, not counting the all-silence filler packets. */
	static volatile int audioBytes;

	@BeforeClass
	public static void startJPbi() throws Exception {
		// 24001 is 1001's RTP port. It is bound before JPBI starts, so no early packet is missed.
		final DatagramSocket rtp = new DatagramSocket(24001, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				byte[] b = new byte[2048];
				DatagramPacket p = new DatagramPacket(b, b.length);
				try {
					while (true) {
						rtp.receive(p);
						// 12 bytes is the fixed RTP header, so a 172-byte packet counts 160
						// payload bytes.
						int n = p.getLength() - 12; // the RTP header
						for (int i = 12; i < p.getLength(); i++)
							if (b[i] != (byte) 0xFF) {
								audioBytes += n;
								break;
							}
					}
				} catch (Exception e) {
				}
			}
		};
		// A daemon thread, so the endless receive loop doesn't keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();

		start();
		observe("1001");
		// Command 26 is sent to port 3001, and its 0 answer is awaited before any test calls the
		// port.
		send("26 \"3001\"");
		await("^event 27: \"3001\" 0$");
	}

	/** An 8 kHz mono 16-bit WAV with a tone (silence would look like the filler). */
	static File wav(int seconds) throws Exception {
		File dir = Files.createTempDirectory("ivr").toFile();
		File f = new File(dir, "prompt.wav");
		// 16000 bytes per second: 8000 samples of 2 bytes each.
		byte[] pcm = new byte[seconds * 16000];
		for (int i = 0; i < pcm.length / 2; i++) {
			// A 440 Hz sine with peak 8000 out of 32767.
			short s = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
			// Low byte first, to match bigEndian = false in the format below.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		AudioFormat fmt = new AudioFormat(8000, 16, 1, true, false);
		// The length is in frames: pcm.length / 2, one 2-byte frame per sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / 2),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** A call from 1001 to the CTI port, accepted and answered there. */
	static int callThePort() throws Exception {
		int cid = connect("1001", "3001");
		await("^event 26: " + cid + " \"3001\"$");
		send("25 60 " + cid + " \"3001\"");
		await("^event 18: 60 0 0 0$");
		send("4 61 " + cid + " \"3001\"");
		// the second of 1001's and 3001's reports: 3001's observer is then ready to play
		await("^event 5: " + cid + " \"3001\" \"1001\"$", 2, 10000);
		return cid;
	}

	/** Plays the file and returns the audio bytes received once PlayFileEnded has come. */
	static int play(int cid, File f) throws Exception {
		audioBytes = 0;
		send("23 63 " + cid + " \"3001\" \"" + f.getPath() + "\"");
		await("^event 18: 63 0 0 0$");
		await("^event 24: 0 \"3001\"$", 20000);
		// Lets the last packets reach the listener after PlayFileEnded.
		Thread.sleep(300);
		return audioBytes;
	}

	/** The RTP sinks' pacing threads still running. */
	static int sinkTimers() {
		int n = 0;
		// getAllStackTraces lists every live thread; the sink timers are found by class name.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("Handler$TimerThread"))
				n++;
		return n;
	}

	@Test
	public void playFileSendsRtpAndTheCacheIsReused() throws Exception {
		int cid = callThePort();
		File f = wav(1);
		int timers = sinkTimers();
		// One second of 8 kHz G.711 is 8000 payload bytes, one per sample. The 480 tolerance is 60
		// ms at 8 bytes per ms.
		assertEquals(8000, play(cid, f), 480);
		File ulaw = new File(f.getParent(), "prompt.ulaw");
		Thread.sleep(1000); // the recorder writes the cache beside the WAV
		assertTrue(ulaw.exists());
		assertEquals("only the port's player is left", timers + 1, sinkTimers());
		// The time stamp shows that later plays don't rewrite the cache.
		long written = ulaw.lastModified();

		assertEquals(8000, play(cid, f), 480); // from memory
		// Clearing all three JPCont maps makes the next play read prompt.ulaw instead of memory.
		JPCont.wave_output_streams.clear();
		JPCont.wave_output_streams_complete.clear();
		JPCont.wave_output_byte_streams.clear();
		assertEquals(8000, play(cid, f), 480); // from the .ulaw file
		assertEquals(written, ulaw.lastModified());
		drop(cid);
	}

	@Test
	public void aMissingFileLeavesThePortReadyForTheNext() throws Exception {
		int cid = callThePort();
		send("23 68 " + cid + " \"3001\" \"/nonexistent/prompt.wav\"");
		await("^event 18: 68 0 0 0$");
		Thread.sleep(500);
		// After the failed request, the port still plays a full 8000 bytes.
		assertEquals(8000, play(cid, wav(1)), 480);
		drop(cid);
	}

	@Test
	public void stopFileStopsThePrompt() throws Exception {
		int cid = callThePort();
		File f = wav(10);
		audioBytes = 0;
		send("23 64 " + cid + " \"3001\" \"" + f.getPath() + "\"");
		// Stops 1.5 s into a 10 s prompt, so the stop cuts the prompt short.
		Thread.sleep(1500);
		send("24 65 " + cid + " \"3001\"");
		await("^event 18: 65 0 0 0$");
		await("^event 24: 0 \"3001\"$");
		Thread.sleep(300);
		int stopped = audioBytes;
		Thread.sleep(1000);
		// No bytes arrive in the second after the stop, so the stream has ended.
		assertEquals(stopped, audioBytes);
		// The 40000 limit is 5 s of the 80000 bytes a full 10 s prompt would send.
		assertTrue("" + stopped, stopped > 0 && stopped < 40000);
		drop(cid);
	}

	@Test
	public void digitIsReported() throws Exception {
		int cid = callThePort();
		mark();
		// control doesn't move the mark, so mark is called before it; the PBX reports digit 5 at
		// 3001.
		assertEquals("ok", control("digit 3001 5"));
		await("^event 25: " + cid + " '5' \"3001\"$");
		drop(cid);
	}

	@Test
	public void makeCallWithStatusCheck() throws Exception {
		send("29 66 \"3001\" \"1001\"");
		await("^event 18: 66 0 0 0$");
		int cid = awaitInt("^event 4: (\\d+) \"1001\"");
		send("30 66 \"3001\"");
		// The status check (30) answers for the last MakeCall's request id: 66 gives the call id
		// and 0.
		await("^event 28: " + cid + " \"3001\" 66 0$");
		send("30 67 \"3001\""); // not the last MakeCall's request
		// Request id 67 is not that id, so the answer is call 0 with status 1.
		await("^event 28: 0 \"3001\" 67 1$");
		drop(cid);
	}
}
