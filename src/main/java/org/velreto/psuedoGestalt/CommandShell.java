/*
 * Passes a text command from a host application to the Gestalt runtime. The string is split on
 * spaces and parsed into Runners. Each Runner is then given output streams and a sync mode, and
 * started in order through the shell's single GestaltInvoker.
 */
package org.velreto.psuedoGestalt;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.velreto.CommandParser;

/**
 * <p>
 * Helper class to allow command to be passed from a host application to the Gestalt runtime execution engine
 * to provide a hypercmd pipe
 * </p>
 */
public class CommandShell {

	private final GestaltInvoker invoker = new GestaltInvoker();

	/**
	 * Every call returns a new shell with its own invoker.
	 */
	public static final CommandShell getInstance() {
		return new CommandShell();
  }

  public void command(String cmd, boolean sync, OutputStream os, OutputStream err) {
    CommandParser parser = new CommandParser();
    // The text goes through varparse with an empty table before splitting, so "ls -l" becomes
    // {"ls","-l"}.
    StringTokenizer cmdtokens = new StringTokenizer(CommandParser.varparse(cmd,new Hashtable<String,String>(),null)," ");
    int num_cmd = cmdtokens.countTokens();
    String[] args = new String[num_cmd];
    for (int i = 0; i < num_cmd; i++) {
      args[i] = cmdtokens.nextToken();
    }
    Runner[] runs = parser.parse(args);

    hookup(runs,sync,os,err);
  }


  private void hookup(Runner[] runs, boolean sync, OutputStream os, OutputStream err) {
	  for (int i = 0; i < runs.length; i++) {
		  // Runners that already provide their own output keep it; only the others receive os and
		  // err.
		  if (!runs[i].isRunnerOut()) {
			  // The given streams are reused as-is only when both are PrintStreams; otherwise each
			  // is wrapped.
			  if (os instanceof java.io.PrintStream && err instanceof java.io.PrintStream) {
				  runs[i].setOut((PrintStream)os);
				  runs[i].setErr((PrintStream)err);
			  }
			  else {
				  runs[i].setOut(new PrintStream(os));
				  runs[i].setErr(new PrintStream(err));
			  }
		  }

		  // When sync is true, an unpiped runner blocks in exec until wakeUp, so the runners run
		  // one at a time.
		  runs[i].setAsync(! sync);
		  mainByName(runs[i]);
	  }
  }
  
  public void mainByName(Runner runner) {
	  runner.setInvoker(invoker);
	  try {
		  invoker.exec(runner);
	  } 
	  catch (Throwable tossed) {
		  tossed.printStackTrace();
	  }
  }
}
