/*
 * Performs one-time startup for the shell. It first sets the available.AppleScript and
 * available.MacFSP system properties, probing System Events and the default file system provider
 * on Mac OS X. It then loads Weka packages and, when scheduling is enabled, creates a Quartz
 * scheduler, stores it in Configuration and replays the classpath resource initial_sched.cmds
 * through the shared CommandShell. The inited flag stops the sequence from running again, and
 * getScheduler runs initialize on demand before reading the scheduler back from Configuration.
 */
package org.velreto.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.velreto.psuedoGestalt.CommandShell;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import us.ixtaro.osx.AEPermit;
import us.ixtaro.osx.LogOut;
import us.ixtaro.osx.eio.FileHelper;
import us.ixtaro.quartz.SchedulerInit;

import weka.core.WekaPackageManager;

/**
 * Initialize the HalfPipe shell
 */
public class Initializer {
   
   /**
    * Set only after the scheduler block finishes without an exception, so a failure there leaves
    * it false and the next initialize or getScheduler call runs the whole sequence again.
    */
   private static boolean inited = false;
   
   /**
    * Shared shell that executes each non-comment line of initial_sched.cmds.
    */
   static final CommandShell cmdShell = new CommandShell();
    
   /**
    * The LogOut instance on Mac OS X and System.out elsewhere; it stays null until initialize
    * runs.
    */
   static PrintStream syslog = null;
   /**
    * initialize weka and detect AppleScript availability
    */
   public static void initialize() {

      if (inited)
         return;

      // Both flags start as "false", so non-Mac systems and failed probes report them as
      // unavailable.
      System.setProperty("available.AppleScript","false");
      System.setProperty("available.MacFSP","false");
      int osstatus;

      String os = System.getProperty("os.name");
      if (os.equals("Mac OS X")) {
         syslog = LogOut.getInstance();
         FileHelper.open("/System/Library/CoreServices/System Events.app");
         osstatus = AEPermit.aePermit("com.apple.systemevents",false);
         // AppleScript is marked available only when the permission check returns 0 and the
         // application name is not HalfPipeNIO; an unset name defaults to "N/A" and passes.
         if (osstatus == 0 && !System.getProperty("apple.awt.application.name","N/A").equals("HalfPipeNIO"))
            System.setProperty("available.AppleScript","true");
         FileHelper.quit("System Events");
         String defaultFSP = System.getProperty("java.nio.file.spi.DefaultFileSystemProvider","N/A");
         // MacFSP is marked available only when the provider property names exactly this class; if
         // the property is unset it reads "N/A" and stays false.
         if (defaultFSP.equals("us.ixtaro.trz.osx.MacFileSystemProvider"))
            System.setProperty("available.MacFSP","true");
      }
      else
         syslog = System.out;
      System.out.println("HalfPipe:Initializer - AppleScript available is "+System.getProperty("available.AppleScript"));
      System.out.println("HalfPipe:Initializer - MacFileSystemProvider available is "+System.getProperty("available.MacFSP"));
      Logger log = LoggerFactory.getLogger("org.velreto");
      log.info("weka loading packages...");
      // Any Throwable from Weka package loading is printed and swallowed, so scheduler setup still
      // runs.
      try {
	WekaPackageManager.loadPackages(false,true,false);
      } catch (Throwable t) {
	t.printStackTrace();
      }
      log.info("weka after loading packages...");

      System.out.println("HalfPipe:Initializer - Weka initialized");
      syslog.println("HalfPipe:Initializer - Weka initialized");

      try {

         // Runs when the sched property is absent or exactly "true"; any other value, such as
         // "false", skips scheduling but still sets inited.
         if (System.getProperty("sched","true").equals("true")) {
            SchedulerFactory sf = new StdSchedulerFactory();
            Scheduler scheduler = sf.getScheduler();
            new SchedulerInit().run(scheduler);
            // The scheduler is stored in Configuration before the command file is replayed.
            Configuration.setScheduler(scheduler);
            log.info("initializer scheduler is set");
            // With an empty URL list, resources are found through the parent class loader, which
            // by default is the system class loader. If initial_sched.cmds is missing, the null
            // stream makes the reader constructor throw, which the Exception handler catches,
            // leaving inited false.
            URLClassLoader ucl = new URLClassLoader(new URL[0]);
            BufferedReader rdr = new BufferedReader(new InputStreamReader(ucl.getResourceAsStream("initial_sched.cmds")));
            String line = rdr.readLine();
            while (line != null) {
               // Lines starting with "#" are skipped, while every other line, blank ones included,
               // goes to the shell with both output streams set to System.out.
               if (line.startsWith("#"))
                  line = rdr.readLine();
               else {
                  cmdShell.command(line, true, System.out, System.out);
                  line = rdr.readLine();
               }
            }
            ucl.close();
         }

         inited = true;

         syslog.println("HalfPipe:Initializer - Quartz initialized");
      } catch (SchedulerException scex) {
         scex.printStackTrace(syslog);
	 scex.printStackTrace();
      } catch (Exception ex) {
         ex.printStackTrace(syslog);
	 ex.printStackTrace();
      } 
   }
   
   /**
    * initialize if necessary and get the currently set scheduler
    * @return the current scheduler
    */
   public static Scheduler getScheduler() {
      if (!inited)
         initialize();
      return Configuration.getScheduler();
   }

}
