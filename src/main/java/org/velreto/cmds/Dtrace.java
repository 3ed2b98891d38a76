/*
 * Runs DTrace through the AppleScript engine with administrator privileges, against the pid taken
 * from the shell's $PPID. By default it lists probes whose lines match hotspot. With -gc as the
 * first argument, it traces hotspot gc-end probes instead, printing a timestamp for each one.
 */
package org.velreto.cmds;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

// TODO make this so options like -gc are only acceptable optional argument

public class Dtrace {

	private static final String list1 = "do shell script \"/usr/sbin/dtrace -l ";
	private static final String list2 = "| grep hotspot\" with administrator privileges";
	private static final String gc = "do shell script \"/usr/sbin/dtrace -n 'hotspot$1"+
																":::gc-end{printf(\\\"GC: %d\\\\n\\\", timestamp);}' ";
	private static String myPid = null;

	public Dtrace() {	 }

	public static void main(String[] args) {

		ScriptEngineManager factory =
				new ScriptEngineManager(Thread.currentThread().getClass().getClassLoader());

		ScriptEngine engine = factory.getEngineByName("AppleScript");

		// The pid is looked up once and then cached in the static field for later calls.
		if (myPid == null) initMyPid(engine);
		
		String script = null;
		if (args.length != 0 && args[0].equals("-gc")) {			
			script = gc+myPid+"\"  with administrator privileges";
		} else {						
			script = list1+myPid+list2;
		}
		
		try {
			// TODO determine whether gc run and skip cr output
			String[] resultA = ((String)engine.eval(script)).split("\r");
			for (String s : resultA) {
				System.out.println(s);
			}
		} catch (ScriptException scex) {
			scex.printStackTrace();
		}
	}

	private static void initMyPid(ScriptEngine engine) {
		String pidscript = "do shell script \"echo $PPID\"";
		try {
			myPid = (String)engine.eval(pidscript);
		} catch (ScriptException scex) {
			scex.printStackTrace();
		}
		if (myPid == null) throw new IllegalStateException("Dtrace: Unable to determind pid for current process");
	}
}
