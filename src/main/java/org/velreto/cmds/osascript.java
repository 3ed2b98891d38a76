/*
 * Passes AppleScript code to OsascriptRTExecutable as the argument after "-s", "s", "-e", taking
 * the code from the command-line arguments or, when there are none, from standard input. Any
 * failure is only printed.
 */
package org.velreto.cmds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.velreto.exec.OsascriptRTExecutable;

public class osascript
{
	public static void main(String[] args)
	{
		try
		{
			// Each argument stays its own element after "-e", so ["a","b"] becomes
			// ["-s","s","-e","a","b"].
			if (args.length > 1)
			{
				String[] execargs = new String[args.length + 3];
				execargs[0] = "-s";
				execargs[1] = "s";
				execargs[2] = "-e";
				System.arraycopy(args, 0, execargs, 3, args.length);
				(new OsascriptRTExecutable()).exec(execargs);
			}
			else if (args.length == 1)
			{
				String[] execargs = new String[] { "-s", "s", "-e", args[0] };
				(new OsascriptRTExecutable()).exec(execargs);
			}
			else
			{
				// Each input line gets two leading tabs and a newline, and the whole text becomes
				// one argument.
				BufferedReader kb = new BufferedReader(new InputStreamReader(System.in));
				StringBuffer code = new StringBuffer();
				String line = "";

				while (line != null)
				{
					// Resetting first means a failed read leaves null and ends the loop.
					line = null;

					try
					{
						line = kb.readLine();
					}
					catch (IOException ioex) { ioex.printStackTrace(); }
					if (line != null)
						code.append("\t\t").append(line).append("\n");
				}
				(new OsascriptRTExecutable()).exec(new String[] { "-s", "s", "-e", code.toString() });
			}
		}
		catch (Throwable tossed) { tossed.printStackTrace(); }
	}
}
