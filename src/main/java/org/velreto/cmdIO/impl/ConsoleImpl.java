/*
 * Runs an interactive command console on its own thread. The constructor wires one CmdIn and one
 * CmdOut to the command parser. run then optionally logs in, runs a profile batch file if one
 * exists, and loops forever reading lines with getInput and passing them to exec. getInput handles
 * exit, and hands lines that mention dbg, lset, aerun or rmirun to runIt, which runs dbg and lset
 * commands in this process through a shared GestaltInvoker. Other lines go to a CommandServer,
 * fetched once and cached, whose CommandProcess exec checks, shows and may wait on.
 */
package org.velreto.cmdIO.impl;

import java.awt.Component;
import java.awt.Cursor;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.velreto.CommandLine;
import org.velreto.CommandOutputThread;
import org.velreto.CommandParser;
import org.velreto.CommandProcess;
import org.velreto.CommandServer;
import org.velreto.cmdIO.CmdIn;
import org.velreto.cmdIO.CmdOut;
import org.velreto.common.Configuration;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltClasses;
import org.velreto.psuedoGestalt.GestaltInvoker;
import org.velreto.psuedoGestalt.Runner;
import org.velreto.widgets.ConsoleInterface;
import org.renvatec.Wrapper;

public class ConsoleImpl extends Thread implements Runnable
{

  static final LoggerInterface logger = Logger.getInstance("root.org.cmd");
  /**
   * Captured by the field initializer, before the constructor body calls setOut and passes the new
   * CmdOut to Configuration.setOut.
   */
  public PrintStream sysout = Configuration.getSysOut();
  /**
   * activate and deactivate cast every key to Component, so each wrapper stored here must be an
   * AWT component.
   */
  Hashtable<Wrapper, String> wrappers = new Hashtable<Wrapper, String>();
  DataInputStream consin = null;
  int wrapCnt = 0; // Wrapper count
  int gccCnt = 0; // gcc Wrapper count
  int gcjCnt = 0; // gcj Wrapper count
  int javahCnt = 0; // javah Wrapper count
  int jikesCnt = 0; // jikes Wrapper count
  int keytoolCnt = 0; // keytool Wrapper
                      // count
  int unkcnt = 0; // unknown Wrapper count
  CommandParser parser;
  private CmdOut listOut;
  private CmdIn keyIn;
  CommandServer server;
  private ConsoleInterface console;
  final static String wrapDefault = "org.renvatec.javacJWrap";
  Wrapper current = null;
  /**
   * Shared by all ConsoleImpl instances; mainByName attaches it to each runner before running it.
   */
  private final static GestaltInvoker invoker = new GestaltInvoker();

  /**
   * 
   * @param console
   */
  public ConsoleImpl(ConsoleInterface console)
  {
    // Assigned first because getOut, through setOut, reads the console's output device.
    this.console = console;
    parser = new CommandParser();
    parser.setDefaultIn(getIn());
    parser.setDefaultOut(getOut());
    consin = new DataInputStream(getIn());
    setName("Console Implementation");
  }

  public ConsoleInterface getConsole()
  {
    return console;
  }

  /**
   * Shows every wrapper in the table; deactivate hides them the same way.
   */
  public void activate()
  {
    Enumeration<Wrapper> e = wrappers.keys();
    while (e.hasMoreElements())
    {
      Wrapper w = e.nextElement();
      ((Component) w).setVisible(true);
    }
  }

  public void deactivate()
  {
    Enumeration<Wrapper> e = wrappers.keys();
    while (e.hasMoreElements())
    {
      Wrapper w = e.nextElement();
      ((Component) w).setVisible(false);
    }
  }

  /**
   * Reads the next non-empty line; lines handled locally are consumed and
   * reading continues.
   */
  public String getInput()
  {
    String cmdLine = null;
    try
    {
      cmdLine = consin.readLine(); // readLine is BLOCKING!
      if (cmdLine == null) // end of input (Ctrl-D): read on
        return getInput();
      // The exit line goes to GestaltClasses.exit and is not returned; reading continues with the
      // next line.
      if (cmdLine.equals("exit"))
      {
        GestaltClasses.exit();
        return getInput();
      }
      // The match is on a substring, so "dbg" anywhere in the line qualifies. runIt returns true
      // only when a parsed command's target is exactly dbg or lset; otherwise the line falls
      // through the remaining checks and is returned.
      if (cmdLine.indexOf("dbg") > -1)
      {
        boolean rc = runIt(cmdLine);
        if (rc == true)
          return getInput();
      }
      if (cmdLine.indexOf("lset") > -1)
      {
        boolean rc = runIt(cmdLine);
        if (rc == true)
          return getInput();
      }
      // aerun and rmirun lines also go through runIt, which consumes them only if a parsed target
      // is dbg or lset.
      if (cmdLine.indexOf("aerun") > -1)
      {
        boolean rc = runIt(cmdLine);
        if (rc == true)
          return getInput();
      }
      if (cmdLine.indexOf("rmirun") > -1)
      {
        boolean rc = runIt(cmdLine);
        if (rc == true)
          return getInput();
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (Throwable tossed)
    {
      tossed.printStackTrace();
    }
    // Empty lines, and lines still null after an exception, are skipped by reading again.
    if (cmdLine == null || cmdLine.equals(""))
      return getInput();
    else
      return cmdLine;
  }

  /*
   * Get output stream
   */
  public PrintStream getOut()
  {
    if (listOut == null)
    {
      setOut();
    }
    return listOut;
  }

  /*
   * Get input stream
   */
  public InputStream getIn()
  {
    if (keyIn == null)
    {
      keyIn = new CmdIn();
    }
    return keyIn;
  }

  /*
   * Set output stream
   */
  public synchronized void setOut()
  {
    try
    {
      listOut = new CmdOut(console.getDeviceOut(), System.out);
      listOut.setDevice(console.getDeviceOut());
      listOut.setIn(getIn());
      Configuration.setOut(listOut);
    }
    catch (Throwable tossed)
    {
      tossed.printStackTrace();
    }
  }

  /**
   * @return The original System.out stream.
   */
  public PrintStream getSysOut()
  {
    return sysout;
  }

  /**
   * Reads the user and password with echo off, then sends them through exec as one "rmilogin user
   * password" command.
   */
  private void login()
  {
    try
    {

      console.setEcho(false);
      // listOut is null here only if setOut failed in the constructor.
      if (listOut == null)
      {
        throw new IllegalArgumentException(
            "ConsoleImpl: login no output stream");
      }
      listOut.println("You must login to the server...");
      listOut.print("user: ");
      String user = getInput();
      listOut.print("\npassword: ");
      String password = getInput();
      console.setEcho(true);
      String logincmd = new StringBuffer().append("rmilogin").append(" ")
          .append(user).append(" ").append(password).toString();
      try
      {
        exec(logincmd);
      }
      catch (Throwable tossed)
      {
        logger.error("ConsoleImpl: login error", tossed);
      }
    }
    catch (Throwable tossed)
    {
      tossed.printStackTrace();
    }
  }

  public void start()
  {
    super.start();
  }

  public void run()
  {
    try
    {
      // Interaction is on for the login prompt, off while the profile batch runs, and on again for
      // the command loop.
      console.setInteract(true);
      if (console.isLoginRequired())
        login();
      console.setInteract(false);
      // Example: user.dir "/home/u" and system property app "Foo.app" give
      // "/home/u/Foo.app/Contents/Resources/Java/profile". This runs as batch
      // "/home/u/Foo.app/Contents/Resources/Java/profile".
      String batchpath = new StringBuffer(System.getProperty("user.dir"))
          .append(java.io.File.separator).append(System.getProperty("app"))
          .append("/Contents/Resources/Java/profile").toString();
      String batchcmd = new StringBuffer("batch").append(" \"").append(
          batchpath).append("\"").toString();
      if (new File(batchpath).exists())
      {
        exec(batchcmd);
      }
      console.setInteract(true);

      console.setCursor(Cursor.getDefaultCursor());
      // Never exits normally; a failing command is logged and the next line is read.
      while (true)
      {
        try
        {
          exec(getInput()); // BLOCKING!!!
        }
        catch (Throwable tossed)
        {
          logger.error("ConsoleImpl: run exec error", tossed);
        }
      }
    }
    catch (Throwable tossed)
    {
      tossed.printStackTrace();
    }
  }

  /**
   * 
   * @param cmdLine
   * @return true if the line was run locally
   */
  public synchronized boolean runIt(String cmdLine)
  {
    try
    {
      // Splits on single spaces, so doubled spaces produce empty tokens.
      String[] strtokens = cmdLine.split(" ");

      Runner[] parsed = parser.parse(strtokens);
      // The first dbg or lset command found runs locally and ends the method. Later commands
      // parsed from the same line are not run here.
      for (int i = 0; i < parsed.length; i++)
      {
        if (parsed[i].getTarget().equals("dbg"))
        {
          localRun(parsed[i]);
          return true;
        }
        else if (parsed[i].getTarget().equals("lset"))
        {
          localRun(parsed[i]);
          return true;
        }
      }
    }
    catch (Throwable tossed)
    {
      // A parse error returns false, so getInput hands the raw line back to its caller.
      if (logger.isDebugEnabled())
        logger.debug("ConsoleImpl parse error", tossed);
      else
        System.out.println("ConsoleImpl parse error\nready");
    }
    return false;
  }

  /**
   * 
   * @param runner
   */
  public void localRun(Runner runner)
  {
    try
    {
      // The console's own streams are attached before the invoker runs the runner.
      runner.setOut(getOut());
      runner.setIn(getIn());
      mainByName(runner);
    }
    catch (Throwable tossed)
    {
      logger.error("ConsoleImpl: localRun error", tossed);
    }
  }

  /**
   * 
   * @param runner
   */
  public void mainByName(Runner runner)
  {
    runner.setInvoker(invoker);
    try
    {
      invoker.exec(runner);
    }
    catch (Throwable tossed)
    {
      tossed.printStackTrace();
    }
  }

  /**
   * Shows the output, uses the console's stream and waits for the command to finish.
   */
  public void exec(String command)
  {
    exec(command, true, null);
  }

  /**
   * 
   * @param command
   * @param showOut
   * @param ps
   */
  public void exec(String command, boolean showOut, PrintStream ps)
  {
    exec(command, showOut, ps, true);
  }

  /**
   * 
   * @param command
   * @param showOut
   * @param ps
   * @param sync
   */
  public void exec(String command, boolean showOut, PrintStream ps, boolean sync)
  {
    try
    {
      // Looked up once, on first use, and reused afterwards.
      if (server == null)
        server = CommandLine.getServer(console.getServer());
      CommandProcess process;
      if (ps == null)
        process = server.getProcess(command, sync, getOut());
      else
        process = server.getProcess(command, sync, ps);
      // a login's password stays out of the log
      String logged = command.replaceFirst("^(rmilogin \\S*) .*", "$1");
      // A process with no pid ends here with its returned object logged; a pid of 0 marks an
      // invalid command.
      if (process.getPid() == null)
      {
        logger.info("ConsoleImpl: command " + logged
            + " with no process ID returned " + process.getObject());
        return;
      }
      if (process.getPid().intValue() == 0)
      {
        logger.error("ConsoleImpl: Invalid command - " + logged,
            new Exception());
        return;
      }
      if (showOut)
      {
        new CommandOutputThread(process);
      }
      // the console reads its next line when the command is done: lines typed meanwhile are the command's
      if (sync && Thread.currentThread() == this)
        process.waitFor();
    }
    catch (Throwable tossed)
    {
      tossed.printStackTrace();
    }
  }

}
