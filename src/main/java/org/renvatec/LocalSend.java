package org.renvatec;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.velreto.CommandProcess;
import org.velreto.CommandServer;
import org.velreto.cmdIO.SysInRouter;
import org.velreto.cmdIO.SysOutRouter;
import org.velreto.common.Configuration;
import org.velreto.psuedoGestalt.GestaltReflection;
import org.velreto.widgets.ConsoleInterface;

/**
 * The CommandServer of this machine: each request is fired on the
 * LocalServer thread and answered with a LocalProcess.
 */

public class LocalSend implements CommandServer {
	private static final String SERVER_NAME = "RMI://localhost";
	private static LocalSend instance;
	private ConsoleInterface console = null;

	private LocalSend(){
		LocalServer.getInstance();
	}

	public static synchronized CommandServer getInstance(){
		if (instance == null)
			instance = new LocalSend();
		return instance;
	}

	public CommandProcess getProcess(Vector<Object> args, boolean sync, PrintStream out) throws Exception {
		return send(args, sync, out, null);
	}

	public CommandProcess getProcess(Vector<Object> args, boolean sync, PrintStream out, PrintStream err) throws Exception {
		return send(args, sync, out, err);
	}

	public CommandProcess getProcess(String args, boolean sync, PrintStream out) throws Exception {
		return send(args, sync, out, null);
	}

	public CommandProcess getProcess(String args, boolean sync, PrintStream out, PrintStream err) throws Exception {
		return send(args, sync, out, err);
	}

	private CommandProcess send(Object parm, boolean sync, PrintStream out, PrintStream err) throws IOException {
		// with no console to route them, Runner threads' System.out and System.in go to their own streams
		if (Configuration.getOut() == null){
			Configuration.setOut(new SysOutRouter(Configuration.getSysOut()));
			Configuration.setIn(new SysInRouter());
		}
		LocalProcess process = new LocalProcess(out);
		process.setPid((Integer) LocalServer.getInstance().fire(new LocalEvent(parm, sync, out, err, process)));
		return process;
	}

	public String getServerName(){
		return SERVER_NAME;
	}

	/**
	 * The first call has CommandLine make the console of this server.
	 */
	public ConsoleInterface activate(){
		if (console == null){
			try{
				// reached by name, as CommandLine reaches OSXApplication: it is built with the window
				Object driver = GestaltReflection.invoke("org.velreto.CommandLine", "getInstance", new Class[0], new Object[0]);
				// -Dconsole=awt makes the AWT console, else the Swing one
				String cname = System.getProperty("console", "").equals("awt") ? "org.velreto.cmdIO.CmdConsole" : "org.velreto.cmdIO.CmdJConsole";
				console = (ConsoleInterface) GestaltReflection.invoke(driver, "newConsole",
						new Object[]{cname, getServerName()});
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return console;
	}

	public void deactivate(){
		// the console is no longer this server's
		console = null;
	}

	public ConsoleInterface getConsole(){
		return console;
	}
}
