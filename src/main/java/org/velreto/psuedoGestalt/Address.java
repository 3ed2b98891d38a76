/*
 * Handles the 'address' command, which reads, sets or uses the REPL setting. With no arguments it
 * prints the "repl" property; with one it stores it. With more, the first argument picks a runner
 * class, and the remaining arguments are passed to that runner, which a GestaltInvoker then
 * executes.
 */
package org.velreto.psuedoGestalt;

/**
 * <p>
 * Main for the REPL/JShell environment activated by the hypercmd 'address' command
 * </p>
 **/

public class Address {

  public static void main(String[] args) {
	  if (args.length == 0) {
		  // report the current REPL setting
		  System.out.println(System.getProperty("repl","hp"));
		  return;
	  }

	  // A single argument only records the setting; nothing is run.
	  if (args.length == 1) {
		  System.setProperty("repl",args[0]);
	  }
	  else {
		  GestaltInvoker invoker = new GestaltInvoker();
		  Runner cmdrun = null;

		  // first argument is runtime environment
		  String tempRepl = args[0];
		  // The environment name is dropped, so {"jshell","a","b"} becomes cmdargs {"a","b"}.
		  String[] cmdargs = new String[args.length - 1];
		  System.arraycopy(args, 1, cmdargs, 0, cmdargs.length);

		  if (tempRepl.equals("groovy")) {
			  cmdrun = GestaltClasses.getRunner("us.ixtaro.repl.GroovyReplImpl",cmdargs,0,null,System.in,System.out);
		  }
		  else if (tempRepl.equals("jshell")) {
			  cmdrun = GestaltClasses.getRunner("us.ixtaro.repl.JShellReplImpl",cmdargs,0,null,System.in,System.out);
		  }
		  else if (tempRepl.equals("hp")) {
			  cmdrun = GestaltClasses.getRunner("org.velreto.cmds.AssignmentOperation",cmdargs,0,null,System.in,System.out);
		  }
		  else if (tempRepl.equals("r")) {
			  cmdrun = GestaltClasses.getRunner("us.ixtaro.repl.RReplImpl",cmdargs,0,null,System.in,System.out);
		  }
		  else if (tempRepl.equals("rhino")) {
		      cmdrun = GestaltClasses.getRunner("us.ixtaro.repl.RhinoReplImpl",cmdargs,0,null,System.in,System.out);
		  }
		  else if (tempRepl.equals("yql")) {
			  cmdrun = GestaltClasses.getRunner("us.ixtaro.repl.YQLReplImpl",cmdargs,0,null,System.in,System.out);	  
		  }
		  else {
			  // Returning here matters, because cmdrun is still null for an unknown name.
			  System.out.println("address: Unknown REPL/execution environment " + tempRepl);
			  return;
		  }

		  // The invoker must be set before exec, since a synchronous, unpiped run waits until the
		  // invoker's wakeUp is called.
		  cmdrun.setInvoker(invoker);
		  invoker.exec(cmdrun);
	  }
  }

  
}
