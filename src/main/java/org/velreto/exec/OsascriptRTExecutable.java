package org.velreto.exec;

public class OsascriptRTExecutable extends RuntimeExecutable implements ExecutableInterface {

   public OsascriptRTExecutable() {
      super("osascript");
   }

   public void exec() {
      exec(new String[] {"-s","s","-e","display dialog \"Osascript exec with no script\" giving up after 5"});
   }

   public void exec(String[] args) {
      // fewer than four arguments are no "-s s -e script" line: pass them as they are
      if (args.length < 4) {
	 super.exec(args);
	 return;
      }
      // If args[3] equals "tell" and args[4] equals "application" or "app", then quote app
      // name args[5]
      // and build a single script in args[3] which is the concatenation of all the other 
      // arguments, quoting those that contain spaces
      if (args[3].equals("tell") && (args[4].equals("application") || args[4].equals("app"))) {
	 // This writes into the caller's array, so the caller sees the quoted name afterwards.
	 args[5] = new StringBuffer("\"").append(args[5]).append("\"").toString();
      }
      StringBuffer script = new StringBuffer(args[3]);
      // For "-s s -e tell app Finder to activate" the script becomes: tell app "Finder" to
      // activate.
      for (int i=4; i < args.length; i++) {
	 if (args[i].indexOf(" ") > -1)
	    script.append(" \"").append(args[i]).append("\"");
	 else
	    script.append(" ").append(args[i]);
      }

      // Only the first three arguments survive as they are. Everything from index 3 on is folded
      // into the one script.
      String[] execargs = new String[4];
      execargs[0] = args[0];
      execargs[1] = args[1];
      execargs[2] = args[2];
      execargs[3] = script.toString();

      super.exec(execargs);
   }
}
