/*
 * Declares a single callback, exit(), with no arguments or result.
 */
package org.velreto.common;

public interface ExitListener{
	
	public void exit();
}
