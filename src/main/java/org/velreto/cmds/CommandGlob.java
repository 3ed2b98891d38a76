/*
 * Declares an empty command class with only a no-argument constructor.
 */
package org.velreto.cmds;

public class CommandGlob {

	public CommandGlob() {

	}
}
