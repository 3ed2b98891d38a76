/*
 * Prints the pid from the shell's $PPID via AppleScript, caching it so later calls skip the
 * script.
 */
package org.velreto.cmds;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class Pid {

	private static final String script = "do shell script \"echo $PPID\"";

	public Pid() {	 }

	private static String pid = null;

	public static void main(String[] args) {

		if (pid != null) {
			// already cached
			System.out.println(pid);
			return;
		}

		ScriptEngineManager factory =
				new ScriptEngineManager(Thread.currentThread().getClass().getClassLoader());

		ScriptEngine engine = factory.getEngineByName("AppleScript");

		try {
			// If eval fails, pid stays null, so null is printed and the next call retries.
			pid = (String)engine.eval(script);
		} catch (ScriptException scex) {
			scex.printStackTrace();
		}
		System.out.println(pid);
	}
}
