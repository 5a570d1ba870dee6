/*
 * Starts the JPBI process and shuts it down. main reads an ini file into static settings and opens
 * the service link, either over the network or through a named thread and queue, and registers
 * when that link is up. It then builds the functions and console windows, restores their geometry
 * and console settings from jpbidefs.dat, and connects the provider last. preformExit unregisters,
 * saves the geometry and console settings, and ends the JVM. readDefs and writeDefs must keep one
 * field order: eight ints, two booleans, one int.
 */
package JPBI;

import JavaUtils.io.GenConnection;
import JavaUtils.util.UProperties;
import JavaUtils.util.Util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.UIManager;

/**
 * This class contains the entry point for the JPBI.
 */

public final class JPbiMain {

	/**
	 * Set to null when the ini file fails to load; every setting below then keeps its initial
	 * value.
	 */
	private static JavaUtils.util.UProperties iniData;

	private static String epicHost = "localhost";
	private static int epicPort = 1452; // Default port number

	/**
	 * If the ini file loads but lacks ProviderName, the value becomes "CISCOCM"; this initial
	 * value survives only a failed load.
	 */
	private static String providerName = "CISCOCM3";
	private static String providerLogin = "jpbi";
	private static String providerPwd = "PROVIDER_PASSWORD";

	private static String JPBI_TNAME = "JPBI_TH";
	private static String JPBI_QNAME = "JPBI_Q";
	private static boolean useNet = false;

	// Log facility: 780 for the default ini file, 781 otherwise
	public static int facility = 780;

	/**
	 * Starts true, but a loaded ini file turns it off unless DebugWindow is "Yes" in any case.
	 */
	public static boolean showDebugWindow = true;

	public static FuncTest ftest = null;

	private static final String defsFname = "jpbidefs.dat";

	// Last known window location and size
	private static int fw = 529, fh = 300, fx = 10, fy = 100;
	/**
	 * These initial values for the functions window (fw, fh, fx, fy) and the console (cn*) equal
	 * the fallback values in readDefs.
	 */
	private static int cnw = 600, cnh = 500, cnx = 541, cny = 100;

	/**
	 * main
	 * 
	 * @param args
	 *            - command line arguments
	 */
	public static void main(String[] args) {
		Util.P("JPbi v 5.51");
		Util.P("Compiled with JTAPI 1.4 (3.12)");

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		// Exactly one argument replaces the ini file name; with no arguments or several, jpbi.ini
		// is used.
		String inifname = "jpbi.ini";
		if (args.length == 1)
			inifname = args[0];

		// The comparison ignores case, so "JPBI.INI" also selects facility 780.
		if (inifname.equalsIgnoreCase("jpbi.ini")) {
			facility = 780;
		} else {
			facility = 781;
		}

		iniData = new UProperties();
		try {
			iniData.load(inifname);
			Util.P(inifname + " has been loaded");
			epicHost = iniData.getProperty("EpicServerName", "localhost");
			epicPort = iniData.getIntProperty("EpicServerPort", 1452);
			// Each call passes the current value as its default, so a missing key keeps what
			// JPCont already holds.
			JPCont.FC_JPBI = iniData.getIntProperty("FC_JPBI", JPCont.FC_JPBI);
			JPCont.JPBI_SERVICE = iniData.getIntProperty("JPBI_SERVICE",
					JPCont.JPBI_SERVICE);

			JPBI_TNAME = iniData.getProperty("JPBI_TNAME", JPBI_TNAME);
			JPBI_QNAME = iniData.getProperty("JPBI_QNAME", JPBI_QNAME);
			useNet = iniData.getBooleanProperty("useNet", useNet);

			providerName = iniData.getProperty("ProviderName", "CISCOCM");
			providerLogin = iniData.getProperty("ProviderLogin", "jpbi");
			providerPwd = iniData.getProperty("ProviderPassword", "PROVIDER_PASSWORD");
			showDebugWindow = iniData.getProperty("DebugWindow", "No")
					.equalsIgnoreCase("Yes");
		} catch (Exception e) {
			Util.P(e);
			iniData = null;
		}
		
		Util.P("epicHost = " + epicHost);
		Util.P("epicPort = " + epicPort);
		Util.P("FC_JPBI = " + JPCont.FC_JPBI);
		Util.P("JPBI_SERVICE = " + JPCont.JPBI_SERVICE);
		Util.P("providerName = " + providerName);
		Util.P("providerLogin = " + providerLogin);
		Util.P("DebugWindow = " + showDebugWindow);
		Util.P("JPBI_TNAME = " + JPBI_TNAME);
		Util.P("JPBI_QNAME = " + JPBI_QNAME);
		Util.P("useNet = " + useNet);
		
		boolean rc;
		// rc records whether the chosen service connection came up; Register is sent only when it
		// is true.
		if (useNet)
			rc = JPCont.initPBINETConnections(epicHost, epicPort);
		else
			rc = JPCont.initPBIDLLConnections(JPBI_TNAME, JPBI_QNAME);
		if (showDebugWindow) {
			GenConnection.debug = true;
		}

		/* Register with the JPBI service */
		if (rc)
			JPCont.getPBIService().Register();
		else {
			// Startup goes on without the service link; the windows and the provider are still set
			// up.
			Util.P("JPBI Service is not connected !");
			Util.P("(!) Remind for future : EXIT HERE............ !\n");
		}

		// Builds the window title prefix. "site2.ini" gives idx 5 and the prefix "SITE2"; a name
		// with no dot, or one starting with a dot (idx 0), is used whole in upper case.
		int idx = inifname.indexOf(".");
		String name = inifname.toUpperCase();
		if (idx > 0) {
			name = inifname.substring(0, idx).toUpperCase();
		}

		ftest = new FuncTest(name + " - Functions Window", JPCont
				.getPBIService(), JPCont.getPBIReply());
		Console.Instance().setTitle(name + " - Console");

		JPCont.initMyProvider(providerName, providerLogin, providerPwd);

		// Runs after ftest and the console exist, because it sets console state directly and the
		// geometry it loads is applied just below.
		readDefs();

		// readDefs rejects only negative sizes, so a saved width or height of 0 reaches this check
		// and the window becomes 100 by 100.
		if (cnw == 0 || cnh == 0) {
			cnh = 100;
			cnw = 100;
		}
		if (fw == 0 || fh == 0) {
			fh = 100;
			fw = 100;
		}

		Console.Instance().setLocation(cnx, cny);
		Console.Instance().setSize(cnw, cnh);
		ftest.setLocation(fx, fy);
		ftest.setSize(fw, fh);

		if (showDebugWindow)
			ftest.setVisible(true);
		Console.Instance().setVisible(true);

		// The provider connects after the windows are visible; a failure is only logged.
		if (!JPCont.getMyProvider().connect()) {
			Util.P("Cannot connect to provider !");
			Util.P("(!) Remind for future : EXIT HERE............ !\n");
		}

	} // main()

	/**
	 * Exit from the application.
	 */
	public static void preformExit() {
		// Any exception from unregistering or saving is swallowed, so System.exit(0) always runs.
		try {
			Util.P("Unregister JPBI");
			if (JPCont.getPBIService() != null)
				JPCont.getPBIService().UnRegister();
			Util.P("Write Definitions");
			writeDefs();
			Util.P("Exiting...");
		} catch (Exception e) {
		}
		System.exit(0);

	} // preformExit()

	/**
	 * Read the definitions from the file 'jpbidefs.dat'.
	 */
	private static void readDefs() {

		// The streams are closed also when a read throws; the catch block then applies the
		// defaults.
		try (FileInputStream fi = new FileInputStream(defsFname);
			DataInputStream di = new DataInputStream(fi)) {

			// The read order must match writeDefs. A missing file or a short read throws, and the
			// catch block then resets every value to its default, including values already read.
			fw = di.readInt();
			fh = di.readInt();
			fx = di.readInt();
			fy = di.readInt();
			cnw = di.readInt();
			cnh = di.readInt();
			cnx = di.readInt();
			cny = di.readInt();
			Console.Instance().setConState(di.readBoolean());
			Console.Instance().setWinConState(di.readBoolean());
			Console.Instance().setLogLevel(di.readInt());

			// Fit windows to the current screen size ...
			Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();

			// Values outside 0 to the screen size are replaced one at a time; on a 1920-wide
			// screen, a saved fw of 2500 becomes 500 while the other values stay as read.
			if (fw < 0 || fw > sdim.width)
				fw = 500;
			if (fh < 0 || fh > sdim.height)
				fh = 300;
			if (fx < 0 || fx > sdim.width)
				fx = 50;
			if (fy < 0 || fy > sdim.height)
				fy = 50;

			if (cnw < 0 || cnw > sdim.width)
				cnw = 500;
			if (cnh < 0 || cnh > sdim.height)
				cnh = 500;
			if (cnx < 0 || cnx > sdim.width)
				cnx = 100;
			if (cny < 0 || cny > sdim.height)
				cny = 100;
		} catch (Exception e) {
			// Default window geometry and console settings
			fw = 529;
			fh = 300;
			fx = 10;
			fy = 100;
			cnw = 600;
			cnh = 500;
			cnx = 541;
			cny = 100;
			Console.Instance().setConState(true);
			Console.Instance().setWinConState(false);
			Console.Instance().setLogLevel(JPbiDefs.LOGL_INFO);
		}

	} // readDefs()

	/**
	 * Write the definitions to the file 'jpbidefs.dat'.
	 */
	private static void writeDefs() {
		try {
			// Overwrites jpbidefs.dat, and write errors are ignored. The file is opened before any
			// window is queried, so a failure partway leaves a short file, and readDefs then falls
			// back to its defaults.
			FileOutputStream fo = new FileOutputStream(defsFname);
			DataOutputStream d = new DataOutputStream(fo);
			Dimension dim = ftest.getSize();
			Point loc = ftest.getLocation();
			d.writeInt(dim.width);
			d.writeInt(dim.height);
			d.writeInt(loc.x);
			d.writeInt(loc.y);
			dim = Console.Instance().getSize();
			loc = Console.Instance().getLocation();
			d.writeInt(dim.width);
			d.writeInt(dim.height);
			d.writeInt(loc.x);
			d.writeInt(loc.y);
			d.writeBoolean(Console.Instance().getConState());
			d.writeBoolean(Console.Instance().getWinConState());
			d.writeInt(Console.Instance().getLogLevel());
			d.close();
			fo.close();
		} catch (Exception e) {
		}
	} // writeDefs()

} // class JPbiMain
