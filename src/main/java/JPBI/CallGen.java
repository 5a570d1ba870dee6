/*
 * Starts the call generator: reads provider credentials and the debug-window flag from an ini
 * file, creates the shared reply object and test window through JPCont and JPbiMain, and sizes and
 * shows the console. It then connects the provider, and a failed connect ends the process with
 * status 1. Only after a successful connect does it build a CallGenScenario from callgen.ini and
 * start its thread. Provider settings keep their built-in values when the ini file cannot be
 * loaded.
 */
package JPBI;

import JavaUtils.util.UProperties;
import JavaUtils.util.Util;

public class CallGen {
   static UProperties iniData;
   static String      providerName     = "CISCOCM3";
   static String      providerLogin    = "jpbi";
   static String      providerPwd      = "PROVIDER_PASSWORD";
   static boolean     showDebugWindow  = true;

   public static FuncTest  ftest = null;

  static String defsFname = "jpbidefs.dat";

  static int fw = 529;
  static int fh = 300;
  static int fx = 10;
  static int fy = 100;

  static int cnw = 600;
  static int cnh = 500;
  static int cnx = 541;
  static int cny = 100;

   public static void main(String args[]) {
      Util.P("---------------------------------------");
      Util.P(" Cisco Call Generator - Ver 1.1");
      Util.P("---------------------------------------\n");

      String inifname = "jpbi.ini";
      // Only a single argument is taken as the ini path; with no arguments or several, jpbi.ini is
      // used.
      if( args.length == 1)  inifname = args[0];

      iniData = new UProperties(); 
      try {
			iniData.load(inifname);
			providerName = iniData.getProperty("ProviderName", "CISCOCM3");
			providerLogin = iniData.getProperty("ProviderLogin", "jpbi");
			providerPwd = iniData.getProperty("ProviderPassword", "PROVIDER_PASSWORD");
			JPbiMain.showDebugWindow = iniData.getProperty("DebugWindow", "No").equalsIgnoreCase("Yes");
      } catch(Exception e) {
			Util.P(e);
			iniData = null;
      }

      Util.P("providerName = "  + providerName); 
      Util.P("providerLogin = " + providerLogin);
      // The password value is masked so it never reaches the log.
      Util.P("providerPwd = "   + "********");
      Util.P("DebugWindow = "   + JPbiMain.showDebugWindow);

      JPCont.setPBIReply(new JPbiReply(0,0));
      JPbiMain.ftest = new FuncTest("Call Generator",null,JPCont.getPBIReply());

      JPCont.initMyProvider(providerName, providerLogin, providerPwd); 

      // Falls back to a 100 by 100 size if either dimension is zero.
      if(cnw == 0 || cnh == 0) {cnw = 100; cnh = 100;}
      if(fw == 0 || fh == 0) {fw = 100; fh = 100;}

      Console.Instance().setLocation(cnx,cny);
      Console.Instance().setSize(cnw,cnh);
      JPbiMain.ftest.setLocation(fx,fy);
      JPbiMain.ftest.setSize(fw,fh);

      JPbiMain.ftest.setTitle("Call Generator");
      Console.Instance().setTitle("Call Generator");

      if (JPbiMain.showDebugWindow) JPbiMain.ftest.setVisible(true);
      Console.Instance().setVisible(true);

      // try to connect the provider
      if (!JPCont.getMyProvider().connect()) {
		  Util.P("Cannot connect to PBX provider !");
		  System.exit(1);
      }
      
      // begin generating calls
      inifname = "callgen.ini";
      CallGenScenario scenario = new CallGenScenario(inifname);
      // init sets this flag even when reading callgen.ini fails, so the thread starts whenever
      // construction completes.
      if(scenario.isInitDone())
    	  scenario.start();
   
   }

  public static void preformExit() {
    System.exit(0);
  }


}
