/*
 * Runs jps through a new CommandShell, captures its lines in an ArrayCmdOut and returns them.
 */
package org.velreto.cmdIO;

import java.io.IOException;
import java.util.ArrayList;

import org.velreto.psuedoGestalt.CommandShell;

public interface HTMLCommon 
{
	default ArrayList<String> jps(String[] args) {
		CommandShell cmdShell = new CommandShell();
		ArrayCmdOut out = null;
		try {
			out = new ArrayCmdOut();
		} catch(IOException ioex) {
			ioex.printStackTrace();
		}
		// Arguments are joined with spaces, so {"-l"} gives exec jps -l.
		StringBuilder cmd = new StringBuilder("exec jps");
		if(args != null) {
			for(String arg : args) {
				cmd.append(" ").append(arg);
			}
		}
		cmdShell.command(cmd.toString(), true, out, out);
		return out.getOutput();
	}
}
