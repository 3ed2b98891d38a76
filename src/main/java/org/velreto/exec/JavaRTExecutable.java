/*
 * Runs the java launcher as a RuntimeExecutable, changing only the order of its command line:
 * after the binary come the -X options, then the verbatim singletons, then the -D properties, then
 * the caller's arguments.
 */
package org.velreto.exec;

import java.util.Enumeration;

public class JavaRTExecutable extends RuntimeExecutable implements ExecutableInterface {

   public JavaRTExecutable() {

      // The base constructor uses java.home/bin/java when that file is a readable executable,
      // otherwise the bare name.
      super("java");

   }

   /**
    * get the classpath in effect at runtime
    */
   public static final String getAppClassPath() {
      // Reads the class path of the current JVM, not of any process this launches.
      return System.getProperty("java.class.path");
   }

   /**
    * getRunArgs method overrides the same method in RuntimeExecutable
    * to place the singletons ahead of the -D parms
    */
   protected String[] getRunArgs(String[] args) {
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
      // Singletons go here, ahead of the -D block, unlike the base class order.
      for (int i=0; i < singletons.size(); i++)
	 runargs[curridx++] = singletons.elementAt(i);

      e = parms.keys();
      while (e.hasMoreElements()) {
         StringBuffer parm = new StringBuffer("-D");
         String key = e.nextElement();
         runargs[curridx++] = parm.append(key).append("=").append(parms.get(key)).toString();
      }

      System.arraycopy(args,0,runargs,curridx,args.length);
      return runargs;
   }

}
