/*
 * Reads the version and the last-modification value of the system XProtect.meta file by running
 * two "defaults read" shell commands through an AppleScript script engine, and prints them as two
 * sentences. getEngineByName returns null when no engine is registered under "AppleScript", and
 * the first eval then throws a NullPointerException that is not caught; script failures are
 * printed as stack traces instead.
 */
package org.velreto.cmds;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class XProtect {

    static final String version = "return do shell script \"defaults read /System/Library/CoreServices/CoreTypes.bundle/Contents/Resources/XProtect.meta Version\"";

    static final String modified = "return do shell script \"defaults read /System/Library/CoreServices/CoreTypes.bundle/Contents/Resources/XProtect.meta LastModification\"";

    /**
     * @param args
     */
    public static void main(String[] args)
    {
		ScriptEngineManager factory = new ScriptEngineManager(Thread.currentThread().getClass().getClassLoader());
		ScriptEngine engine = factory.getEngineByName("AppleScript");

		try
		{
		    StringBuilder line1 = new StringBuilder("Safe Download definitions are at version ");
		    line1.append(engine.eval(version).toString()).append(",");
			System.out.println(line1);

		    StringBuilder line2 = new StringBuilder("last updated on ");
		    line2.append(engine.eval(modified).toString()).append(".");
		    System.out.println(line2);
		}
		catch(ScriptException scex)
		{
			scex.printStackTrace();
		}

    }

}
