/*
 * Shows log messages in an AWT window, on standard output and optionally in a log file, filtered
 * by a level chosen in a drop-down. Callers reach the single window through Instance() and pass
 * text to add(), which timestamps it, prints it when the console box is checked, queues it for the
 * ConPrinter thread when the window box is checked, and appends it to the open log file.
 * ConPrinter alone appends to the text area, on its own thread, and trims the area once 1000 lines
 * are reached. The checkbox and button handlers open, close or write files named in the text
 * field.
 */
package JPBI;

import JavaUtils.util.Queue;
import JavaUtils.util.Util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileWriter;
import java.util.Calendar;

public class Console extends Frame implements ActionListener, ItemListener
{
    TextArea ta;
    Button clrB;
    /**
     * Lines appended by ConPrinter since the last trim; when it reaches max_lines, the text area
     * is cut to its last third and this counter is reset to max_lines/3.
     */
    int linecounter=0;
    int max_lines=1000;
    Checkbox conCB, winconCB, arrowRev, filesave;
    TextField filename;
    Button quicksave;
    Choice logCB;
    /**
     * Log file writer; it is set only while Generate Log is checked and a file name was given, and
     * it is null otherwise.
     */
    FileWriter my_file = null;
    FileWriter button_file = null;
    ConPrinter cprinter = new ConPrinter(this);
  
    static Console con;

    public Console() {
        super("JPBI Console");
        // The printer thread starts before the widgets exist, but it reads them only after popping
        // a message, and messages arrive only through add().
        cprinter.start();
        setLayout(new BorderLayout());

        ta = new TextArea();
        ta.setFont(new Font("Dialog",Font.BOLD,13)); 
        add("Center", ta);

        clrB = new Button("  Clear  ");
        clrB.addActionListener(this);

        conCB      = new Checkbox ("Console enable", true);
        winconCB   = new Checkbox ("WinConsole enable");
        arrowRev   = new Checkbox ("Reverse Arrows");
        arrowRev.setState(true);
        filesave = new Checkbox("Generate Log");
        filename = new TextField("             ");
        quicksave = new Button("QuickSave");
        quicksave.addActionListener(this);
     
        filesave.addItemListener(this);

        Dimension fsdimen = filename.getSize();
        fsdimen.setSize(fsdimen.width + 100, fsdimen.height);
        filename.setSize(fsdimen);

        logCB = new Choice();
        logCB.add("Detailed");
        logCB.add("Info");
        logCB.add("Warning");
        logCB.add("Error");
        logCB.add("NONE");

        Panel pan = new Panel();
        pan.setBackground(java.awt.Color.lightGray);
        pan.setLayout(new GridLayout(2,1));

        Panel up_pan = new Panel();
        up_pan.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));

        Panel down_pan = new Panel();
        down_pan.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));

        up_pan.add(clrB);
        up_pan.add(new Label("    "));
        up_pan.add(conCB);
        up_pan.add(winconCB);
        up_pan.add(new Label("   Log Level:"));
        up_pan.add(logCB);
        down_pan.add(filesave);
        down_pan.add(new Label("File Name:"));
        down_pan.add(filename);
        down_pan.add(quicksave);
        // The field was built from a 13-space string, which sets its width to 13 columns; clearing
        // it keeps that width and leaves an empty name, which both save handlers treat as no file.
        filename.setText("");

        pan.add(up_pan);
        pan.add(down_pan);
        add("South", pan);

        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                JPbiMain.preformExit();
            }
        });

    }

    // Messages without an explicit level are logged at level 3
    public synchronized void add (String str) {
        if(getLogLevel() <= JPbiDefs.LOGL_ERROR)
        {
        add(str, JPbiDefs.LOGL_ERROR);
        }
    }

    /**
     * The selected index, 0 to 4 (Detailed to NONE), is a threshold: a message passes only when
     * its level is at least that index. With Warning (2) selected, a level-1 message is dropped
     * and a level-3 one is shown. Nothing is logged unless JPbiMain.showDebugWindow is set.
     */
    public synchronized void add (String str, int log_level) {
        if(!JPbiMain.showDebugWindow || getLogLevel() > log_level)
        {
            return;
        }
        String outputstr= new String();
        if(getLogLevel() <= log_level)  {
        outputstr= new String(Calendar.getInstance().getTime().toString()+":\n"+str);
            if (winconCB.getState())
                cprinter.addMessage (outputstr);
            if (conCB.getState())
                System.out.println (outputstr);
        }

        // The log file stays open between calls and is closed only when "Generate Log" is
        // unchecked or a write fails, so each message is appended to the same writer.
        try{ // we need a global file writer to handle returns
         // A newline is written before each message so entries in the file stay apart, and the
         // flush after each message keeps the file current.
         if(filesave.getState() && my_file != null){
            String crstr= new String("\n");
            my_file.write(crstr, 0, crstr.length());
            my_file.write(outputstr, 0, outputstr.length());
            my_file.flush();
         }
        }
         catch(Exception ex){
         // A write failure ends the log file before it is reported through this same method, so
         // the report is not written to the failing file again.
         filesave.setState(false);
         try { my_file.close(); } catch(Exception cex){}
         my_file = null;
         add(ex.toString());
        }


    }

    public boolean getConState () {
        return conCB.getState();
    }

    public void setConState (boolean b) {
        conCB.setState(b);
    }

    public boolean getWinConState () {
        return winconCB.getState();
    }

    public void setWinConState (boolean b) {
        winconCB.setState(b);
    }

    /**
     * Returns the drop-down position, from 0 for Detailed to 4 for NONE; with NONE selected, no
     * message below level 4 passes add().
     */
    public int getLogLevel () {
        return logCB.getSelectedIndex();
    }

    public void setLogLevel (int lvl) {
        if (lvl < logCB.getItemCount())
            logCB.select(lvl);
    }

    /**
     * Each call also shows the window if it is hidden, so any code that logs through Instance()
     * brings the console back up.
     */
    public static Console Instance() {
        if (con == null) {
            con = new Console();
        }
        if (!con.isVisible()) {
            con.setVisible(true);
        }
        return con;
    }

    public void actionPerformed (ActionEvent e) {

         try{
          if (e.getSource() == clrB)
            ta.setText("");
          // QuickSave writes the whole text area to the named file, replacing what the file held.
          // An empty name does nothing, and the writer is closed even when the write fails.
          if (e.getSource() == quicksave){
            if(!(filename.getText().equals(""))){
              button_file = new FileWriter(filename.getText());
              String tastr= new String(ta.getText());

              try {
              button_file.write(tastr, 0, tastr.length());
              } finally {
              button_file.close();
              button_file = null;
              }
            }
           }
           
         }
         catch(Exception ex){
           add(ex.toString());
         }
    }

    public void itemStateChanged(ItemEvent e){

         try{

          if (e.getSource() == filesave ){
            // Checking the box with no file name unchecks it again. Unchecking closes the open
            // writer.
            if(filesave.getState() && !filename.getText().equals("")){
              // FileWriter replaces any existing file. The current text area is written first, so
              // the log begins with what is already on screen, and later add() calls append to it.
              my_file = new FileWriter(filename.getText());
              String tastr= new String(ta.getText());

              my_file.write(tastr, 0, tastr.length());
            }
            else{
              if(filesave.getState())
                filesave.setState(false);
              else{
                if(my_file != null){
                 my_file.close();
                 my_file = null;
                }
              }
            }
          }
         }
         catch(Exception ex){
           add(ex.toString());
         }

    }


  /**
   * Consumer for window output: addMessage queues text under this object's lock, and run() appends
   * it to the text area, waiting on the same monitor while the queue is empty.
   */
  static class ConPrinter extends Thread {

    private Queue outputMessages;

    private final Console console;

    public ConPrinter (Console console) {
      super();
      this.console=console;
      outputMessages = new Queue();
    }


    public synchronized void addMessage (String str) {
      outputMessages.addElement(str);
      try{ notify(); }
      catch(Exception leaveUsAlonePlease){};
    }

    public void run () {
      String str;

      while (true) {

        // The queue is checked again under the lock before wait(), so a message added after the
        // first check is not left waiting for the next one.
        if (!outputMessages.isEmpty()) {

          str = (String) outputMessages.pop();

          // A message popped while the window box is unchecked is dropped rather than kept.
          if (console.winconCB.getState()) {
            // Trim the text area once the line limit is reached
            if (console.linecounter == console.max_lines){
              // Example: at 1000 lines and 30000 characters, the last 10000 characters stay and
              // the counter becomes 333. The cut is by characters, so the first kept line may be
              // partial.
              String tstr = console.ta.getText();
              int len = tstr.length();
              int newlen = len/3;
              console.linecounter= console.max_lines/3;
              console.ta.setText(tstr.substring(len-newlen));
            }

            console.ta.append (str + '\n');
	    console.linecounter++;

          }

        } else {
          try {
            synchronized(this) {
              if (outputMessages.isEmpty())
                wait();
            }
          } catch (Exception leaveUsAlonePlease) {
            Util.P("[CON] Cannot wait: "+leaveUsAlonePlease);
          }

        }

      }

    }

  }


}
