/*
 * Runs a shell command and stores its captured output as a list variable. args[0] is the variable
 * name, and the remaining words, rejoined with spaces, form the command, so at least two arguments
 * are needed.
 */
package org.velreto.cmds;

import java.io.IOException;
import java.util.ArrayList;

import org.velreto.cmdIO.ArrayCmdOut;
import org.velreto.common.ShellInstance;
import org.velreto.common.SymbolTable;
import org.velreto.psuedoGestalt.CommandShell;

public class CommandAssignment {

	public CommandAssignment() {	}
	
	public static void main(String[] args) {
		
		ArrayCmdOut out;
		String label;
		CommandShell cmdShell = new CommandShell();
		
		label = args[0];
		out = null;
		
		try {
			out = new ArrayCmdOut();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		StringBuilder cmd = new StringBuilder(args[1]);
		if (args.length > 2) {
			for (int i=2; i<args.length; i++) {
				cmd.append(" ").append(args[i]);
			}
		}

		// The same ArrayCmdOut receives both output streams.
		cmdShell.command(cmd.toString(), true, out, out);
		// treat results as string array
		SymbolTable.put(label, new ShellInstance(ArrayList.class,out.getOutput()));
	}
}
