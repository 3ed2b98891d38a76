/*
 * Runs rexx with the arguments unchanged, or with an empty array and true when none are given.
 */
package org.velreto.cmds;

import org.velreto.exec.RuntimeExecutable;

public class rexx
{
	public static void main(String[] args)
	{
		if ((args.length > 0))
			(new RuntimeExecutable("rexx")).exec(args);
		else
			(new RuntimeExecutable("rexx")).exec(new String[] {}, true);
	}
}
