/*
 * Runs a Java class, found by name, inside this JVM rather than as a separate process. The
 * constructor loads the class into a Runner in ASYNC mode wired to System.in and System.out. Each
 * exec variant sets the Runner's arguments and passes it to the shared GestaltInvoker. Plain
 * parameters are ignored, and key/value system parameters become JVM-wide properties.
 */
package org.velreto.exec;

import java.io.PrintStream;
import java.util.Properties;

import org.velreto.logging.Logger;
import org.velreto.logging.LoggerInterface;
import org.velreto.psuedoGestalt.GestaltInvoker;
import org.velreto.psuedoGestalt.Runner;

public class RunnerExecutable implements ExecutableInterface {

   String processid;

   LoggerInterface logger = Logger.getInstance("root.arg.javacWrap");

   GestaltInvoker invoker = new GestaltInvoker();

   Runner cmdrun;

   final static int ASYNC = 1;

   public RunnerExecutable(String id) {
     processid = id;
     String[] args = new String[] {};
     try {
         // Class.forName loads the class now, so an unknown id fails at construction with
         // IllegalArgumentException rather than at exec.
         cmdrun = new Runner(ASYNC, Class.forName(processid), args, invoker, System.in, System.out);
     } catch (java.lang.ClassNotFoundException cnfe) {
           throw new IllegalArgumentException("RunnerExecutable: class not found for "+processid);
     }
   }

   public void exec() {
      invoker.exec(cmdrun);
   }

   public void setParm(String parm) {
   }

   public void setParm(String key, String value) {
   }   

   // A Runner has no system parms, as they're all set here:
   
   public void setSysParm(String value) {
      // no-op
   }
   
   public void setSysParm(String key, String value) {
      // Writes into this JVM's own system properties, so the value is seen by all code in the JVM
      // and stays after the run ends.
      Properties sys = System.getProperties();
      sys.put(key, value);
   } 
   
   public void setOut(PrintStream out) {
      if (cmdrun != null)
	cmdrun.setOut(out);
   }   

   public void exec(String[] args) {
      cmdrun.setArgs(args);
      invoker.exec(cmdrun);
   }

   public void exec(String doc) {
      cmdrun.setArgs(new String[] {doc});
      invoker.exec(cmdrun);
   }
   
   /**
    * Prepends doc to the arguments: doc "a" with ["b","c"] runs with ["a","b","c"].
    */
   public void exec(String doc, String[] args) {
      String[] runargs = new String[args.length+1];
      runargs[0] = doc;
      System.arraycopy(args,0,runargs,1,args.length);
      cmdrun.setArgs(runargs);
      invoker.exec(cmdrun);

   }

   public ExecutableInterface getInstance(String id) {
      return new RunnerExecutable(id);
   }

}
