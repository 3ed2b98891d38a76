/*
 * Launches an external program and copies its output to a chosen stream. The setters gather
 * options into collections that are never cleared, so they must be set before exec and carry over
 * to later exec calls on the same object. exec builds the command line with getRunArgs, starts the
 * process, hands it and the output stream to an RTOutWaiter and blocks on it, optionally waits for
 * exit, then prints the collected lines when output was piped. The output stream is picked in the
 * constructor from the calling thread when that thread is a Runner.
 */
package org.velreto.exec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.velreto.cmdIO.ArrayCmdOut;
import org.velreto.cmdIO.CommandOutput;
import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.Runner;

public class RuntimeExecutable implements ExecutableInterface {

   private Process proc = null;

   private RTOutWaiter waiter = null;

   /**
    * Absolute path under java.home/bin when found there, otherwise the bare id, left for
    * Runtime.exec to resolve.
    */
   protected String processid;

   /**
    * Rendered as -Dkey=value; Hashtable key order is unspecified, and a repeated key replaces the
    * old value.
    */
   protected Hashtable<String,String> parms = new Hashtable<String,String>();

   protected Vector<String> syssingles = new Vector<String>();

   protected Vector<String> singletons = new Vector<String>();

   protected Hashtable<String,String> sysparms = new Hashtable<String,String>();

   /**
    * Whole "key=value" entries; when any exist they are passed as the process's entire
    * environment, so nothing is inherited.
    */
   protected Vector<String> envparms = new Vector<String>();

   LoggerInterface logger = Logger.getInstance("root.org.utils.exec");

   PrintStream out = null;

   InputStream in = null;

   OutputStream procos = null;

   boolean waitonit = false;

   boolean piped = false;

   boolean commandOutput = false;

   public RuntimeExecutable(String id) {
      //Look in the java.home bin directory for a matching executable
      Path jbinary = Paths.get(System.getProperty("java.home","NONE"),"bin",id);
      // Non-short-circuit & runs all three checks; e.g. id "jstack" with java.home /opt/jdk tests
      // /opt/jdk/bin/jstack.
      boolean isRegularExecutableFile = Files.isRegularFile(jbinary) &
					Files.isReadable(jbinary) &
					Files.isExecutable(jbinary);
      if (isRegularExecutableFile) {
	processid = jbinary.toString();
      } else {
	processid = id;
      }

      out = System.out;
      in = System.in;

      // Decided once, on the constructing thread: a piped Runner gets an ArrayCmdOut that collects
      // lines, otherwise the Runner's own stream is used.
      Thread t = Thread.currentThread();
      if (t instanceof Runner) {
	 Runner r = (Runner) t;
	 if (r.isPipedOut()) {
	    piped = true;
	    try {
	       out = new ArrayCmdOut();
	    } catch (IOException ioex) {
	       ioex.printStackTrace();
	    }
         } else if (r.getOut() instanceof CommandOutput) {
	    commandOutput = true;
	    out = r.getOut();
	 } else {
	    // the copying threads aren't Runners: hand them the runner's own stream
	    out = r.getOut();
	 }
      }

   }

   public void setParm(String parm) {
      singletons.addElement(parm);
   }

   public void setParm(String key, String value) {
      parms.put(key,value);
   }

   public void setSysParm(String value) {
      syssingles.addElement(value);
   }

   public void setSysParm(String key, String value) {
      sysparms.put(key,value);
   }

   public void setEnvParm(String parm) {
      envparms.addElement(parm);
   }

   public void setEnvParm(String key, String value) {
      envparms.addElement(new StringBuffer(key).append("=").append(value).toString());
   }

   public void exec() {
      String[] args = new String[] {};
      exec(args);
   }

   public void exec(String[] argsin) {
      exec(argsin,false);
   }

   /**
    * With input true, System.in is copied to the process before its output is awaited, so this
    * blocks until standard input ends.
    */
   public void exec(String[] argsin,boolean input) {
      try {
         String[] args = getRunArgs(argsin);
	 if (envparms.size() != 0) {
	    String[] envvars = new String[envparms.size()];
	    for (int i=0; i < envvars.length; i++)
	       envvars[i] = envparms.elementAt(i);
	    proc = Runtime.getRuntime().exec(args,envvars);
	 } else
	    proc = Runtime.getRuntime().exec(args);
	 waiter = new RTOutWaiter(proc, out);
         if (input) getInput(proc.getOutputStream());
         // The copying threads report to this same waiter through postComplete.
         synchronized(waiter) {
	    waiter.rtwait();
         }
         // Exit status is not read; waitFor only delays the return until the process ends.
         if (waitonit)
	    proc.waitFor();

         if (piped) {
	    out.flush();
	    ArrayList<String> output = ((ArrayCmdOut) out).getOutput();
	    for (int i=0; i < output.size(); i++)
	       System.out.println(output.get(i));
         }

         Thread t = Thread.currentThread();
         if (t instanceof Runner) {
	    Runner r = (Runner) t;
	    if (r.getOut() instanceof CommandOutput)
	       ((CommandOutput) r.getOut()).flush();
         }

         //:TODO: Process the successful exit code - maybe the last line of any output is a docalias?
      } catch (IOException ioex) {
	 // Failures are only printed, so callers cannot tell a failed launch from a successful one.
	 ioex.printStackTrace();
      } catch (InterruptedException iex) {
	 iex.printStackTrace();
      }
   }

   public void getInput(OutputStream os) {

      BufferedReader kb = new BufferedReader(new InputStreamReader(System.in));
      //:TODO: test this - not sure it works
      PrintStream procout = new PrintStream(os);

      String line = "";
      while (line != null) {
         // Reset first so that a read error leaves null and ends the loop.
         line = null;
         try {
            line = kb.readLine();
	 } catch (IOException ioex) {
	    ioex.printStackTrace();
	 }
         if (line != null) { 
            procout.println(line);
	 }
      }
      procout.flush();
      // Closing the process's stdin lets it see end of input.
      procout.close();

   }

   protected String[] getRunArgs(String[] args) {
      // One slot per option and argument, plus one for the program; e.g. syssingles ["mx"], parms
      // {a=1} and args ["f"] give [processid, "-Xmx", "-Da=1", "f"].
      String[] runargs = new String[syssingles.size()+
	 					parms.size()+
						sysparms.size()+
						singletons.size()+
						args.length+
						1];
      runargs[0] = processid;
      int curridx = 1;
      for (int i=0; i < syssingles.size(); i++)
	 runargs[curridx++] = new StringBuffer("-X").append(syssingles.elementAt(i)).toString();
      Enumeration<String> e = sysparms.keys();
      while (e.hasMoreElements()) {
	 StringBuffer parm = new StringBuffer("-X");
         String key = e.nextElement();
         runargs[curridx++] = parm.append(key).append("=").append(sysparms.get(key)).toString();
      }
      e = parms.keys();
      while (e.hasMoreElements()) {
	 StringBuffer parm = new StringBuffer("-D");
         String key = e.nextElement();
         runargs[curridx++] = parm.append(key).append("=").append(parms.get(key)).toString();
      }
      for (int i=0; i < singletons.size(); i++)
	 runargs[curridx++] = singletons.elementAt(i);

      System.arraycopy(args,0,runargs,curridx,args.length);
      return runargs;
   }

   public void exec(String doc) {
      exec(new String[] {doc});
   }

   /**
    * doc becomes the first argument: "a" with ["b"] runs processid a b.
    */
   public void exec(String doc,String[] args) {
      String[] runargs = new String[args.length+1];
      runargs[0] = doc;
      System.arraycopy(args,0,runargs,1,args.length);
      exec(runargs);
   }

   public void setOut(PrintStream out) {
      this.out = out;
   }

   /**
    * Returns a fresh object; options set on this one are not carried over.
    */
   public ExecutableInterface getInstance(String id) {
      return new RuntimeExecutable(id);
   }

   public void setWait(boolean waitonit) {
      this.waitonit = waitonit;
   }
}
